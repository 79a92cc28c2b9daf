/*
 * Handles the battery, device information, current time and generic access services. When the
 * dispatcher reports a discovered service, it turns on notifications and an initial read for the
 * battery level and current time characteristics. Reads and notifications fall through to
 * StreamServiceHandler, because this class does not override them.
 */
package com.yf.gattlib.client.servicehandler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.yf.gattlib.client.GattClientOperator;
import com.yf.gattlib.client.GattUuids;
import com.yf.gattlib.client.stream.CharStreamSystem;

import java.util.UUID;

public class DeviceInfoServiceHandler extends StreamServiceHandler{
    private GattClientOperator mGattClientOperator;

    public DeviceInfoServiceHandler(GattClientOperator gattClientOperator, CharStreamSystem stream
    ) {
        super(stream);
        mGattClientOperator = gattClientOperator;
    }
    /**
     * The dispatcher maps all four UUIDs to this handler, so events for any of them arrive here.
     */
    @Override
    public UUID[] onGetServiceUUID() {
        return new UUID[]{
                GattUuids.BATTERY_UUID,
                GattUuids.DEVICE_INFO_UUID,
                GattUuids.CURRENT_TIME_UUID,
                GattUuids.GENERIC_ACCESS_UUID
        };
    }

    /**
     * GENERIC_ACCESS_UUID matches no branch, so it is registered for routing but gets no setup.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, BluetoothGattService service, int status) {
        if (service.getUuid().equals(GattUuids.BATTERY_UUID)){
            mGattClientOperator.enableNotificationAndRead(GattUuids.BATTERY_UUID, GattUuids.BATTERY_CHAR_LEVEL_UUID);
        } else if(service.getUuid().equals(GattUuids.DEVICE_INFO_UUID)){
            // device info service needs no setup
        } else if(service.getUuid().equals(GattUuids.CURRENT_TIME_UUID)) {
            mGattClientOperator.enableNotificationAndRead(GattUuids.CURRENT_TIME_UUID, GattUuids.CURRENT_TIME_CHAR_UUID);
        }

    }

    /**
     * Write acknowledgements for these services are ignored.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    /**
     * Results of descriptor writes, such as notification enabling, are not checked.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }
}
