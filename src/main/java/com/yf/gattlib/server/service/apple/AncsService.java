package com.yf.gattlib.server.service.apple;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.yf.gattlib.server.service.GattService;
import com.yf.gattlib.server.service.GattServiceCallback;

import java.util.UUID;

/**
 * The Apple Notification Center Service on the phone's GATT server: notification source, control
 * point and data source. It sends no notification and leaves requests to the server's defaults.
 */
public class AncsService implements GattService, GattServiceCallback {
    private final BluetoothGattService mService = new BluetoothGattService(
            UUID.fromString("7905F431-B5CE-4E99-A40F-4B1E122D00D0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattServerCallback mCallback = new BluetoothGattServerCallback() {
    };

    public AncsService(Context context, BluetoothGattServer server) {
        mService.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("9FBF120D-6301-42D9-8C58-25E699A21DBD"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        mService.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("69D1D8F3-45E1-49A8-9821-9BBDFDAAD9D9"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        mService.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("22EAC6E9-24D6-4BB5-BE44-B36ACE7C7BFB"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
    }

    @Override
    public BluetoothGattService getService() {
        return mService;
    }

    @Override
    public GattServiceCallback getCallback() {
        return this;
    }

    @Override
    public BluetoothGattServerCallback getBluetoothGattServerCallback() {
        return mCallback;
    }

    @Override
    public void onDestory() {
    }
}
