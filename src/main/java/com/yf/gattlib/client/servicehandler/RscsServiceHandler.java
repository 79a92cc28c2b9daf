/*
 * Handles the running speed and cadence service. On discovery it enables notifications and a read
 * on the measurement characteristic. Reads and notifications are logged in hex and then passed to
 * StreamServiceHandler for processing. Writes and descriptor results are only logged and are not
 * passed on.
 */
package com.yf.gattlib.client.servicehandler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.yf.gattlib.client.GattClientOperator;
import com.yf.gattlib.client.GattUuids;
import com.yf.gattlib.client.stream.CharStreamSystem;
import com.yf.gattlib.utils.MyLog;

import java.util.UUID;

public class RscsServiceHandler extends StreamServiceHandler {
    /**
     * Log tag shared by every message this handler writes.
     */
    private final static String TAG = "rscs";

    private GattClientOperator mGattClientOperator;
    public RscsServiceHandler(
            GattClientOperator gattClientOperator, CharStreamSystem stream
    ) {
        super(stream);
        mGattClientOperator = gattClientOperator;
    }

    @Override
    public UUID[] onGetServiceUUID() {
        return new UUID[] {
             GattUuids.RSCS_SERVICE_UUID
        };
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, BluetoothGattService service, int status) {
        // Checked again because only RSCS_SERVICE_UUID is registered, so other services reaching
        // here are ignored.
        if (service.getUuid().equals(GattUuids.RSCS_SERVICE_UUID)) {
            MyLog.d(TAG, "enable service");
            mGattClientOperator.enableNotificationAndRead(GattUuids.RSCS_SERVICE_UUID, GattUuids.RSCS_MEASUREMENT_CHAR_UUID);
        }
    }

    /**
     * Logs the value before super processes it, so the log shows the raw bytes as received.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        MyLog.d(TAG, "read: "+characteristic.getUuid().toString() +"," + MyLog.byteArrayToHex(characteristic.getValue()));
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        MyLog.d(TAG, "changed: "+characteristic.getUuid().toString() +"," + MyLog.byteArrayToHex(characteristic.getValue()));
        super.onCharacteristicChanged(gatt, characteristic);
    }

    /**
     * Does not call super, so write acknowledgements stop here after logging.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        MyLog.d(TAG, "write: "+characteristic.getUuid().toString() +"," + MyLog.byteArrayToHex(characteristic.getValue()));
    }

    /**
     * Only the status code is logged. A failed notification setup is not retried here.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        MyLog.d(TAG, "onDescriptorWrite: "+status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        MyLog.d(TAG, "onDescriptorRead: "+status);

    }


}
