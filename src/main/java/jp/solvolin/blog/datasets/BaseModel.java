/*
 * Loads ActiveAndroid models straight from the database, building each query from the table name
 * and id column that Cache.getTableInfo reports for the model class. Each public finder opens a
 * cursor, hands it to readFirst or readList, and closes it afterwards. readFirst and readList make
 * one instance per row with the public no-argument constructor and fill it with loadFromCursor.
 * The finders return null when the query gives no cursor; with no matching rows, the single-row
 * finders return null and findList returns an empty list.
 */
package jp.solvolin.blog.datasets;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseModel extends Model {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "BaseModel";

	@SuppressWarnings("unchecked")
	public static <T extends Model> T findById(Class<T> type, long id) {
		// The row is matched on the table's id column, and the id goes in as a string bind
		// argument, so id 42 becomes {"42"}.
		TableInfo tableInfo = Cache.getTableInfo(type);
		Cursor cursor = Cache.openDatabase().query(
				tableInfo.getTableName(), 
				null, 
				tableInfo.getIdName()+ "=?", 
				new String[] { String.valueOf(id) }, 
				null, null, 
				null
		);
		if (cursor == null) return null;

		T model = readFirst(type, cursor);
		// The cursor is closed only after reading, because readFirst and readList leave closing to
		// their caller.
		cursor.close();
		return model;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Model> List<T> findList(Class<T> type, String where, String[] whereArgs, String orderBy) {
		TableInfo tableInfo = Cache.getTableInfo(type);
		Cursor cursor = Cache.openDatabase().query(
				tableInfo.getTableName(), 
				null, 
				where, 
				whereArgs, 
				null, 
				null, 
				orderBy
		);
		if (cursor == null) return null;

		List<T> models = readList(type, cursor);
		cursor.close();
		return models;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Model> T findFirst(Class<T> type, String where, String[] whereArgs) {
		TableInfo tableInfo = Cache.getTableInfo(type);
		Cursor cursor = Cache.openDatabase().query(
				tableInfo.getTableName(), 
				null, 
				where, 
				whereArgs, 
				null, 
				null, 
				null
		);
		if (cursor == null) return null;

		T model = readFirst(type, cursor);
		cursor.close();
		return model;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Model> List<T> readList(Class<? extends Model> type, Cursor cursor) {
		Cache.getTableInfo(type);
		List<T> entities = new ArrayList<>();

		try {
			// getConstructor finds only a public no-argument constructor; it is looked up once and
			// reused for every row.
			Constructor<?> entityConstructor = type.getConstructor();
			// On an empty cursor moveToFirst is false, so no instance is made and the empty list
			// is returned.
			if (cursor.moveToFirst()) {
				do {
					T entity = (T) entityConstructor.newInstance();
					entity.loadFromCursor(cursor);
					entities.add(entity);
				}
				while (cursor.moveToNext());
			}
		}
		catch (NoSuchMethodException e) {
			throw new RuntimeException("Your model " + type.getName() + " does not define a default constructor. The default constructor is required for now in ActiveAndroid models, as the process to populate the ORM model is : 1. instantiate default model 2. populate fields");
		}
		catch (Exception e) {
			new StringBuilder("Failed to process cursor.").append(e);
		}

		return entities;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Model> T readFirst(Class<? extends Model> type, Cursor cursor) {
		Cache.getTableInfo(type);
		T entity = null;

		try {
			Constructor<?> entityConstructor = type.getConstructor();
			if (cursor.moveToFirst()) {
				entity = (T) entityConstructor.newInstance();
				entity.loadFromCursor(cursor);
			}
		}
		catch (NoSuchMethodException e) {
			throw new RuntimeException("Your model " + type.getName() + " does not define a default constructor. The default constructor is required for now in ActiveAndroid models, as the process to populate the ORM model is : 1. instantiate default model 2. populate fields");
		}
		catch (Exception e) {
			new StringBuilder("Failed to process cursor.").append(e);
		}

		return entity;
	}
}
