package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;

/**
 * Helper for the firmware debug characteristic, next to the firmware control point.
 * No device of this app has it: the helper only takes its place among the device's helpers and
 * serves no capability.
 */
public class FD_Helper extends CharacteristicHelper {

	public FD_Helper(Observer observer, BTLECharacteristic firmwareControlPoint, BTLECharacteristic firmwareDebug) {
		super(observer);
	}

	@Override
	protected void clearListeners() {
		// No listeners
	}
}
