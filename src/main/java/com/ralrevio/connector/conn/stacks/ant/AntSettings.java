package com.ralrevio.connector.conn.stacks.ant;

import android.content.Context;

/**
 * ANT+ search settings.
 */
public class AntSettings {

	private AntSettings() {}

	/**
	 * Proximity threshold for ANT+ searches; 0 finds devices at any distance.
	 */
	public static int getSearchProximityThreshold(Context context) {
		return 0;
	}
}
