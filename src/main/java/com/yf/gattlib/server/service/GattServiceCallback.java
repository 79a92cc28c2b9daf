package com.yf.gattlib.server.service;

import android.bluetooth.BluetoothGattServerCallback;

/**
 * Gives the server callback that receives the requests for one GattService.
 */
public interface GattServiceCallback {
    BluetoothGattServerCallback getBluetoothGattServerCallback();
}
