package com.ralrevio.connector.conn.devices.btle;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * A GATT descriptor of a characteristic. Equal when it is the same descriptor of the same GATT
 * characteristic.
 */
public class BTLEDescriptor {

	private final BluetoothGattDescriptor descriptor;

	public BTLEDescriptor(BluetoothGattDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BTLEDescriptor)) {
			return false;
		}
		BluetoothGattDescriptor other = ((BTLEDescriptor) obj).descriptor;
		if (descriptor == other) {
			return true;
		}
		if (descriptor == null || other == null || !descriptor.getUuid().equals(other.getUuid())) {
			return false;
		}
		BluetoothGattCharacteristic c1 = descriptor.getCharacteristic();
		BluetoothGattCharacteristic c2 = other.getCharacteristic();
		if (c1 == c2) {
			return true;
		}
		return c1 != null && c2 != null && c1.getUuid().equals(c2.getUuid())
				&& c1.getInstanceId() == c2.getInstanceId();
	}

	@Override
	public int hashCode() {
		return descriptor != null ? descriptor.getUuid().hashCode() : 0;
	}

	@Override
	public String toString() {
		if (descriptor == null) {
			return "BTLEDescriptor [null]";
		}
		BluetoothGattCharacteristic c = descriptor.getCharacteristic();
		BTLECharacteristic.Type type = c != null ? BTLECharacteristic.Type.fromUuid(c.getUuid()) : null;
		return "BTLEDescriptor [" + descriptor.getUuid() + " of " + (type != null ? type : c != null ? c.getUuid() : null) + "]";
	}
}
