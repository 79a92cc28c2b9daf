package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.conn.devices.btle.BTLEGatt;

/**
 * Helper for the battery level, level state and power state characteristics (0x180F).
 * No device of this app has it: the helper only takes its place among the device's helpers and
 * serves no capability.
 */
public class Batt_Helper extends CharacteristicHelper {

	public Batt_Helper(Observer observer, BTLECharacteristic level, BTLECharacteristic levelState, BTLECharacteristic powerState, BTLEGatt gatt) {
		super(observer);
	}

	@Override
	protected void clearListeners() {
		// No listeners
	}
}
