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
	public interface SQLExpression {
		String toSql();

		List<String> getArgs();
	}

	private final Class<T> mClass;
	private SQLExpression mWhere;

	/* package */ Query(Class<T> clazz) {
		mClass = clazz;
	}

	public static SQLExpression eql(final String column, Object value) {
		final List<String> args = new ArrayList<String>();
		if (value instanceof Boolean) {
			args.add(((Boolean) value) ? "1" : "0");
		} else if (value != null) {
			args.add(value.toString());
		}
		final String sql = Entity.quote(column) + (value == null ? " IS NULL" : " = ?");
		return new SQLExpression() {
			@Override
			public String toSql() {
				return sql;
			}

			@Override
			public List<String> getArgs() {
				return args;
			}
		};
	}

	public static SQLExpression and(final SQLExpression... expressions) {
		final StringBuilder sql = new StringBuilder();
		final List<String> args = new ArrayList<String>();
		for (SQLExpression expression : expressions) {
			if (sql.length() > 0) {
				sql.append(" AND ");
			}
			sql.append('(').append(expression.toSql()).append(')');
			args.addAll(expression.getArgs());
		}
		return new SQLExpression() {
			@Override
			public String toSql() {
				return sql.toString();
			}

			@Override
			public List<String> getArgs() {
				return args;
			}
		};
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
		Entity.createTableIfNeeded(db, mClass);
		String selection = mWhere == null ? null : mWhere.toSql();
		String[] args = mWhere == null ? null : mWhere.getArgs().toArray(new String[0]);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(Entity.tableName(mClass), null, selection, args, null, null, "id", limit);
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
