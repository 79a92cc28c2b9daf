/*
 * Runs a single BLE GATT client connection and routes its events and writes. connect either reuses
 * the existing BluetoothGatt or closes it and creates a new one, depending on mUseNewGatt and
 * mLastGattStatus; initialize must run first so an adapter exists. The callback object moves
 * mConnectionState from connecting to connected, rebuilds the operator and service handlers,
 * starts service discovery and forwards GATT events to the dispatcher. If required services are
 * missing, it disconnects and flags the next connection to use a new GATT and refresh its cache.
 * Writes and streams go through the shared CharStreamSystem, which is bound to the operator
 * created on each connection.
 */
package com.yf.gattlib.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.ble.BleUtil;
import com.yf.gattlib.ble.BluetoothTrigger;
import com.yf.gattlib.client.servicehandler.DeviceInfoServiceHandler;
import com.yf.gattlib.client.servicehandler.GattClientDispatcher;
import com.yf.gattlib.client.servicehandler.RscsServiceHandler;
import com.yf.gattlib.client.servicehandler.RxServiceHandler;
import com.yf.gattlib.client.stream.ChaStreamBase;
import com.yf.gattlib.client.stream.CharStream;
import com.yf.gattlib.client.stream.CharStreamSystem;
import com.yf.gattlib.client.stream.StreamListener;
import com.yf.gattlib.config.RxUuid;
import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.utils.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Manage ble connection and do all ble client operations.
 */
public class GattClientManager {

    private static final String TAG = "GattClientManager";
    /**
     * Local connection states, tracked in mConnectionState separately from the BluetoothProfile
     * values that the callback receives as newState.
     */
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_DISCONNECTED = 0;
    /**
     * Set only when doConnect creates a new BluetoothGatt and cleared by close; decides whether a
     * reconnect may reuse the GATT and which device reconnectByNewStatus reports.
     */
    private String mBluetoothDeviceAddress;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private Context mContext;
    private int mConnectionState = STATE_DISCONNECTED;
    /**
     * When true, the next doConnect closes any existing GATT and creates a new one; set by
     * forceUseNewGatt or by missing services, cleared in doConnect.
     */
    private boolean mUseNewGatt = false;
    /**
     * When true, the next successful connection refreshes the GATT service cache before
     * discovering, instead of a plain discoverServices.
     */
    private boolean mServiceUuidNotFound = false;
    private boolean mIsDiscoveringServiceUuids = false;
    private boolean mServiceDiscovered = false;
    private GattClientOperator mGattClientOperator;
    private RxUuid mRxUuid;
    /**
     * Status of the most recent callback or check; any nonzero value makes useNewGatt() true, so
     * the next connect builds a fresh GATT.
     */
    private int mLastGattStatus;
    /**
     * Counts connect calls made while not connected; reset to zero once a connection is
     * established.
     */
    private int mStateConnectingCount;
    private BluetoothManager mBluetoothManager;

