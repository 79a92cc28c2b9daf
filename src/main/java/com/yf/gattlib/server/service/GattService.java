package com.yf.gattlib.server.service;

import android.bluetooth.BluetoothGattService;

/**
 * A service hosted on the phone's GATT server (see GattServerManager).
 */
public interface GattService {

    BluetoothGattService getService();

    GattServiceCallback getCallback();

    /**
     * Called when the server closes.
     */
    void onDestory();
}
