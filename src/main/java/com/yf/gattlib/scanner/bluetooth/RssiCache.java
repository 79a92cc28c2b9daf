/*
 * Keeps a rolling history of RSSI readings for one device, shared through a single static
 * instance, and formats it as comma-separated text.
 */
package com.yf.gattlib.scanner.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.LinkedList;

public class RssiCache {

	private static final RssiCache sRssiCache = new RssiCache();

	private BluetoothDevice mDevice;
	private LinkedList<String> mRssiList;
	private StringBuilder mBuidler;

	public static RssiCache getInstance() {
		return sRssiCache;
	}

	public RssiCache() {
		mRssiList = new LinkedList<String>();
		mBuidler = new StringBuilder();
	}

	public boolean isSameDevice(BluetoothDevice device) {
		return mDevice == null ? false : mDevice.equals(device);
	}

	public void setDevice(BluetoothDevice device) {
		mDevice = device;
		mRssiList.clear();
	}

	public void updateRssi(int rssi) {
		// At 120 entries the oldest 7 are dropped before adding, which leaves 114, so the list
		// never exceeds 120.
		if (mRssiList.size() > 119) {
			for (int i = 7; i > 0; --i) {
				mRssiList.removeFirst();
			}
		}

		mRssiList.add(rssi + ",");
	}

	public String getResult() {
		mBuidler.setLength(0);

		// A newline follows every seventh entry, so 15 readings give two full lines and a third
		// line with one value.
		int lineCount = 7;
		for (String r : mRssiList) {
			mBuidler.append(r);
			if (--lineCount <= 0) {
				mBuidler.append("\n");
				lineCount = 7;
			}
		}

		return mBuidler.toString();
	}

	public void clear() {
		mRssiList.clear();
	}
}