    /**
     * Receives every event for the BluetoothGatt created in doConnect and turns them into state
     * changes, broadcasts and dispatcher calls.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            MyLog.i(TAG + " mGattCallback");

            // Events from any device other than the application's current device are only logged:
            // no state change, broadcast or dispatch.
            if (!(GattAppInstance.instance().getGattInstance().isCurrentDevice(gatt.getDevice().getAddress()))) {
                MyLog.i(TAG + "onConnectionStateChange " + gatt.getDevice().getName() + ", status=" + status + ", newState=" + newState
                        + ", not current device");
            } else {

                MyLog.i(TAG + " Get address success! onConnectionStateChange , status=" + status + ", newState=" + newState
                        + "," + mConnectionState);
                // Recorded before any branch, so a failed status forces a new GATT on the next
                // connect even when nothing else reacts to it.
                mLastGattStatus = status;
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // STATE_CONNECTING is passed explicitly, so a connected event with a nonzero
                    // status always disconnects and returns without dispatching, whatever
                    // mConnectionState holds.
                    if (reconnectByNewStatus(status, STATE_CONNECTING)) {
                        return;
                    }
                    BluetoothTrigger.instance().stopTrigger();
                    // A connection that arrives when no connect is pending is torn down at once
                    // rather than adopted.
                    if (STATE_CONNECTING != mConnectionState) {
                        disconnect();
                        return;
                    }
                    mStateConnectingCount = 0;
                    mConnectionState = STATE_CONNECTED;
                    // Keeps the GATT object from doConnect and adopts the callback's only if none
                    // is held.
                    if (null == mBluetoothGatt) {
                        mBluetoothGatt = gatt;
                    }
                    // Handlers are rebuilt before discovery starts, so the dispatcher already
                    // holds them when onServicesDiscovered forwards each service.
                    createHandlers();
                    mServiceDiscovered = false;
                    // The last connection lacked required services, so the cached service table is
                    // refreshed before discovery to avoid getting the same stale list again.
                    if (mServiceUuidNotFound) {
                        MyLog.d(TAG, "refreshGattAndDiscoverServices");
                        BleUtil.refreshGattAndDiscoverServicesAsync(gatt);
                        mServiceUuidNotFound = false;
                    } else {
                        MyLog.d(TAG, "discoverServices");
                        mBluetoothGatt.discoverServices();
                    }
                    mIsDiscoveringServiceUuids = true;
                    broadcastUpdate("com.yf.gattlib.intent.action.GATT_CONNECTED");
                    broadcastConnectionState(gatt.getDevice(), status, newState);
                    MyLog.i(TAG, "Connected to GATT server.");
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Ends the dump log that connect opened for this connection.
                    MyLog.getDumper().dump("****** Disconnet to : [" + gatt.getDevice().getAddress() + "] ******\r\n\r\n");
                    MyLog.getDumper().close();
                    destroyHandlers();
                    mServiceDiscovered = false;
                    mConnectionState = STATE_DISCONNECTED;
                    MyLog.i(TAG, "Disconnected from GATT server.");
                    broadcastUpdate("com.yf.gattlib.intent.action.GATT_DISCONNECTED");
                    broadcastConnectionState(gatt.getDevice(), status, newState);
                }
                // Reached after the local state update for connected and disconnected events, and
                // directly for any other newState; the connected paths that return early skip it.
                mGattClientDispatcher.onConnectionStateChange(gatt, status,
                        newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            MyLog.d(TAG, "onServicesDiscovered " + gatt + ", status=" + status);
            // Cleared before the status check, so a failed discovery also ends the discovering
            // flag.
            mIsDiscoveringServiceUuids = false;
            if (reconnectByNewStatus(status)) {
                return;
            }
            // Each service is forwarded to the dispatcher while its UUID is collected for the
            // check that follows.
            List<UUID> uuids = new ArrayList<>();
            for (BluetoothGattService service : gatt.getServices()) {
                MyLog.i(TAG, "service uuid:" + service.getUuid());
                mGattClientDispatcher.onServicesDiscovered(gatt, service, status);
                uuids.add(service.getUuid());
            }
            // All four services must be present: the configured rx service, battery, device info
            // and current time. For example, if only rx and battery are found, both flags are set
            // and disconnect runs; the next connect then builds a new GATT and, once connected,
            // refreshes the cache before discovering.
            if (uuids.contains(mRxUuid.getRxServicUuid()) && uuids.contains(GattUuids.BATTERY_UUID)
                    && uuids.contains(GattUuids.DEVICE_INFO_UUID) && uuids.contains(GattUuids.CURRENT_TIME_UUID)
                    ) {
                broadcastDiscoveredService(gatt, mRxUuid.getRxServicUuid().toString());
                mUseNewGatt = false;
                mServiceUuidNotFound = false;
            } else {
                MyLog.d(TAG, "need more service + ");
                mUseNewGatt = true;
                mServiceUuidNotFound = true;
                disconnect();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            MyLog.d("charxx", System.currentTimeMillis() + ", " + characteristic.getUuid() + " read: " + MyLog.byteArrayToHex(characteristic.getValue()));
            MyLog.getDumper().dump(characteristic.getUuid() + " read: " + MyLog.byteArrayToHex(characteristic.getValue()));
            // Logged before the status check, so failed reads still appear in the dump.
            if (reconnectByNewStatus(status)) {
                return;
            }
            mGattClientDispatcher.onCharacteristicRead(gatt, characteristic,
                    status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            MyLog.d("charxx", System.currentTimeMillis() + ", " + characteristic.getUuid() + " changed: " + MyLog.byteArrayToHex(characteristic.getValue()));
            MyLog.getDumper().dump(characteristic.getUuid() + " changed: " + MyLog.byteArrayToHex(characteristic.getValue()));
            // Notifications carry no status, so they are forwarded without the reconnect check.
            mGattClientDispatcher.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            MyLog.getDumper().dump(characteristic.getUuid() + " write: " + MyLog.byteArrayToHex(characteristic.getValue()));
            if (reconnectByNewStatus(status)) {
                return;
            }
            mGattClientDispatcher.onCharacteristicWrite(gatt, characteristic,
                    status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            if (reconnectByNewStatus(status)) {
                return;
            }

            mGattClientDispatcher.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            if (reconnectByNewStatus(status)) {
                return;
            }

            mGattClientDispatcher.onDescriptorRead(gatt, descriptor, status);
        }
    };
    private GattClientDispatcher mGattClientDispatcher = new GattClientDispatcher();
    private CharStreamSystem mCharStreamSystem = new CharStreamSystem();

    /**
     * Marks services as discovered, so isServiceDecovered returns true until close or a
     * disconnected event resets it, then broadcasts the service UUID and device address.
     */
    public void broadcastDiscoveredService(BluetoothGatt gatt, String uuid) {
        mServiceDiscovered = true;
        final Intent intent = new Intent("com.yf.gattlib.intent.action.GATT_SERVICES_DISCOVERED");
        intent.putExtra("EXTRA_DATA_UUID", uuid);
        intent.putExtra("EXTRA_DEVICE_ADDRESS", gatt.getDevice().getAddress());
        GattAppInstance.instance().getBroadcastProxy().sendBroadcastLocal(intent);
    }

