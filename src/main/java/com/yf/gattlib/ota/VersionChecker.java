/*
 * Runs a check that refreshes the GATT configuration and reports completion through a
 * CheckCallback. If GATT setup is not finished, it fails at once and calls back synchronously.
 * Otherwise it starts a config update, and the callback fires later from the update listener.
 */
package com.yf.gattlib.ota;

import android.app.Activity;
import android.app.DialogFragment;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.config.GattConfig;
import com.yf.gattlib.config.OnConfigUpdatedListener;

public final class VersionChecker {
	private DialogFragment mDialog;
	private CheckCallback mCallback;

	public boolean check(Activity activity, CheckCallback callback) {
		this.mCallback = callback;
		return check();
	}

	public boolean check() {
		boolean result = true;
		if (!GattAppInstance.instance().getGattInstance().isGattInitCompleted()) {
			result = false;
			if (mCallback != null) {
				mCallback.onChecked();
			}
		} else {
			GattAppInstance.instance().getConfig().updateConfig(new OnConfigUpdatedListener() {
				@Override
				public void onUpdated(GattConfig config) {
					if (mCallback != null) {
						mCallback.onChecked();
					}
				}
			});
		}

		// A true result only means the update was started; completion is signalled only through
		// the callback.
		return result;
	}
}
