package com.ralrevio.connector.conn.characteristics;

/**
 * Helper for the heart rate measurement.
 * No device of this app has it: the helper only takes its place among the device's helpers and
 * serves no capability.
 */
public class HRM_Helper extends CharacteristicHelper {

	public HRM_Helper(Observer observer) {
		super(observer);
	}

	@Override
	protected void clearListeners() {
		// No listeners
	}
}
