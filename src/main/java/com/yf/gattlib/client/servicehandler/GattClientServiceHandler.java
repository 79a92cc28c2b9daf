package com.yf.gattlib.client.servicehandler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * Per-service callback contract. Implementations are registered with GattClientDispatcher. It
 * calls these methods only for events whose service UUID appears in onGetServiceUUID. That array
 * is iterated at registration, so it must not be null. When two handlers claim the same UUID, the
 * later one receives the events.
 */
public interface GattClientServiceHandler {
    /**
     *
     * @return Target service UUIDs in this handler, the system will dispatch corresponding event to methods below
     */
    UUID[] onGetServiceUUID();

    /**
     * Invoked when service is discoverd
     * @param gatt
     * @param service
     * @param status
     */
    void onServicesDiscovered(BluetoothGatt gatt, BluetoothGattService service, int status);

    /**
     * Invoked when characteristic is read
     * @see BluetoothGattCallback#onCharacteristicRead(BluetoothGatt, BluetoothGattCharacteristic, int)
     * @param gatt
     * @param characteristic
     * @param status
     */
    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    /**
     * Invoked when characteristic is changed
     * @see BluetoothGattCallback#onCharacteristicChanged(BluetoothGatt, BluetoothGattCharacteristic)
     * @param gatt
     * @param characteristic
     */
    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /**
     * Invoked when characteristic is written
     * @see BluetoothGattCallback#onCharacteristicWrite(BluetoothGatt, BluetoothGattCharacteristic, int)
     * @param gatt
     * @param characteristic
     * @param status
     */
    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    /**
     * Invoked when descriptor is written
     * @see BluetoothGattCallback#onDescriptorWrite(BluetoothGatt, BluetoothGattDescriptor, int)
     * @param gatt
     * @param descriptor
     * @param status
     */
    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    /**
     * Invoked when descriptor is read
     * @see BluetoothGattCallback#onDescriptorRead(BluetoothGatt, BluetoothGattDescriptor, int)
     * @param gatt
     * @param descriptor
     * @param status
     */
    void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
}
