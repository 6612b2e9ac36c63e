// Stand-in for Crashlytics' core kit (crash reporting SDK, not served): takes whether reporting is disabled; reports nothing.
package com.crashlytics.android.core;

public class CrashlyticsCore {
	public static class Builder {
		/**
		 * The flag is ignored.
		 */
		public Builder disabled(boolean disabled) {
			return this;
		}

		public CrashlyticsCore build() {
			return new CrashlyticsCore();
		}
	}
}
