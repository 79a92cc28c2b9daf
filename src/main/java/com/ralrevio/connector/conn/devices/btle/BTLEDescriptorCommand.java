package com.ralrevio.connector.conn.devices.btle;

import android.bluetooth.BluetoothGattDescriptor;

/**
 * Writes a descriptor of a characteristic; completes on the descriptor write callback.
 */
public abstract class BTLEDescriptorCommand extends BTLECommand {

	private final BluetoothGattDescriptor descriptor;

	protected BTLEDescriptorCommand(CommandType commandType, BTLECharacteristic characteristic,
			BluetoothGattDescriptor descriptor) {
		super(commandType, characteristic);
		this.descriptor = descriptor;
	}

	public BTLEDescriptor getDescriptor() {
		return new BTLEDescriptor(descriptor);
	}

	public BluetoothGattDescriptor getBluetoothGattDescriptor() {
		return descriptor;
	}

	/**
	 * The value to write to the descriptor, at least two bytes.
	 */
	public abstract byte[] getDescriptorValue();
}
