package com.ralrevio.connector.conn.devices.btle;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Turns notifications of a characteristic on or off through its configuration descriptor.
 */
public class BTLENotifyCommand extends BTLEDescriptorCommand {

	private final boolean enable;

	BTLENotifyCommand(BTLECharacteristic characteristic, BluetoothGattDescriptor cccd, boolean enable) {
		super(CommandType.SET_NOTIF, characteristic, cccd);
		this.enable = enable;
	}

	@Override
	public byte[] getDescriptorValue() {
		return (enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
				: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE).clone();
	}

	public BluetoothGattCharacteristic getBluetoothGattCharacteristic() {
		return getCharacteristic().getRawCharacteristic();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && enable == ((BTLENotifyCommand) obj).enable;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + (enable ? 1 : 0);
	}

	@Override
	public String toString() {
		return "BTLENotifyCommand [" + getCharacteristic() + " " + enable + "]";
	}
}
