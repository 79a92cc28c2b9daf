/*
 * Sends each GATT client callback to the handler registered for the service that the event belongs
 * to. Handlers are added first, and each UUID they report becomes a key in a map. Later callbacks
 * look up the service UUID of the event, reaching it through the characteristic or descriptor when
 * needed, and forward the event unchanged. Events for services with no handler are silently
 * dropped.
 */
package com.yf.gattlib.client.servicehandler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GattClientDispatcher implements GattClientServiceHandler{

    /**
     * One handler per service UUID, while one handler may own several UUIDs.
     */
    private Map<UUID, GattClientServiceHandler> mServiceMap = new HashMap<UUID, GattClientServiceHandler>();

    /**
     * A null handler is ignored. If two handlers claim the same UUID, the one added later replaces
     * the earlier entry.
     */
    public void addGattClientServiceHandler(GattClientServiceHandler handle) {
        if (handle != null) {
            for (UUID uuid : handle.onGetServiceUUID()) {
                mServiceMap.put(uuid, handle);
            }
        }
    }

    /**
     * Removes every mapping, so nothing is dispatched until handlers are added again.
     */
    public void cleanHanders() {
        mServiceMap.clear();
    }

    /**
     * Connection changes are accepted but not forwarded, since no service UUID applies to them.
     */
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

    }

    /**
     * The dispatcher claims no service UUIDs of its own.
     */
    @Override
    public UUID[] onGetServiceUUID() {
        return null;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, BluetoothGattService service, int status) {
        GattClientServiceHandler gattClientServiceHandler = mServiceMap.get(service.getUuid());
        if (gattClientServiceHandler != null) {
            gattClientServiceHandler.onServicesDiscovered(gatt, service, status);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Routes by the characteristic's owning service, not by the characteristic UUID.
        GattClientServiceHandler gattClientServiceHandler = mServiceMap.get(characteristic.getService().getUuid());
        if (gattClientServiceHandler != null) {
            gattClientServiceHandler.onCharacteristicRead(gatt, characteristic, status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        GattClientServiceHandler gattClientServiceHandler = mServiceMap.get(characteristic.getService().getUuid());
        if (gattClientServiceHandler != null) {
            gattClientServiceHandler.onCharacteristicChanged(gatt, characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        GattClientServiceHandler gattClientServiceHandler = mServiceMap.get(characteristic.getService().getUuid());
        if (gattClientServiceHandler != null) {
            gattClientServiceHandler.onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Descriptors are routed two levels up: descriptor, then characteristic, then service.
        GattClientServiceHandler gattClientServiceHandler = mServiceMap.get(descriptor.getCharacteristic().getService().getUuid());
        if (gattClientServiceHandler != null) {
            gattClientServiceHandler.onDescriptorWrite(gatt, descriptor, status);
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        GattClientServiceHandler gattClientServiceHandler = mServiceMap.get(descriptor.getCharacteristic().getService().getUuid());
        if (gattClientServiceHandler != null) {
            gattClientServiceHandler.onDescriptorRead(gatt, descriptor, status);
        }
    }
}
