// Stand-in for ActiveAndroid (com.activeandroid), not served on Maven Central: start of a SELECT of whole rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
	public Select() {
	}

	public From from(Class<? extends Model> type) {
		return new From(type, false);
	}
}
