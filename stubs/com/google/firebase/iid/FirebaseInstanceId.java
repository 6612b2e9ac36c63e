// Stand-in for Firebase instance id (push messaging, not served): hands out one device token per install.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
	private String token;

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public synchronized String getToken() {
		if (token == null) {
			// A random UUID at once, where Firebase's getToken can give null.
			token = UUID.randomUUID().toString();
		}
		return token;
	}

	public String getToken(String senderId, String scope) throws IOException {
		return getToken();
	}

	/** Drops the current token, as the push service does when it rotates one; the next getToken gives a new one. */
	public synchronized void deleteInstanceId() {
		token = null;
	}
}
