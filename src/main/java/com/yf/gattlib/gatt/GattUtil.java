/*
 * Asks a BluetoothGatt to drop its cached services by calling its non-public refresh() method
 * through reflection. It returns that method's result, or false if lookup or invocation fails.
 */
package com.yf.gattlib.gatt;

import android.bluetooth.BluetoothGatt;

import com.yf.gattlib.utils.MyLog;

import java.lang.reflect.Method;

public class GattUtil {

    private static final String TAG = GattUtil.class.getSimpleName();

    public static boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                boolean success = (Boolean) refresh.invoke(gatt);
                MyLog.d(TAG, "refresh " + success);
                return success;
            }
        } catch (Exception e) {
            MyLog.e(TAG, "An exception occured while refreshing device");
        }
        MyLog.d(TAG, "refresh fail.");
        return false;
    }

}
