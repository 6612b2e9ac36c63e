// Stand-in for ActiveAndroid (com.activeandroid), not served on Maven Central: start of a DELETE.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
	public Delete() {
	}

	public From from(Class<? extends Model> type) {
		return new From(type, true);
	}
}
