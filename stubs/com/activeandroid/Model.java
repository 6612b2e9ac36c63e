// Stand-in for ActiveAndroid (com.activeandroid), not served on Maven Central: the base of every stored class.
// A row's id lives in the column named by @Table(id = ...); save() inserts or updates it, and both save() and
// delete() notify the table's content URI so that CursorLoaders on it load again.
package com.activeandroid;

import android.database.Cursor;

import com.activeandroid.query.Select;

import java.util.List;

public abstract class Model {
	private Long id;

	public Model() {
	}

	public final Long getId() {
		return id;
	}

	final void setId(Long id) {
		this.id = id;
	}

	/** Inserts the row when it has no id yet, else updates it; returns the id (-1 if the insert failed). */
	public final Long save() {
		TableInfo info = Cache.getTableInfo(getClass());
		if (id == null) {
			id = Cache.openDatabase().insert(info.getTableName(), null, info.toContentValues(this));
		} else {
			Cache.openDatabase().update(info.getTableName(), info.toContentValues(this), info.getIdName() + "=?",
					new String[] { String.valueOf(id) });
		}
		Cache.notifyChange(getClass(), id);
		return id;
	}

	public final void delete() {
		TableInfo info = Cache.getTableInfo(getClass());
		Cache.openDatabase().delete(info.getTableName(), info.getIdName() + "=?",
				new String[] { String.valueOf(id) });
		Cache.notifyChange(getClass(), id);
	}

	/** Reads the columns the cursor holds at its current row into this model. */
	public final void loadFromCursor(Cursor cursor) {
		Cache.getTableInfo(getClass()).readFromCursor(this, cursor);
	}

	/** The row with this id, or null. */
	public static <T extends Model> T load(Class<T> type, long id) {
		List<T> rows = new Select().from(type).where(Cache.getTableInfo(type).getIdName() + "=?", id).execute();
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * No equals or hashCode here, so models compare by identity; ActiveAndroid's Model counts two
	 * of one table and id as equal.
	 */
	@Override
	public String toString() {
		return Cache.getTableName(getClass()) + "@" + id;
	}
}
