package com.garralia.ormdroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the one database that every Entity is stored in.
 */
public class ORMDroidApplication {
	private static Context sContext;
	private static SQLiteDatabase sDatabase;

	public static synchronized void initialize(Context context) {
		sContext = context.getApplicationContext();
	}

	/* package */ static synchronized SQLiteDatabase getDefaultDatabase() {
		if (sDatabase == null) {
			sDatabase = sContext.openOrCreateDatabase("ormdroid.db", Context.MODE_PRIVATE, null);
		}
		return sDatabase;
	}
}
