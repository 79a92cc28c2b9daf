package com.ralrevio.connector.conn.devices.btle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralrevio.common.log.Logger;

/**
 * Turns the Bluetooth adapter off and on again, which clears the phone's cached state of a device
 * (such as its services after a firmware change). The adapter state is checked every period: once
 * it is off it is turned on again.
 */
public class BTLEToggler {

	private static final int MAX_CHECKS = 100;

	private final Logger logger;
	private final Context context;
	private final int periodMs;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int checks;

	public BTLEToggler(Context context, int periodMs, String name) {
		this.logger = new Logger(name);
		this.context = context;
		this.periodMs = periodMs;
	}

	@SuppressWarnings("deprecation")
	public void toggleOffOn() {
		final BluetoothAdapter adapter = getAdapter();
		if (adapter == null) {
			logger.e("toggleOffOn no adapter");
			return;
		}
		handler.removeCallbacks(check);
		checks = 0;
		try {
			logger.i("toggleOffOn disable", adapter.disable());
		} catch (SecurityException e) {
			logger.e("toggleOffOn not permitted", e);
			return;
		}
		handler.postDelayed(check, periodMs);
	}

	private BluetoothAdapter getAdapter() {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager != null ? manager.getAdapter() : null;
	}

	private final Runnable check = new Runnable() {
		@Override
		@SuppressWarnings("deprecation")
		public void run() {
			final BluetoothAdapter adapter = getAdapter();
			if (adapter == null) {
				return;
			}
			if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
				try {
					logger.i("toggleOffOn enable", adapter.enable());
				} catch (SecurityException e) {
					logger.e("toggleOffOn not permitted", e);
				}
			} else if (++checks < MAX_CHECKS) {
				handler.postDelayed(this, periodMs);
			} else {
				logger.e("toggleOffOn adapter did not turn off");
			}
		}
	};
}
