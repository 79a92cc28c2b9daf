package com.ralrevio.connector.conn.characteristics;

/**
 * Helper for the cycling speed and cadence measurement.
 * No device of this app has it: the helper only takes its place among the device's helpers and
 * serves no capability.
 */
public class CSCM_Helper extends CharacteristicHelper {

	public CSCM_Helper(Observer observer) {
		super(observer);
	}

	@Override
	protected void clearListeners() {
		// No listeners
	}
}
