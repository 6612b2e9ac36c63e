// Stand-in for Crashlytics (crash reporting SDK, not served): logs reported exceptions locally and sends nothing.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
	/**
	 * Only logs to Logcat; nothing is sent.
	 */
	public static void logException(Throwable throwable) {
		Log.w("Crashlytics", "exception", throwable);
	}

	public static class Builder {
		public Builder core(CrashlyticsCore core) {
			return this;
		}

		public Crashlytics build() {
			return new Crashlytics();
		}
	}
}
