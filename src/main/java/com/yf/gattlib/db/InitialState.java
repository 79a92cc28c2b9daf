/*
 * Persists one initialization flag as the row whose last is 0; when no such row exists, an unsaved
 * instance with the flag false is returned.
 */
package com.yf.gattlib.db;

import android.database.sqlite.SQLiteDatabase;

import com.garralia.ormdroid.Entity;
import com.garralia.ormdroid.Query;

public class InitialState extends Entity {
	public int id;
	public int last = 0;
	public boolean isInitialled;

	public static InitialState obtianInitailState() {
		InitialState state = query(InitialState.class).where(Query.eql("last", 0))
				.execute();
		if (state == null) {
			state = new InitialState();
			state.isInitialled = false;
		}
		return state;
	}

	@Override
	public int save(SQLiteDatabase db) {
		// Resets the lookup key to 0 so the saved row is the one the query above finds.
		last = 0;
		return super.save(db);
	}
}
