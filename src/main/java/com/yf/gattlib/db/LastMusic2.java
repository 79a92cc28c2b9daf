/*
 * Holds the most recent music metadata as a single row keyed by last = 0.
 */
package com.yf.gattlib.db;

import android.database.sqlite.SQLiteDatabase;

import com.garralia.ormdroid.Entity;
import com.garralia.ormdroid.Query;

public class LastMusic2 extends Entity {
	public static final String UNKNOWN = "Unknown";
	public int id;
	public int last;
	public String album;
	public String artists;
	public String track;
	public String pkg;

	public static LastMusic2 obtainLastMusic() {
		LastMusic2 music = query(LastMusic2.class).where(Query.eql("last", 0))
				.execute();

		// On an empty table, a row with every text field set to Unknown is saved at once, so later
		// calls find it instead of creating another.
		if (music == null) {
			music = new LastMusic2();
			music.last = 0;
			music.album = UNKNOWN;
			music.artists = UNKNOWN;
			music.track = UNKNOWN;
			music.pkg = UNKNOWN;
			music.save();
		}

		return music;
	}

	@Override
	public int save(SQLiteDatabase db) {
		last = 0;
		return super.save(db);
	}

}
