// Stand-in for Google Analytics' hit builders (Play services, not served): builds a hit as a map of parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class EventBuilder {
		private final Map<String, String> hit = new HashMap<>();

		public EventBuilder setCategory(String category) {
			hit.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			hit.put("&el", label);
			return this;
		}

		public Map<String, String> build() {
			hit.put("&t", "event");
			return new HashMap<>(hit);
		}
	}
}
