/*
 * Watches for system locale changes while registered and, on each one, asks the device controller
 * to sync the language, logging any control failure so it does not escape the receiver.
 */
package com.yf.gattlib.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.exception.DeviceControlException;
import com.yf.gattlib.utils.MyLog;

public class LanguageMonitor implements Monitor{

	private BroadcastReceiver mLangReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	try {
        		
        		GattAppInstance.instance().getDeviceController().syncLanguage(null);
        	} catch (DeviceControlException e) {
        		MyLog.tr(e);
        	}
        }
    };
    
    
    /**
     * Guards both methods: a second start without a stop does not register the receiver again, and
     * a stop without a start never calls unregisterReceiver.
     */
    private boolean mIsRegistered = false;
	@Override
	public void startMonitor(Context context) {
		if (!mIsRegistered) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
			context.registerReceiver(mLangReceiver, filter);
			mIsRegistered = true;
		}
		
	}

	@Override
	public void stopMonitor(Context context) {
		if (mIsRegistered) {
			context.unregisterReceiver(mLangReceiver);
			mIsRegistered = false;
		}
		
	}

}
