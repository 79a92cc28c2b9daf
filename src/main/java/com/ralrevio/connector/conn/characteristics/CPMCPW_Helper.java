package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;

/**
 * Helper for the vendor cycling power control point.
 * No device of this app has it: the helper only takes its place among the device's helpers and
 * serves no capability.
 */
public class CPMCPW_Helper extends ControlPointHelper {

	public CPMCPW_Helper(Observer observer, BTLECharacteristic characteristic, Context context) {
		super(observer, characteristic);
	}

	@Override
	protected void clearListeners() {
		// No listeners
	}
}