    /**
     * Reports a connection change with address, raw status and newState; connection_type is always
     * 0 here.
     */
    private void broadcastConnectionState(BluetoothDevice device, int status, int newState) {
        // update connection status

        final Intent intent = new Intent("com.yf.gattlib.intent.action.CONNECTION_STATE_CHANGE");
        intent.putExtra("GattServer.extract.DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("GattServer.extract.DEVICE_STATUS", status);
        intent.putExtra("GattServer.extract.DEVICE_NEW_STATE", newState);
        intent.putExtra("connection_type", 0);
        GattAppInstance.instance().getBroadcastProxy().sendBroadcastLocal(intent);
    }

    /**
     * Uses the current state, so a failing status only triggers a disconnect while connecting;
     * after that, failures are only recorded.
     */
    private boolean reconnectByNewStatus(int status) {
        return reconnectByNewStatus(status, mConnectionState);
    }

    /**
     * Returns true when it handled a failure, meaning a nonzero status while in connctionState
     * STATE_CONNECTING: it disconnects and broadcasts a DISCONNECTED state carrying the failing
     * status. In every case it stores the status for useNewGatt.
     */
    private boolean reconnectByNewStatus(int status, int connctionState) {
        boolean ret = true;
        mLastGattStatus = status;
        if (status != 0
                && STATE_CONNECTING == connctionState) {
            // The device is looked up before disconnect, because disconnect calls close, which
            // clears mBluetoothDeviceAddress.
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress);
            disconnect();
            broadcastConnectionState(device, status, BluetoothProfile.STATE_DISCONNECTED);
        } else {
            ret = false;
        }
        return ret;
    }

    public boolean isServiceDecovered() {
        return mServiceDiscovered;
    }

    private void broadcastUpdate(String action) {
        final Intent intent = new Intent(action);
        GattAppInstance.instance().getBroadcastProxy().sendBroadcastLocal(intent);
    }

    /**
     * Caches only the rx UUID configuration; initialize must still supply a Context, or doConnect
     * fails because the adapter is null.
     */
    public GattClientManager(GattAppInstance inst) {
        mRxUuid = inst.getConfig().getRxUuid();
        mLastGattStatus = 0;
    }

