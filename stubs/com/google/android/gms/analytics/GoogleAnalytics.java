// Stand-in for Google Analytics (Play services, not served): hands out trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Logger logger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * Empty; nothing is sent anyway.
	 */
	public void setDryRun(boolean dryRun) {
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * The configuration resource is ignored.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

	public static class Logger {
		public void setLogLevel(int level) {
		}
	}
}
