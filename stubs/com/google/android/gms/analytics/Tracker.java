// Stand-in for Google Analytics' Tracker (Play services, not served): keeps the hits it is given and sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final List<Map<String, String>> hits = new ArrayList<>();

	Tracker() {
	}

	public void send(Map<String, String> hit) {
		// Stores the hit instead of sending it.
		hits.add(hit);
	}

	public List<Map<String, String>> getSentHits() {
		return hits;
	}
}
