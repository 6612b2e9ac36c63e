// Stand-in for Firebase's RemoteMessage (push messaging, not served): a message's sender and data, from a Bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Bundle bundle;

	public RemoteMessage(Bundle bundle) {
		this.bundle = bundle;
	}

	public String getFrom() {
		return bundle.getString("from");
	}

	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<>();
		for (String key : bundle.keySet()) {
			// Only from is dropped; Firebase also drops its reserved keys.
			if (!key.equals("from")) {
				data.put(key, String.valueOf(bundle.get(key)));
			}
		}
		return data;
	}
}
