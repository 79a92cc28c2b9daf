package com.garralia.ormdroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of a table named after the class. The columns are the public non-static fields, named
 * after them; the int field "id" is the primary key. save() inserts a new object and updates one
 * that was loaded or saved before.
 */
public abstract class Entity {
	private boolean mPersisted;

	public static <T extends Entity> Query<T> query(Class<T> clazz) {
		return new Query<T>(clazz);
	}

	public int save() {
		return save(ORMDroidApplication.getDefaultDatabase());
	}

	/**
	 * @return the id of the row.
	 */
	public int save(SQLiteDatabase db) {
		String table = createTable(db, getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(getClass())) {
				Object value = field.get(this);
				if (value instanceof Boolean) {
					values.put(quote(field.getName()), (Boolean) value);
				} else if (value instanceof Float || value instanceof Double) {
					values.put(quote(field.getName()), ((Number) value).doubleValue());
				} else if (value instanceof Number) {
					values.put(quote(field.getName()), ((Number) value).longValue());
				} else {
					values.put(quote(field.getName()), (String) value);
				}
			}
			Field id = getClass().getField("id");
			values.remove(quote("id"));
			if (mPersisted) {
				db.update(table, values, "id = ?", new String[] { String.valueOf(id.getInt(this)) });
			} else {
				id.setInt(this, (int) db.insertOrThrow(table, null, values));
				mPersisted = true;
			}
			return id.getInt(this);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void delete() {
		if (mPersisted) {
			SQLiteDatabase db = ORMDroidApplication.getDefaultDatabase();
			try {
				db.delete(createTable(db, getClass()), "id = ?",
						new String[] { String.valueOf(getClass().getField("id").getInt(this)) });
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			mPersisted = false;
		}
	}

	/**
	 * Column names are quoted, so that field names such as "left" stay plain names in SQL.
	 */
	/* package */ static String quote(String name) {
		return '"' + name + '"';
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field field : clazz.getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				list.add(field);
			}
		}
		return list;
	}

	/**
	 * Creates the class's table when it does not exist yet.
	 *
	 * @return the table name.
	 */
	/* package */ static String createTable(SQLiteDatabase db, Class<?> clazz) {
		String table = clazz.getName().replace('.', '_').replace('$', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : columns(clazz)) {
			if (!"id".equals(field.getName())) {
				sql.append(", ").append(quote(field.getName()))
						.append(field.getType() == String.class ? " TEXT" : " INTEGER");
			}
		}
		db.execSQL(sql.append(')').toString());
		return table;
	}

	/**
	 * Builds an object from the cursor's current row; it counts as loaded, so save() updates it.
	 */
	/* package */ static <T extends Entity> T load(Class<T> clazz, Cursor cursor) {
		try {
			T entity = clazz.getDeclaredConstructor().newInstance();
			for (Field field : columns(clazz)) {
				int i = cursor.getColumnIndexOrThrow(field.getName());
				Class<?> type = field.getType();
				if (type == String.class) {
					field.set(entity, cursor.getString(i));
				} else if (type == boolean.class) {
					field.setBoolean(entity, cursor.getInt(i) != 0);
				} else if (type == byte.class) {
					field.setByte(entity, (byte) cursor.getInt(i));
				} else if (type == long.class) {
					field.setLong(entity, cursor.getLong(i));
				} else if (type == short.class) {
					field.setShort(entity, cursor.getShort(i));
				} else if (type == char.class) {
					field.setChar(entity, (char) cursor.getInt(i));
				} else if (type == float.class) {
					field.setFloat(entity, cursor.getFloat(i));
				} else if (type == double.class) {
					field.setDouble(entity, cursor.getDouble(i));
				} else {
					field.setInt(entity, cursor.getInt(i));
				}
			}
			((Entity) entity).mPersisted = true;
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
