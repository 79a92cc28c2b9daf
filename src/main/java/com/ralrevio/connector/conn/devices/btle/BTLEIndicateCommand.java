package com.ralrevio.connector.conn.devices.btle;

import android.bluetooth.BluetoothGattDescriptor;

/**
 * Turns indications of a characteristic on or off through its configuration descriptor.
 */
public class BTLEIndicateCommand extends BTLEDescriptorCommand {

	private final boolean enable;

	BTLEIndicateCommand(BTLECharacteristic characteristic, BluetoothGattDescriptor cccd, boolean enable) {
		super(CommandType.SET_INDIC, characteristic, cccd);
		this.enable = enable;
	}

	@Override
	public byte[] getDescriptorValue() {
		return (enable ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
				: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE).clone();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && enable == ((BTLEIndicateCommand) obj).enable;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + (enable ? 1 : 0);
	}

	@Override
	public String toString() {
		return "BTLEIndicateCommand [" + getCharacteristic() + " " + enable + "]";
	}
}
