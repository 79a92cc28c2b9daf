package com.garralia.ormdroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects rows of an Entity's table. Values go to SQLite as parameters.
 */
public class Query<T extends Entity> {

	/**
	 * A WHERE condition with "?" placeholders and the values that fill them, in order.
	 */
	public static class SQLExpression {
		private final String mSql;
		private final List<String> mArgs = new ArrayList<String>();

		private SQLExpression(String sql) {
			mSql = sql;
		}
	}

	private final Class<T> mClass;
	private SQLExpression mWhere;

	/* package */ Query(Class<T> clazz) {
		mClass = clazz;
	}

	public static SQLExpression eql(String column, Object value) {
		SQLExpression expression = new SQLExpression(Entity.quote(column) + (value == null ? " IS NULL" : " = ?"));
		if (value != null) {
			expression.mArgs.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
		}
		return expression;
	}

	public static SQLExpression and(SQLExpression... expressions) {
		StringBuilder sql = new StringBuilder();
		List<String> args = new ArrayList<String>();
		for (SQLExpression expression : expressions) {
			sql.append(sql.length() > 0 ? " AND (" : "(").append(expression.mSql).append(')');
			args.addAll(expression.mArgs);
		}
		SQLExpression and = new SQLExpression(sql.toString());
		and.mArgs.addAll(args);
		return and;
	}

	public Query<T> where(SQLExpression expression) {
		mWhere = expression;
		return this;
	}

	/**
	 * @return the first matching row, or null when none matches.
	 */
	public T execute() {
		List<T> list = run("1");
		return list.isEmpty() ? null : list.get(0);
	}

	public List<T> executeMulti() {
		return run(null);
	}

	private List<T> run(String limit) {
		SQLiteDatabase db = ORMDroidApplication.getDefaultDatabase();
		Cursor cursor = db.query(Entity.createTable(db, mClass), null, mWhere == null ? null : mWhere.mSql,
				mWhere == null ? null : mWhere.mArgs.toArray(new String[0]), null, null, "id", limit);
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				list.add(Entity.load(mClass, cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
