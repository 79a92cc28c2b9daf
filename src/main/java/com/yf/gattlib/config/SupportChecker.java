package com.yf.gattlib.config;

import android.content.pm.PackageManager;

import com.yf.gattlib.application.GattAppInstance;

/**
 * Whether this phone can run the gatt library. Reads the application set by GattAppInstance.init.
 */
public class SupportChecker {

    public static boolean hasBle() {
        return GattAppInstance.instance().getApplication().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * No phone is blacklisted.
     */
    public static boolean belongToBlacklist() {
        return false;
    }
}
