package com.ralrevio.connector.conn.characteristics;

/**
 * Helper for the cycling power measurement.
 * No device of this app has it: the helper only takes its place among the device's helpers and
 * serves no capability.
 */
public class CPMM_Helper extends CharacteristicHelper {

	public CPMM_Helper(Observer observer) {
		super(observer);
	}

	@Override
	protected void clearListeners() {
		// No listeners
	}
}
