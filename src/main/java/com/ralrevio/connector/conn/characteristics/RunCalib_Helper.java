package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;

/**
 * Helper for the running calibration over the TICKR X control point.
 * No device of this app has it: the helper only takes its place among the device's helpers and
 * serves no capability.
 */
public class RunCalib_Helper extends ControlPointHelper {

	public RunCalib_Helper(Context context, Observer observer, BTLECharacteristic characteristic) {
		super(observer, characteristic);
	}

	@Override
	protected void clearListeners() {
		// No listeners
	}
}
