package com.ralrevio.connector.util.btle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether Bluetooth LE can be used now.
 */
public class BTLEChecker {

	public enum BTLEStatus {
		/** LE is available and the adapter is on. */
		BTLE_SUPPORTED,
		/** LE is available but the adapter is off. */
		BTLE_NOT_ENABLED,
		/** No LE on this device. */
		BTLE_NOT_SUPPORTED
	}

	private BTLEChecker() {}

	public static BTLEStatus checkStatus(Context context) {
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return BTLEStatus.BTLE_NOT_SUPPORTED;
		}
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
		if (adapter == null) {
			return BTLEStatus.BTLE_NOT_SUPPORTED;
		}
		return adapter.isEnabled() ? BTLEStatus.BTLE_SUPPORTED : BTLEStatus.BTLE_NOT_ENABLED;
	}
}
