package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;

/**
 * Helper for the activity control over the TICKR X control point.
 * No device of this app has it: the helper only takes its place among the device's helpers and
 * serves no capability.
 */
public class ActivityControl_Helper extends ControlPointHelper {

	public ActivityControl_Helper(Observer observer, BTLECharacteristic characteristic) {
		super(observer, characteristic);
	}

	@Override
	protected void clearListeners() {
		// No listeners
	}
}
