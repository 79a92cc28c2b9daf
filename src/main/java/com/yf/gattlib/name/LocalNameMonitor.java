package com.yf.gattlib.name;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.exception.DeviceControlException;
import com.yf.gattlib.monitor.Monitor;
import com.yf.gattlib.utils.MyLog;

/**
 * sync bt name to device when local name has changed 
 *
 */
public final class LocalNameMonitor implements Monitor{

	private BroadcastReceiver mBroadcastReceiver;
	
	@Override
	public void startMonitor(Context context) {
		// Any change of the local adapter name triggers a sync. The name in the intent is not
		// read: the transaction reads the adapter name itself, and no callback is passed.
		mBroadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context ctx, Intent intent) {
				try {
					GattAppInstance.instance().getDeviceController().syncPhoneName(null);
				} catch (DeviceControlException e) {
					MyLog.tr(e);
				}
				
			}
		};
		context.registerReceiver(mBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED));
	}

	@Override
	public void stopMonitor(Context context) {
		// Covers a stop without a start, or a second stop. Clearing the field keeps a repeated
		// call from unregistering twice.
		if(mBroadcastReceiver != null){
			context.unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}

}
