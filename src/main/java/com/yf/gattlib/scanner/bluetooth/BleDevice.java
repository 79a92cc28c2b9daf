/*
 * Holds one scan result: the device, its signal strength, the time it was seen and optional
 * advertising data.
 */
package com.yf.gattlib.scanner.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.yf.gattlib.ble.BleAdvertisedData;

public class BleDevice {

	public final BluetoothDevice mDevice;
	public final int mRssi;
	public final long mAddedTime;
	public BleAdvertisedData mAdvertisedData;

	public BleDevice(BluetoothDevice device, int rssi, long addedTime) {
		mDevice = device;
		mRssi = rssi;
		mAddedTime = addedTime;
	}

	public BleDevice(BluetoothDevice device, int rssi, long addedTime, BleAdvertisedData advertisedData) {
		mDevice = device;
		mRssi = rssi;
		mAddedTime = addedTime;
		mAdvertisedData = advertisedData;
	}

	@Override
	public boolean equals(Object o) {
		// Equality ignores RSSI, time and advertising data, so a fresh scan of the same device
		// matches its older entry.
		return o instanceof BleDevice ? mDevice.equals(((BleDevice) o).mDevice) : false;
	}
}
