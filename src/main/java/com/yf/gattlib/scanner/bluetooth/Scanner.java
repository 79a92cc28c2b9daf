/*
 * Runs a Bluetooth device scan and feeds the results to a caller's LeScanCallback. The mechanism
 * is fixed at construction. It is either the adapter's LE scan, optionally filtered by service
 * UUIDs, or classic discovery, whose LE-only finds are relayed through a broadcast receiver into
 * the same callback. Pair each scanLeDevice call with stopScanningLeDevice; the synchronized
 * methods share the scanning and registration flags.
 */
package com.yf.gattlib.scanner.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yf.gattlib.config.PhoneAdapter;
import com.yf.gattlib.utils.MyLog;

import java.util.UUID;

public class Scanner {
	private static final String TAG = "Scanner";

	public static Scanner create(Context context) {
		return new Scanner(context);
	}

	private Context mContext;
	private boolean mScanning;
	private boolean mUseBleScanner;
	private boolean mReceiverRegistered;
	/**
	 * Passed as the scan record on the discovery path, which supplies no advertising bytes.
	 */
	private final byte[] mDummyScanRecord = new byte[] { 0, 0 };
	/**
	 * RSSI reported when a discovery intent carries none.
	 */
	private final short mDummyRssi = -60;
	private BroadcastReceiver mDeviceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Dual-mode and classic devices are skipped here.
				if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
					short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, mDummyRssi);
					mLeScanCallback.onLeScan(device, rssi, mDummyScanRecord);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			}
		}
	};

	/**
	 * The default callback only logs, and scanLeDevice replaces it with the caller's callback.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			MyLog.d(TAG, "onLeScan, device=" + device.getAddress() + ", " + device.getName() + ", rssi=" + rssi);
		}
	};

	private Scanner(Context context) {
		this.mContext = context;
		this.mScanning = false;
		this.mUseBleScanner = PhoneAdapter.isBleScanner();
	}

	/**
	 * Reports which mechanism was chosen, not whether a scan is running.
	 */
	public boolean isBleScanning() {
		return mUseBleScanner;
	}

	public synchronized boolean isScanning() {
		return mScanning;
	}

	public synchronized void scanLeDevice(BluetoothAdapter.LeScanCallback leScanCallback) {
		scanLeDevice(null, leScanCallback);
	}

	public synchronized void scanLeDevice(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback leScanCallback) {
		mLeScanCallback = leScanCallback;

		// Set before the adapter check, so after an early return a stop call still clears the
		// flag.
		mScanning = true;

		if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			return;
		}

		if (mUseBleScanner) {
			if (serviceUuids == null || serviceUuids.length == 0) {
				BluetoothAdapter.getDefaultAdapter().startLeScan(mLeScanCallback);
			} else {
				BluetoothAdapter.getDefaultAdapter().startLeScan(serviceUuids, mLeScanCallback);
			}
		} else {
			// Classic discovery; LE devices found are forwarded to the scan callback
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

			mContext.registerReceiver(mDeviceReceiver, filter);
			// The registration flag lets stopScanningLeDevice unregister exactly once.
			mReceiverRegistered = true;
			BluetoothAdapter.getDefaultAdapter().startDiscovery();
		}
	}

	public synchronized void stopScanningLeDevice() {
		if (mScanning == false) {
			return;
		}

		mScanning = false;

		// Unregistering comes before the adapter check, so the receiver is released even if
		// Bluetooth was switched off in the meantime.
		if (mReceiverRegistered) {
			mContext.unregisterReceiver(mDeviceReceiver);
			mReceiverRegistered = false;
		}

		if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			return;
		}

		if (mUseBleScanner) {
			if (mLeScanCallback != null) {
				// Exceptions from stopLeScan are logged and swallowed so the stop still completes.
				try {
					BluetoothAdapter.getDefaultAdapter().stopLeScan(mLeScanCallback);
				} catch (Exception e) {
					MyLog.tr(e);
				}
				mLeScanCallback = null;
			}
		} else {
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		}
	}
}
