package com.yf.gattlib.db;

import com.garralia.ormdroid.Entity;
import com.garralia.ormdroid.Query;

import java.util.List;

/**
 * A package whose notifications go to the device.
 */
public class WhiteApp extends Entity {
	public int id;
	public String pkg;

	/**
	 * Does nothing if the package is already stored.
	 */
	public static void addWhiteApp(String pkg) {
		WhiteApp app = query(WhiteApp.class).where(Query.eql("pkg", pkg)).execute();
		if (app == null) {
			app = new WhiteApp();
			app.pkg = pkg;
			app.save();
		}
	}

	public static List<WhiteApp> obtainAllWhiteApp() {
		return query(WhiteApp.class).executeMulti();
	}
}
