/*
 * Keeps a connected device's clock in step with the phone. startMonitor registers a broadcast
 * receiver for time-zone and system-time changes, and each such broadcast asks the application's
 * device controller to sync time. stopMonitor needs a context on which that same receiver can be
 * unregistered, and then drops the reference.
 */
package com.yf.gattlib.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.exception.DeviceControlException;
import com.yf.gattlib.monitor.Monitor;
import com.yf.gattlib.utils.MyLog;

public class TimeMonitor implements Monitor {

    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public void startMonitor(Context context) {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        myIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A failed sync is only logged, so the receiver stays registered for later
                    // changes.
                    GattAppInstance.instance().getDeviceController().syncTime(null);
                } catch (DeviceControlException e) {
                    MyLog.tr(e);
                }
            }
        };
        context.registerReceiver(mBroadcastReceiver, new IntentFilter(myIntentFilter));
    }

    @Override
    public void stopMonitor(Context appContext) {
        if (mBroadcastReceiver != null) {
            appContext.unregisterReceiver(mBroadcastReceiver);
            // Clearing the field makes a second stopMonitor call do nothing instead of
            // unregistering again.
            mBroadcastReceiver = null;
        }
    }

}
