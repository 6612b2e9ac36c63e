// Stand-in for ActiveAndroid (com.activeandroid), not served on Maven Central: a ContentProvider over the model
// tables. content://<authority>/<table> stands for a table, content://<authority>/<table>/<id> for one row;
// query, insert, update and delete run on the table and notify the URI. A subclass names its authority and
// the Configuration that ActiveAndroid is initialized with when the system creates the provider.
package com.activeandroid.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Configuration;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;

/**
 * Here getAuthority and getConfiguration are abstract, while ActiveAndroid's provider supplies
 * defaults: the package name and a configuration built from its context.
 */
public abstract class ContentProvider extends android.content.ContentProvider {
	/** The authority of the provider the system created, known from its onCreate on. */
	private static volatile String authority;

	public abstract String getAuthority();

	public abstract Configuration getConfiguration();

	@Override
	public boolean onCreate() {
		authority = getAuthority();
		ActiveAndroid.initialize(getConfiguration(), false);
		return true;
	}

	/** content://<authority>/<table of type>, with /<id> when id is given; null when the app declares no such provider. */
	public static Uri createUri(Class<? extends Model> type, Long id) {
		String auth = findAuthority();
		if (auth == null) {
			return null;
		}
		Uri.Builder uri = new Uri.Builder().scheme("content").authority(auth).appendPath(Cache.getTableName(type));
		if (id != null) {
			uri.appendPath(String.valueOf(id));
		}
		return uri.build();
	}

	/**
	 * Before the provider's onCreate has run, the authority is read from the app's manifest: the first
	 * provider declared there that is a subclass of this class.
	 */
	private static String findAuthority() {
		// ActiveAndroid's createUri uses only the authority stored by onCreate; this stub also
		// searches the manifest when onCreate has not run yet.
		if (authority != null) {
			return authority;
		}
		Context context = Cache.getContext();
		if (context == null) {
			return null;
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PROVIDERS);
			if (info.providers == null) {
				return null;
			}
			for (ProviderInfo provider : info.providers) {
				Class<?> providerClass = Class.forName(provider.name, false, context.getClassLoader());
				if (ContentProvider.class.isAssignableFrom(providerClass)) {
					return provider.authority.split(";")[0];
				}
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			return null;
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		TableInfo info = tableOf(uri);
		String kind = uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/";
		return kind + "vnd." + getAuthority() + "." + info.getTableName();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		TableInfo info = tableOf(uri);
		Cursor cursor = Cache.openDatabase().query(info.getTableName(), projection, whereOf(uri, info, selection),
				argsOf(uri, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		TableInfo info = tableOf(uri);
		long id = Cache.openDatabase().insert(info.getTableName(), null, values);
		if (id < 0) {
			return null;
		}
		Uri row = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		TableInfo info = tableOf(uri);
		int count = Cache.openDatabase().update(info.getTableName(), values, whereOf(uri, info, selection),
				argsOf(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		TableInfo info = tableOf(uri);
		int count = Cache.openDatabase().delete(info.getTableName(), whereOf(uri, info, selection),
				argsOf(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private static TableInfo tableOf(Uri uri) {
		List<String> segments = uri.getPathSegments();
		if (!segments.isEmpty()) {
			for (TableInfo info : Cache.getTableInfos()) {
				if (info.getTableName().equals(segments.get(0))) {
					return info;
				}
			}
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	/** The selection, limited to the row of a row URI. */
	private static String whereOf(Uri uri, TableInfo info, String selection) {
		// Query, update and delete here confine a row URI to that row's id; ActiveAndroid's
		// provider passes selection and arguments through unchanged.
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		String byId = "\"" + info.getIdName() + "\"=?";
		return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
	}

	/** The selection's arguments, followed by the id of a row URI. */
	private static String[] argsOf(Uri uri, String[] selectionArgs) {
		List<String> segments = uri.getPathSegments();
		if (segments.size() < 2) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 0, n);
		}
		args[n] = segments.get(1);
		return args;
	}
}
