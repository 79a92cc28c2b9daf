package com.ralrevio.connector.conn.characteristics;

/**
 * Helper for the extended motion, from the motion analysis measurement.
 * No device of this app has it: the helper only takes its place among the device's helpers and
 * serves no capability.
 */
public class XMotion_Helper extends CharacteristicHelper {

	public XMotion_Helper(Observer observer) {
		super(observer);
	}

	@Override
	protected void clearListeners() {
		// No listeners
	}
}
