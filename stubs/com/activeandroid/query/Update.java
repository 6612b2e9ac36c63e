// Stand-in for ActiveAndroid (com.activeandroid), not served on Maven Central: an UPDATE of one model's table,
// set(...) and where(...) each with the arguments of their ?.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Here set and where both return this Update; ActiveAndroid's set returns a separate Set that
 * holds where and execute.
 */
public final class Update {
	private final Class<? extends Model> type;
	private String set;
	private final List<Object> setArguments = new ArrayList<Object>();
	private String where;
	private final List<Object> whereArguments = new ArrayList<Object>();

	public Update(Class<? extends Model> type) {
		this.type = type;
	}

	public Update set(String set, Object... args) {
		this.set = set;
		setArguments.clear();
		if (args != null) {
			setArguments.addAll(Arrays.asList(args));
		}
		return this;
	}

	public Update where(String where, Object... args) {
		this.where = where;
		whereArguments.clear();
		if (args != null) {
			whereArguments.addAll(Arrays.asList(args));
		}
		return this;
	}

	public String toSql() {
		StringBuilder sql = new StringBuilder("UPDATE \"").append(Cache.getTableName(type)).append("\" SET ").append(set);
		if (where != null) {
			sql.append(" WHERE ").append(where);
		}
		return sql.toString();
	}

	/** Runs the UPDATE and notifies the table's content URI. */
	public void execute() {
		List<Object> args = new ArrayList<Object>(setArguments);
		args.addAll(whereArguments);
		Cache.openDatabase().execSQL(toSql(), args.toArray());
		Cache.notifyChange(type, null);
	}
}
