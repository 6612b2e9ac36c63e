// Stand-in for ActiveAndroid (com.activeandroid), not served on Maven Central: the table of one Model class,
// read from its @Table and the @Column fields of the class and its superclasses.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
	private final Class<? extends Model> type;
	private final String tableName;
	private final String idName;
	private final Map<Field, String> columns = new LinkedHashMap<Field, String>();

	public TableInfo(Class<? extends Model> type) {
		this.type = type;
		Table table = type.getAnnotation(Table.class);
		if (table != null) {
			tableName = table.name();
			idName = table.id();
		} else {
			tableName = type.getSimpleName();
			idName = "Id";
		}

		// Superclass columns first, so a table's columns follow the class hierarchy.
		List<Class<?>> hierarchy = new ArrayList<Class<?>>();
		for (Class<?> c = type; c != null && c != Model.class && c != Object.class; c = c.getSuperclass()) {
			hierarchy.add(0, c);
		}
		for (Class<?> c : hierarchy) {
			for (Field field : c.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column == null) {
					continue;
				}
				Class<?> fieldType = field.getType();
				// Only String, int, Integer, long, Long and Date fields are accepted and others
				// throw; ActiveAndroid also maps types such as boolean, double, byte[] and Model
				// references.
				if (sqlType(fieldType) == null) {
					throw new IllegalArgumentException("Unsupported column type " + fieldType.getName()
							+ " of " + c.getName() + "." + field.getName());
				}
				field.setAccessible(true);
				columns.put(field, column.name().length() > 0 ? column.name() : field.getName());
			}
		}
	}

	public Class<? extends Model> getType() {
		return type;
	}

	public String getTableName() {
		return tableName;
	}

	public String getIdName() {
		return idName;
	}

	public Collection<Field> getFields() {
		return Collections.unmodifiableCollection(columns.keySet());
	}

	public String getColumnName(Field field) {
		return columns.get(field);
	}

	String getCreateTableSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName).append("\" (\"")
				.append(idName).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
		// Each column gets only its type, with no NOT NULL, UNIQUE or other constraint, unlike
		// ActiveAndroid, which writes those from @Column.
		for (Map.Entry<Field, String> column : columns.entrySet()) {
			sql.append(", \"").append(column.getValue()).append("\" ").append(sqlType(column.getKey().getType()));
		}
		return sql.append(")").toString();
	}

	ContentValues toContentValues(Model model) {
		ContentValues values = new ContentValues();
		try {
			for (Map.Entry<Field, String> column : columns.entrySet()) {
				Object value = column.getKey().get(model);
				String name = column.getValue();
				if (value == null) {
					values.putNull(name);
				} else if (value instanceof String) {
					values.put(name, (String) value);
				} else if (value instanceof Integer) {
					values.put(name, (Integer) value);
				} else if (value instanceof Long) {
					values.put(name, (Long) value);
				} else if (value instanceof Date) {
					values.put(name, ((Date) value).getTime());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	/** Sets every field whose column the cursor holds, and the id. */
	void readFromCursor(Model model, Cursor cursor) {
		try {
			for (Map.Entry<Field, String> column : columns.entrySet()) {
				int index = cursor.getColumnIndex(column.getValue());
				if (index < 0) {
					continue;
				}
				Field field = column.getKey();
				Class<?> fieldType = field.getType();
				boolean isNull = cursor.isNull(index);
				if (fieldType == String.class) {
					field.set(model, isNull ? null : cursor.getString(index));
				} else if (fieldType == int.class) {
					field.setInt(model, cursor.getInt(index));
				} else if (fieldType == Integer.class) {
					field.set(model, isNull ? null : Integer.valueOf(cursor.getInt(index)));
				} else if (fieldType == long.class) {
					field.setLong(model, cursor.getLong(index));
				} else if (fieldType == Long.class) {
					field.set(model, isNull ? null : Long.valueOf(cursor.getLong(index)));
				} else if (fieldType == Date.class) {
					field.set(model, isNull ? null : new Date(cursor.getLong(index)));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		int idIndex = cursor.getColumnIndex(idName);
		if (idIndex >= 0) {
			model.setId(cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex)));
		}
	}

	private static String sqlType(Class<?> fieldType) {
		if (fieldType == String.class) {
			return "TEXT";
		}
		if (fieldType == int.class || fieldType == Integer.class || fieldType == long.class || fieldType == Long.class
				|| fieldType == Date.class) {
			return "INTEGER";
		}
		return null;
	}
}
