package com.garralia.ormdroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A row of a table named after the class. The columns are the public non-static fields, named
 * after them; the int field "id" is the primary key. save() inserts a new object and updates one
 * that was loaded or saved before.
 */
public abstract class Entity {
	private static final String ID = "id";
	private static final Set<String> sCreatedTables = new HashSet<String>();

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
		createTableIfNeeded(db, getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(getClass())) {
				if (!ID.equals(field.getName())) {
					putValue(values, quote(field.getName()), field.get(this));
				}
			}
			Field idField = getClass().getField(ID);
			String table = tableName(getClass());
			if (mPersisted) {
				db.update(table, values, ID + " = ?", new String[] { String.valueOf(idField.getInt(this)) });
			} else {
				long rowId = db.insertOrThrow(table, null, values);
				idField.setInt(this, (int) rowId);
				mPersisted = true;
			}
			return idField.getInt(this);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void delete() {
		if (!mPersisted) {
			return;
		}
		SQLiteDatabase db = ORMDroidApplication.getDefaultDatabase();
		createTableIfNeeded(db, getClass());
		try {
			db.delete(tableName(getClass()), ID + " = ?",
					new String[] { String.valueOf(getClass().getField(ID).getInt(this)) });
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		mPersisted = false;
	}

	/* package */ static String tableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_').replace('$', '_');
	}

	/**
	 * Column names are quoted, so that field names such as "left" stay plain names in SQL.
	 */
	/* package */ static String quote(String name) {
		return '"' + name + '"';
	}

	/* package */ static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field field : clazz.getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				list.add(field);
			}
		}
		return list;
	}

	/* package */ static synchronized void createTableIfNeeded(SQLiteDatabase db, Class<?> clazz) {
		String table = tableName(clazz);
		if (sCreatedTables.contains(db.getPath() + "/" + table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (" + ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : columns(clazz)) {
			if (!ID.equals(field.getName())) {
				sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
			}
		}
		sql.append(')');
		db.execSQL(sql.toString());
		sCreatedTables.add(db.getPath() + "/" + table);
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == long.class || type == short.class || type == byte.class
				|| type == boolean.class || type == Integer.class || type == Long.class
				|| type == Short.class || type == Byte.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private static void putValue(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Boolean) {
			values.put(column, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Byte || value instanceof Short || value instanceof Integer
				|| value instanceof Long) {
			values.put(column, ((Number) value).longValue());
		} else if (value instanceof Float || value instanceof Double) {
			values.put(column, ((Number) value).doubleValue());
		} else {
			values.put(column, value.toString());
		}
	}

	/**
	 * Builds an object from the cursor's current row; it counts as loaded, so save() updates it.
	 */
	/* package */ static <T extends Entity> T load(Class<T> clazz, Cursor cursor) {
		try {
			T entity = clazz.getDeclaredConstructor().newInstance();
			for (Field field : columns(clazz)) {
				int index = cursor.getColumnIndex(field.getName());
				if (index < 0) {
					continue;
				}
				Class<?> type = field.getType();
				if (cursor.isNull(index)) {
					if (!type.isPrimitive()) {
						field.set(entity, null);
					}
				} else if (type == int.class || type == Integer.class) {
					field.set(entity, cursor.getInt(index));
				} else if (type == long.class || type == Long.class) {
					field.set(entity, cursor.getLong(index));
				} else if (type == short.class || type == Short.class) {
					field.set(entity, cursor.getShort(index));
				} else if (type == byte.class || type == Byte.class) {
					field.set(entity, (byte) cursor.getInt(index));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(entity, cursor.getInt(index) != 0);
				} else if (type == float.class || type == Float.class) {
					field.set(entity, cursor.getFloat(index));
				} else if (type == double.class || type == Double.class) {
					field.set(entity, cursor.getDouble(index));
				} else if (type == String.class) {
					field.set(entity, cursor.getString(index));
				}
			}
			((Entity) entity).mPersisted = true;
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
