// Stand-in for ActiveAndroid (com.activeandroid), not served on Maven Central: opens the database of a
// Configuration and runs transactions on it.
package com.activeandroid;

public final class ActiveAndroid {
	private ActiveAndroid() {
	}

	/** Opens the database and creates the missing tables; does nothing when already initialized for this context. */
	public static void initialize(Configuration configuration, boolean loggingEnabled) {
		Cache.initialize(configuration, loggingEnabled);
	}

	/** Closes the database; initialize may be called again afterwards. */
	public static void dispose() {
		Cache.dispose();
	}

	public static void beginTransaction() {
		Cache.openDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		Cache.openDatabase().setTransactionSuccessful();
	}

	public static void endTransaction() {
		Cache.openDatabase().endTransaction();
	}
}
