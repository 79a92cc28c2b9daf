/*
 * Handles a custom data service whose UUIDs come from an RxUuid. On discovery it sets the Rx
 * characteristic to write without response, and enables notifications and a read on the Tx
 * characteristic. It then records the pairing of the device address and the service UUID through
 * Relationship. Incoming notifications and reads pass to StreamServiceHandler.
 */
package com.yf.gattlib.client.servicehandler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.yf.gattlib.client.GattClientManager;
import com.yf.gattlib.client.GattClientOperator;
import com.yf.gattlib.client.stream.CharStreamSystem;
import com.yf.gattlib.config.RxUuid;
import com.yf.gattlib.db.Relationship;
import com.yf.gattlib.utils.MyLog;

import java.util.UUID;

public class RxServiceHandler extends StreamServiceHandler{
    private static final String TAG = RxServiceHandler.class.getSimpleName();

    /**
     * Supplies the service, Rx and Tx UUIDs, so the handler is not tied to fixed values.
     */
    private RxUuid mRxUuid;
    private GattClientManager mGattClientManager;
    private GattClientOperator mGattClientOperator;

    public RxServiceHandler(GattClientManager gattClientManager, GattClientOperator gattClientOperator, CharStreamSystem charStreamSystem, RxUuid rxUuid) {
        super(charStreamSystem);
        mGattClientOperator = gattClientOperator;
        mGattClientManager = gattClientManager;
        mRxUuid = rxUuid;
    }

    @Override
    public UUID[] onGetServiceUUID() {
        return new UUID[]{
                mRxUuid.getRxServicUuid()
        };
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, BluetoothGattService service, int status) {
        // Writes to the Rx characteristic will not wait for a response from the device.
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(mRxUuid.getRxCharUuid());
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // Data from the device arrives on the Tx characteristic, so notifications are enabled on
        // Tx, not on Rx.
        mGattClientOperator.enableNotificationAndRead(mRxUuid.getRxServicUuid(), mRxUuid.getTxCharUuid());
        // Stores the device address together with the service UUID string each time this service
        // is discovered.
        Relationship.createRelationship(gatt.getDevice().getAddress(), mRxUuid.getRxServicUuid().toString());
    }

    /**
     * Left empty, in line with the no-response write type set at discovery.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        MyLog.d(TAG, "onCharacteristicChanged" + MyLog.byteArrayToHex(characteristic.getValue()));
        super.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }

    /**
     * Hands the value straight to StreamServiceHandler with no logging, unlike
     * onCharacteristicChanged.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
    }
}
