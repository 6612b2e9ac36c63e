// Stand-in for ActiveAndroid (com.activeandroid), not served on Maven Central: the table, condition and order of
// a SELECT (from Select) or a DELETE (from Delete); the condition's ? take the arguments given with it.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Has only where and orderBy; ActiveAndroid's From also joins, groups, limits and offsets.
 */
public final class From {
	private final Class<? extends Model> type;
	private final boolean delete;
	private String where;
	private final List<Object> arguments = new ArrayList<Object>();
	private String orderBy;

	From(Class<? extends Model> type, boolean delete) {
		this.type = type;
		this.delete = delete;
	}

	/** A second call adds its condition with AND. */
	public From where(String clause, Object... args) {
		where = where == null ? clause : "(" + where + ") AND (" + clause + ")";
		if (args != null) {
			arguments.addAll(Arrays.asList(args));
		}
		return this;
	}

	public From orderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	public String toSql() {
		StringBuilder sql = new StringBuilder(delete ? "DELETE FROM \"" : "SELECT * FROM \"")
				.append(Cache.getTableName(type)).append("\"");
		if (where != null) {
			sql.append(" WHERE ").append(where);
		}
		if (orderBy != null && !delete) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		return sql.toString();
	}

	public String[] getArguments() {
		String[] args = new String[arguments.size()];
		for (int i = 0; i < args.length; i++) {
			Object arg = arguments.get(i);
			args[i] = arg == null ? null : String.valueOf(arg);
		}
		return args;
	}

	/** The matching rows as models; a DELETE deletes them, notifies the table's URI and gives an empty list. */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		List<T> models = new ArrayList<T>();
		// Gives an empty list, where ActiveAndroid's execute gives null after a DELETE.
		if (delete) {
			Cache.openDatabase().execSQL(toSql(), arguments.toArray());
			Cache.notifyChange(type, null);
			return models;
		}
		Cursor cursor = Cache.openDatabase().rawQuery(toSql(), getArguments());
		try {
			Constructor<? extends Model> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				// A fresh model per row; ActiveAndroid reuses its cached model for a known id.
				Model model = constructor.newInstance();
				model.loadFromCursor(cursor);
				models.add((T) model);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Cannot create " + type.getName() + " from a row", e);
		} finally {
			cursor.close();
		}
		return models;
	}

	/** Number of matching rows, counted by the database. */
	public int count() {
		StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM \"").append(Cache.getTableName(type)).append("\"");
		if (where != null) {
			sql.append(" WHERE ").append(where);
		}
		Cursor cursor = Cache.openDatabase().rawQuery(sql.toString(), getArguments());
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
