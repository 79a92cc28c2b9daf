package com.garralia.ormdroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the one database that every Entity is stored in.
 */
public class ORMDroidApplication {
	private static final String DATABASE_NAME = "ormdroid.db";

	private static Context sContext;
	private static SQLiteDatabase sDatabase;

	/**
	 * Remembers the application context; calling it again changes nothing.
	 */
	public static synchronized void initialize(Context context) {
		if (sContext == null) {
			sContext = context.getApplicationContext();
		}
	}

	/* package */ static synchronized SQLiteDatabase getDefaultDatabase() {
		if (sContext == null) {
			throw new IllegalStateException("ORMDroidApplication.initialize was not called");
		}
		if (sDatabase == null) {
			sDatabase = sContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		}
		return sDatabase;
	}
}
