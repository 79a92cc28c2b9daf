package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

/**
 * Helper for the environmental display data.
 * No device of this app has it: the helper only takes its place among the device's helpers and
 * serves no capability.
 */
public class DWE_Helper extends CharacteristicHelper {

	public DWE_Helper(Context context, Observer observer) {
		super(observer);
	}

	@Override
	protected void clearListeners() {
		// No listeners
	}
}
