/*
 * Wraps the platform BluetoothGattServer and hands each server event to the GattService registered
 * under the affected service's UUID. Events for services with no registered GattService go to a
 * callback that does nothing. Connection changes are dropped unless the device is the current one
 * for GattAppInstance's gatt instance. Kept changes are passed to every registered service and
 * then sent as a local broadcast intent. Everything is gated by the USE_GATT_SERVER setting read
 * once in the constructor; when it is off, most methods do nothing and state queries report
 * connected. openServer must succeed before addService, connect or removeService, which use the
 * server reference directly; closeServer tears down the services, the connections and the server
 * in that order.
 */
package com.yf.gattlib.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.exception.OpenGattServerExecption;
import com.yf.gattlib.server.service.GattService;
import com.yf.gattlib.server.service.GattServiceCallback;
import com.yf.gattlib.utils.MyLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GattServerManager {

    private static final String TAG = "GattServerManager";

    private BluetoothGattServer mBluetoothGattServer;
    private BluetoothManager mBluetoothManager;
    private Context mContext;

    /**
     * Starts true and is set true only by a STATE_CONNECTED event for the current device; the
     * callback never clears it, so only setConnected can make it false.
     */
    private boolean mConnected = true;

    public BluetoothManager getBluetoothManager() {
        return mBluetoothManager;
    }

    /**
     * Read from the "gatt server" key of GattAppInstance's settings, defaulting to true, and fixed
     * for this object's lifetime.
     */
    private final boolean USE_GATT_SERVER;

    /**
     * Registered with the platform in openServer; each request is routed by service UUID through
     * getBluetoothGattServerCallback.
     */
    private BluetoothGattServerCallback mBluetoothGattServerCallbackProxy =
            new BluetoothGattServerCallback() {
                @Override
                public void onConnectionStateChange(BluetoothDevice device, int status,
                        int newState) {
                    // Events for any other device are only logged: mConnected is left alone and
                    // neither the services nor the broadcast hear of them.
                    if (!GattAppInstance.instance().getGattInstance().isCurrentDevice(device.getAddress())) {
                        MyLog.d(TAG, "onConnectionStateChange , status=" + status + ", newState="
                                + newState + ", name=" + device.getName() + ", not current device!");
                        return;
                    }
                    MyLog.d(TAG, "onConnectionStateChange , status=" + status + ", newState="
                            + newState);
                    // Only a connected state updates the flag; disconnects and other states just
                    // pass through to dispatch.
                    switch (newState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            mConnected = true;
                            break;
                        default:
                            break;
                    }
                    dispatchConnectionStateChange(device, status, newState);
                }

                @Override
                public void onServiceAdded(int status, BluetoothGattService service) {
                    // A service added without a GattService entry in the map gets the no-op
                    // default callback.
                    getBluetoothGattServerCallback(service).onServiceAdded(status, service);
                }

                @Override
                public void onCharacteristicReadRequest(BluetoothDevice device, int requestId,
                        int offset, BluetoothGattCharacteristic characteristic) {
                    getBluetoothGattServerCallback(characteristic.getService()).onCharacteristicReadRequest(device, requestId, offset, characteristic);
                }

                @Override
                public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                        BluetoothGattCharacteristic characteristic, boolean preparedWrite,
                        boolean responseNeeded, int offset, byte[] value) {
                    getBluetoothGattServerCallback(characteristic.getService()).onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
                }

                @Override
                public void onDescriptorReadRequest(BluetoothDevice device, int requestId,
                        int offset, BluetoothGattDescriptor descriptor) {
                    // Descriptors carry no service directly, so the owning service is reached
                    // through the descriptor's characteristic.
                    getBluetoothGattServerCallback(descriptor.getCharacteristic().getService()).onDescriptorReadRequest(device, requestId, offset, descriptor);
                }

                @Override
                public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                        BluetoothGattDescriptor descriptor, boolean preparedWrite,
                        boolean responseNeeded, int offset, byte[] value) {
                    getBluetoothGattServerCallback(descriptor.getCharacteristic().getService()).onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
                }

                @Override
                public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
                    // An execute-write request names no characteristic, so every registered
                    // service receives it and has to decide for itself whether it applies.
                    Collection<GattService> gattServiceList = mGattServiceMap.values();
                    for (GattService gattService : gattServiceList) {
                        GattServiceCallback cb = gattService.getCallback();
                        cb.getBluetoothGattServerCallback().onExecuteWrite(device, requestId, execute);
                    }
                }
            };
    /**
     * Overrides nothing, so the base BluetoothGattServerCallback's empty methods silently absorb
     * events for services this manager does not know.
     */
    private BluetoothGattServerCallback mDefaultBluetoothGattServerCallback = new BluetoothGattServerCallback() {
    };
    /**
     * One GattService per service UUID; adding a second service with the same UUID replaces the
     * first in this map.
     */
    private final Map<UUID, GattService> mGattServiceMap = new HashMap<UUID, GattService>();

    public GattServerManager(Context context, BluetoothManager bluetoothManager) {
        mBluetoothManager = bluetoothManager;
        mContext = context;
        // The constructor only stores the manager and context; no server is opened until
        // openServer, which also overwrites both fields.
        USE_GATT_SERVER = GattAppInstance.instance().getGattSettings().getBoolean("gatt server", true);
        MyLog.d(TAG, "gatt server is " + (USE_GATT_SERVER?" running":"not running"));
    }

    public void openServer(Context context, BluetoothManager bluetoothManager)
            throws OpenGattServerExecption {
        if (USE_GATT_SERVER) {
            mBluetoothManager = bluetoothManager;
            mContext = context;
            // openGattServer returns null when the server cannot be opened, which is turned into
            // OpenGattServerExecption so callers cannot go on with a null server.
            mBluetoothGattServer = mBluetoothManager.openGattServer(mContext, mBluetoothGattServerCallbackProxy);
            if (mBluetoothGattServer == null) {
                throw new OpenGattServerExecption("openGattServer return null");
            }
    
        }
    }
    
    /**
     * Services are destroyed and the map emptied first, so any callbacks that fire while the
     * connections below are cancelled reach the no-op default and no GattService. Connections are
     * then cancelled, services cleared and the server closed, and the reference is nulled so
     * cancelAllConnections and disconnect turn into no-ops.
     */
    public void closeServer() {
        if (USE_GATT_SERVER) {
            Collection<GattService> gattServiceList = mGattServiceMap.values();
            for (GattService gattService : gattServiceList) {
                gattService.onDestory();
            }
            mGattServiceMap.clear();
            if(mBluetoothGattServer != null) {
                cancelAllConnections();
                mBluetoothGattServer.clearServices();
                mBluetoothGattServer.close();
            }
            mBluetoothGattServer = null;
        }
    }
    
    public void cancelAllConnections() {
        if (USE_GATT_SERVER && mBluetoothGattServer != null) {
            // Connected devices are taken from BluetoothManager for the GATT_SERVER profile, so
            // only links held by the server side are cancelled.
            List<BluetoothDevice> devices = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER);
            for (BluetoothDevice device : devices) {
                mBluetoothGattServer.cancelConnection(device);
            }
        }
    }
    
    public boolean isConnected() {
        // With the server disabled this always reports true, so callers that gate on it are never
        // blocked.
        return !USE_GATT_SERVER ? true : mConnected;
    }
    
    public void setConnected(boolean connnected) {
        if (USE_GATT_SERVER) {
            mConnected = connnected;
        }
    }
    
    public boolean connect(BluetoothDevice device, boolean autoConnect) {
        // When enabled, this needs a successful openServer, because the server reference is used
        // without a null check.
        return !USE_GATT_SERVER ? true : mBluetoothGattServer.connect(device, autoConnect);
    }
    
    public void disconnect(BluetoothDevice device) {
        if (USE_GATT_SERVER) {
            MyLog.d(TAG, "disconnect " + device.getAddress());
            if (mBluetoothGattServer != null) {
               mBluetoothGattServer.cancelConnection(device);
            }
        }
    }
    
    public void disconnect(String address) {
        if (USE_GATT_SERVER) {
            // getRemoteDevice requires a well-formed Bluetooth address and throws
            // IllegalArgumentException otherwise.
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            disconnect(device);
        }
    }
    
    public int getConnectionState(BluetoothDevice device) {
        // A disabled server reports STATE_CONNECTED for any device, matching isConnected.
        return !USE_GATT_SERVER ? BluetoothProfile.STATE_CONNECTED : mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT_SERVER);
    }
    
    public BluetoothGattServer getBluetoothGattServer() {
        return mBluetoothGattServer;
    }
    
    public void addService(GattService gattService) {
        if (USE_GATT_SERVER) {
            // The map entry is stored before addService so that the asynchronous onServiceAdded
            // callback finds this GattService when it looks up the UUID.
            mGattServiceMap.put(gattService.getService().getUuid(), gattService);
            mBluetoothGattServer.addService(gattService.getService());    
        }
    }
    
    /**
     * Public so connection changes can also be pushed from outside the platform callback; services
     * are told first and the broadcast goes out after all of them return.
     */
    public void dispatchConnectionStateChange(BluetoothDevice device, int status, int newState) {
        if (USE_GATT_SERVER) {
            Collection<GattService> gattServiceList = mGattServiceMap.values();
            for (GattService gattService : gattServiceList) {
                BluetoothGattServerCallback cb = gattService.getCallback()
                        .getBluetoothGattServerCallback();
                cb.onConnectionStateChange(device, status, newState);
            }
            broadcastConnectionState(device, status, newState);
        }
    }
    
    public void removeService(UUID serviceUuid) {
        if (USE_GATT_SERVER) {
            // Looks the service up on the server itself; an unknown UUID leaves everything
            // unchanged.
            BluetoothGattService service = mBluetoothGattServer.getService(serviceUuid);
            if (service != null) {
                mBluetoothGattServer.removeService(service);
            }
        }
    }
    
    private BluetoothGattServerCallback getBluetoothGattServerCallback(BluetoothGattService service) {
        GattService gattService = mGattServiceMap.get(service.getUuid());
        // Falls back to the default callback when no GattService is registered for the UUID, so
        // callers never get null.
        return (gattService != null) ? gattService.getCallback().getBluetoothGattServerCallback()
                : mDefaultBluetoothGattServerCallback;
    }
    
    private void broadcastConnectionState(BluetoothDevice device, int status, int newState) {
        // Carries the device address, the raw status and the new state, plus connection_type 1,
        // and is sent only through GattAppInstance's local broadcast proxy.
        Intent intent = new Intent("com.yf.gattlib.intent.action.CONNECTION_STATE_CHANGE");
        intent.putExtra("GattServer.extract.DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("GattServer.extract.DEVICE_STATUS", status);
        intent.putExtra("GattServer.extract.DEVICE_NEW_STATE", newState);
        intent.putExtra("connection_type", 1);
        GattAppInstance.instance().getBroadcastProxy().sendBroadcastLocal(intent);
    }
}