    /**
     * Returns false if the Bluetooth system service or adapter is unavailable; the manager is kept
     * across calls, while the adapter is fetched again on each call.
     */
    public boolean initialize(Context context) {
        mContext = context;
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                MyLog.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            MyLog.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Makes the next connect close any existing GATT and create a new one.
     */
    public void forceUseNewGatt() {
        mUseNewGatt = true;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The
     * connection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connect(final String address) {
        // The dump log opened here is closed when the disconnected callback arrives.
        MyLog.getDumper().open();
        MyLog.getDumper().dump("******New connection to : [" + address + "] ******");
        // Every third connect that never reaches connected forces a new GATT. The count goes 0→1,
        // then 1→2, and the third call sees 2, sets mLastGattStatus to 257 (nonzero, so
        // useNewGatt() is true) and resets the count.
        if (mConnectionState == STATE_CONNECTING || mConnectionState == STATE_DISCONNECTED) {
            // after repeated connect attempts, force a new BluetoothGatt
            if (mStateConnectingCount >= 2) {
                mLastGattStatus = 257;
                mStateConnectingCount = 0;
            } else {
                mStateConnectingCount++;
            }
        }
        // Must be set before doConnect, because the callbacks compare against STATE_CONNECTING; it
        // is reverted if the attempt cannot start.
        mConnectionState = STATE_CONNECTING;
        boolean ret = doConnect(address);
        if (!ret) {
            mConnectionState = STATE_DISCONNECTED;
        }
        return ret;
    }

    /**
     * A new GATT is needed when it is forced or when the last recorded status was nonzero.
     */
    private boolean useNewGatt() {
        return mUseNewGatt || mLastGattStatus != 0;
    }

    private boolean doConnect(String address) {
        boolean ret = false;
        MyLog.i(TAG + " doConnect");
        // START_CONNECT is broadcast even if the checks below then reject the attempt.
        broadcastUpdate("com.yf.gattlib.intent.action.START_CONNECT");
        if (mBluetoothAdapter == null || address == null) {
            MyLog.w(TAG,
                    "connect: BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        final BluetoothDevice device = mBluetoothAdapter
                .getRemoteDevice(address);
        if (device == null) {
            MyLog.w(TAG, "Device not found.  Unable to connect.");
        } else {

            boolean isSameDevice = mBluetoothDeviceAddress != null
                    && address.equals(mBluetoothDeviceAddress);

            boolean isNeedUnpair = false;

            if (isSameDevice && isNeedUnpair) {
                BleUtil.unpair(device);
            }

            // Reuse needs the same address, an existing GATT and no reason for a new one; if
            // gatt.connect() returns false, the code falls through and creates a new connection.
            if (!useNewGatt() && isSameDevice && mBluetoothGatt != null) {
                MyLog.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                if (mBluetoothGatt.connect()) {
                    mConnectionState = STATE_CONNECTING;
                    return true;
                }
            }

            // The old GATT is closed before a new one is created, so only one GATT is held at a
            // time.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }

            // Both reasons for a new GATT are cleared because the GATT created next meets them.
            mUseNewGatt = false;
            mLastGattStatus = 0;

            // create a new connection, connecting directly (autoConnect false)
            mBluetoothGatt = device.connectGatt(mContext, false,
                    mGattCallback);
            MyLog.d(TAG, "Trying to create a new connection.");
            // The address is recorded only on this path, so the reuse test above compares against
            // the device of the last GATT created here.
            mBluetoothDeviceAddress = address;
            mConnectionState = STATE_CONNECTING;
            ret = true;
        }

        return ret;
    }

    /**
     * Rebuilds per-connection objects: it closes the old operator, binds a new one to
     * mBluetoothGatt, clears the dispatcher, points the stream system at the new operator, then
     * registers the three service handlers, which all share that operator and stream system.
     */
    private void createHandlers() {
        MyLog.d(TAG, "createHandlers");
        if (mGattClientOperator != null) {
            mGattClientOperator.close();
        }

        mGattClientOperator = new GattClientOperator(mBluetoothGatt);
        mGattClientOperator.open();

        mGattClientDispatcher.cleanHanders();

        mCharStreamSystem.setOperator(mGattClientOperator);

        // add special service handler
        mGattClientDispatcher
                .addGattClientServiceHandler(new DeviceInfoServiceHandler(
                        mGattClientOperator, mCharStreamSystem));

        mGattClientDispatcher
                .addGattClientServiceHandler(new RxServiceHandler(this,
                        mGattClientOperator, mCharStreamSystem, mRxUuid));

        mGattClientDispatcher.addGattClientServiceHandler(new RscsServiceHandler(mGattClientOperator, mCharStreamSystem));
    }

    /**
     * Closes the operator and clears the dispatcher's handlers but keeps the operator reference;
     * createHandlers closes that reference again before replacing it.
     */
    private void destroyHandlers() {
        MyLog.d(TAG, "destroyHandlers");
        if (mGattClientOperator != null) {
            mGattClientOperator.close();
        }

        // clean other tmp data in dispatcher
        mGattClientDispatcher.cleanHanders();

    }

    public String getAddress() {
        return mBluetoothDeviceAddress;
    }

    /**
     * Disconnects an existing connection or cancels a pending connection,
     * then closes the GATT client and broadcasts the disconnection.
     */
    public void disconnect() {
        // With no adapter or GATT there is nothing to release, and no GATT_DISCONNECTED broadcast
        // is sent.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            MyLog.w(TAG,
                    "disconnect: BluetoothAdapter not initialized");
            return;
        }

        MyLog.d(TAG, "disconnect " + mBluetoothGatt.getDevice().getAddress());
        // Handlers are torn down, a disconnect is requested, and then close releases the GATT at
        // once, without waiting for the disconnected callback; GATT_DISCONNECTED is therefore
        // broadcast here directly.
        destroyHandlers();
        mBluetoothGatt.disconnect();

        close();
        broadcastUpdate("com.yf.gattlib.intent.action.GATT_DISCONNECTED");
    }

    /**
     * After using a given BLE device, the app must call this method to ensure
     * resources are released properly.
     */
    public void close() {
        // Repeated calls are harmless: only a call that finds a GATT closes streams, clears
        // handlers and forgets the address.
        mServiceDiscovered = false;
        if (mBluetoothGatt != null) {
            MyLog.w(TAG, "mBluetoothGatt closed");
            mCharStreamSystem.close();
            mGattClientDispatcher.cleanHanders();
            mBluetoothDeviceAddress = null;
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Each call opens a new stream over the shared CharStreamSystem; the caller is responsible for
     * closing it.
     */
    public CharStream openCharStream(java.util.UUID serviceUUID,
                                     java.util.UUID charUUID, StreamListener readListener) {
        CharStream stream = new ChaStreamBase(mCharStreamSystem);
        stream.open(serviceUUID, charUUID, readListener);
        return stream;
    }

    // low level api
    public void write(UUID serviceUUID, UUID charUUID, byte[] value)
            throws GattCharNotWrittenException {
        // A temporary stream is opened for one write and closed in finally, whether the write
        // succeeds or throws; the exception reaches the caller unchanged.
        CharStream stream = this.openCharStream(serviceUUID, charUUID, null);
        try {
            stream.write(value);
        } catch (GattCharNotWrittenException e) {
            throw e;
        } finally {
            stream.close();
        }
    }

    public void write(UUID serviceUUID, UUID charUUID, byte[] value, int perLen,
                      int interval) throws GattCharNotWrittenException {
        // Same pattern as the single write, with perLen and interval passed unchanged to the
        // stream.
        CharStream stream = this.openCharStream(serviceUUID, charUUID, null);
        try {
            stream.write(value, perLen, interval);
        } catch (GattCharNotWrittenException e) {
            throw e;
        } finally {
            stream.close();
        }
    }

    /**
     * Writes to the rx characteristic of the configured rx service.
     */
    public void writeRx(byte[] value) throws GattCharNotWrittenException {
        this.write(mRxUuid.getRxServicUuid(), mRxUuid.getRxCharUuid(), value);
    }

    public void writeRx(byte[] value, int perLen, int interval)
            throws GattCharNotWrittenException {
        this.write(mRxUuid.getRxServicUuid(), mRxUuid.getRxCharUuid(), value,
                perLen, interval);
    }

    /**
     * Returns an open stream on the rx characteristic with no read listener; the caller must close
     * it.
     */
    public CharStream openRxStream() {
        return this.openCharStream(mRxUuid.getRxServicUuid(),
                mRxUuid.getRxCharUuid(), null);
    }

}
