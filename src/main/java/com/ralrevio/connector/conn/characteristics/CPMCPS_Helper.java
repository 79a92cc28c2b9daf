package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;

/**
 * Helper for the standard cycling power control point.
 * No device of this app has it: the helper only takes its place among the device's helpers and
 * serves no capability.
 */
public class CPMCPS_Helper extends ControlPointHelper {

	public CPMCPS_Helper(Observer observer, BTLECharacteristic characteristic) {
		super(observer, characteristic);
	}

	@Override
	protected void clearListeners() {
		// No listeners
	}
}
