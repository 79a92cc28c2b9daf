/*
 * Stores the last connected device as one row keyed by last = 0; update loads that row, or a fresh
 * instance when the table has none, then sets the device and saves it.
 */
package com.yf.gattlib.db;

import android.database.sqlite.SQLiteDatabase;

import com.garralia.ormdroid.Entity;
import com.garralia.ormdroid.Query;

public class LastConnection extends Entity {

	public int id;
	public int last = 0;
	public String device;

	public static LastConnection obtainLastConnection() {
		LastConnection con = query(LastConnection.class).where(Query.eql("last", 0))
				.execute();

		if (null == con) {
			con = new LastConnection();
		}

		return con;
	}

	public static void update(String device) {
		LastConnection con = obtainLastConnection();
		con.device = device;
		con.save();
	}

	@Override
	public int save(SQLiteDatabase db) {
		last = 0;
		return super.save(db);
	}
}
