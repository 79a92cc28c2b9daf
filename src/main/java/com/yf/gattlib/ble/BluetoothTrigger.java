package com.yf.gattlib.ble;

/**
 * Called around a connection attempt: triggerLong() just before connectGatt, stopTrigger() once
 * connected. Nothing needs to be done at these points here, so both do nothing.
 */
public class BluetoothTrigger {
    private static final BluetoothTrigger sInstance = new BluetoothTrigger();

    public static BluetoothTrigger instance() {
        return sInstance;
    }

    public void triggerLong() {
    }

    public void stopTrigger() {
    }
}
