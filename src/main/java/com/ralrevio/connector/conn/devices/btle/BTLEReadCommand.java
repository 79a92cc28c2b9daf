package com.ralrevio.connector.conn.devices.btle;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Reads a characteristic.
 */
public class BTLEReadCommand extends BTLECommand {

	BTLEReadCommand(BTLECharacteristic characteristic) {
		super(CommandType.READ, characteristic);
	}

	public BluetoothGattCharacteristic getBluetoothGattCharacteristic() {
		return getCharacteristic().getRawCharacteristic();
	}
}
