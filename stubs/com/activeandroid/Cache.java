// Stand-in for ActiveAndroid (com.activeandroid), not served on Maven Central: holds the open database and the
// TableInfo of each model class.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.activeandroid.content.ContentProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Cache {
	private static final String TAG = "ActiveAndroid";

	private static Context context;
	private static SQLiteOpenHelper helper;
	/**
	 * No cache of loaded models is kept, unlike ActiveAndroid's, which reuses the instance already
	 * loaded for a row.
	 */
	private static final Map<Class<? extends Model>, TableInfo> tables = new LinkedHashMap<Class<? extends Model>, TableInfo>();

	private Cache() {
	}

	static synchronized void initialize(Configuration configuration, boolean loggingEnabled) {
		if (helper != null) {
			if (context == configuration.getContext()) {
				return;
			}
			// Another application instance (a new test): its own database replaces the old one.
			dispose();
		}
		context = configuration.getContext();
		for (Class<? extends Model> type : configuration.getModelClasses()) {
			tables.put(type, new TableInfo(type));
		}
		// Version 1 with empty callbacks: tables are made below with IF NOT EXISTS on every
		// initialize, whereas ActiveAndroid creates them in onCreate and runs migration scripts.
		helper = new SQLiteOpenHelper(context, configuration.getDatabaseName(), null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		SQLiteDatabase db = helper.getWritableDatabase();
		for (TableInfo info : tables.values()) {
			String sql = info.getCreateTableSql();
			if (loggingEnabled) {
				Log.v(TAG, sql);
			}
			db.execSQL(sql);
		}
	}

	static synchronized void dispose() {
		if (helper != null) {
			helper.close();
			helper = null;
		}
		tables.clear();
		context = null;
	}

	public static synchronized boolean isInitialized() {
		return helper != null;
	}

	public static synchronized Context getContext() {
		return context;
	}

	public static synchronized SQLiteDatabase openDatabase() {
		if (helper == null) {
			throw new IllegalStateException("ActiveAndroid.initialize has not been called");
		}
		return helper.getWritableDatabase();
	}

	public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
		TableInfo info = tables.get(type);
		if (info == null) {
			info = new TableInfo(type);
			tables.put(type, info);
		}
		return info;
	}

	public static String getTableName(Class<? extends Model> type) {
		return getTableInfo(type).getTableName();
	}

	public static synchronized Collection<TableInfo> getTableInfos() {
		return new ArrayList<TableInfo>(tables.values());
	}

	/** Tells the observers of the table's content URI (and of the row's, given an id) that rows changed. */
	public static void notifyChange(Class<? extends Model> type, Long id) {
		Context c = getContext();
		Uri uri = ContentProvider.createUri(type, id);
		if (c != null && uri != null) {
			c.getContentResolver().notifyChange(uri, null);
		}
	}
}
