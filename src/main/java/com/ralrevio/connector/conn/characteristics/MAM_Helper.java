package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

/**
 * Helper for the motion analysis measurement.
 * No device of this app has it: the helper only takes its place among the device's helpers and
 * serves no capability.
 */
public class MAM_Helper extends CharacteristicHelper {

	public MAM_Helper(Context context, Observer observer) {
		super(observer);
	}

	@Override
	protected void clearListeners() {
		// No listeners
	}
}
