package com.yf.gattlib.client.servicehandler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.yf.gattlib.client.stream.CharStreamSystem;

/**
 * Hands every characteristic value that is read or notified to the stream system, which passes
 * it to the streams opened on that characteristic.
 */
public abstract class StreamServiceHandler implements GattClientServiceHandler {
    private final CharStreamSystem mCharStreamSystem;

    public StreamServiceHandler(CharStreamSystem charStreamSystem) {
        mCharStreamSystem = charStreamSystem;
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        onValue(gatt, characteristic);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        onValue(gatt, characteristic);
    }

    private void onValue(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        mCharStreamSystem.onRead(gatt.getDevice().getAddress(), characteristic.getService().getUuid(),
                characteristic.getUuid(), characteristic.getValue());
    }
}
