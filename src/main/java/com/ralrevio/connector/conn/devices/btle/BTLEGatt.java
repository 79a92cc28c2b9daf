package com.ralrevio.connector.conn.devices.btle;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionError;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic.Type;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.txmac.TXMAC_Packet;
import com.ralrevio.connector.util.log.GoogleAnalytics;
import com.ralrevio.connector.util.threading.Poller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The BTLEGatt is used to implement a BLE device, particularly the
 * {@link BTLECharacteristic}s available for the BLE device. It provides methods to control access to the
 * characteristics; an exclusive access mechanism is provided for clients.
 */
public class BTLEGatt {

    private static final List<Type> indicateTypes = Arrays.asList(
            Type.CYC_POWER_METER_WAHOO_CONTROL_POINT,
            Type.CYC_POWER_METER_CONTROL_POINT);

    public interface Observer {

        /**
         * Called when a connection with the device is established and ready to run.
         */
        void onDeviceConnected();

        /**
         * Called when a connection is being established.
         */
        void onDeviceConnecting();

        /**
         * Called when the connection to the device is terminated.
         */
        void onDeviceDisconnected();

        /**
         * Called when the device is starting to disconnect
         */
        void onDeviceDisconnecting();

        /**
         * Called when the device reports an error.
         *
         * @param error the error occurred
         */
        void onDeviceError(SensorConnectionError error);

        /**
         * Called when services have been discovered on the remote device and characteristics are ready
         *
         * @param characteristics characteristics supported by the device
         */
        void onDeviceServicesDiscovered(Map<Type, BTLECharacteristic> characteristics);

        /**
         * Called when a rssi is read from the remote device
         *
         * @param rssi the rssi read
         */
        void onReadRemoteRssi(int rssi);

        /**
         * Called when a {@link Packet} is received from the device, either as a result
         * of a read or of a notification/indication
         * - onCharacteristicRead if it is a read
         * - onCharacteristicChanged it is a notification/indication
         *
         * @param packet the received packet
         */
        void onPacketReceived(Packet packet);

        /**
         * Called when a characteristic has finished writing
         *
         * @param command the completed {@link BTLECommand.CommandType#WRITE} command
         * @param ok      whether the write was successful
         */
        void onCharacteristicWriteComplete(final BTLEWriteCommand command, final boolean ok);

    }

    private final Logger logger;
    private final Observer observer;

    private final BTLEGattCommandQueue commandQueue;
    private final BTLEGattSM stateMachine;

    public BTLEGatt(Context context, BTLEConnectionParams params, Observer observer) {
        this.logger = new Logger("BTLEGatt-" + params.getName());

        this.observer = observer;

        this.stateMachine = new BTLEGattSM(context, params, gattSmObserver);
        this.commandQueue = new BTLEGattCommandQueue(queueCallback);


        this.deviceAddress = params.getBluetoothDevice().getAddress();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(bondStateReceiver, filter);
    }

    /**
     * Called to register each characteristic when they are discovered by the GATT
     *
     * @param gattServices the discovered services
     */
    private void registerCharacteristics(List<BTLEService> gattServices) {
        commandQueue.enable();

        characteristicsByType.clear();

        for (BTLEService gattService : gattServices) {
            for (BTLECharacteristic characteristic : gattService.getCharacteristics()) {
                final Type type = characteristic.getType();

                if (characteristicsByType.containsKey(type)) {
                    logger.e("onServicesDiscovered duplicate characteristic found", characteristic);
                }

                characteristicsByType.put(type, characteristic);

                characteristic.logInfo();

                if (indicateTypes.contains(type)) {
                    queueSetIndicate(characteristic, true);
                } else if (getNotifiableTypes().contains(type)) {
                    queueSetNotification(characteristic, true);
                }
            }
        }

        executeCurrentCommandAndCheckNext();

        observer.onDeviceServicesDiscovered(characteristicsByType);
    }

    private void notifyDeviceConnected() {
        commandQueue.enable();

        observer.onDeviceConnected();
    }

    private final BTLEGattSM.Observer gattSmObserver = new BTLEGattSM.Observer() {

        @Override
        public void onDeviceConnecting() {
            logger.d("<< onDeviceConnecting");

            commandQueue.disable();

            observer.onDeviceConnecting();

            setTestBroadcastListener(false);
        }

        @Override
        public void onDeviceConnected() {
            logger.d("<< onDeviceConnected");
            setTestBroadcastListener(true);

            if (!ancsSupported) {
                notifyDeviceConnected();
            }

        }

        @Override
        public void onDeviceDisconnecting() {
            logger.d("<< onDeviceDisconnecting");

            commandQueue.disable();

            observer.onDeviceDisconnecting();

            setTestBroadcastListener(false);
        }

        @Override
        public void onDeviceDisconnected() {
            logger.d("<< onDeviceDisconnected");

            pairingPoller.stop();

            commandQueue.disable();

            observer.onDeviceDisconnected();

            setTestBroadcastListener(false);
        }

        @Override
        public void onDeviceError(SensorConnectionError error) {
            logger.w("<< onDeviceError", error);

            observer.onDeviceError(error);
        }

        @Override
        public void onServicesDiscovered(List<BTLEService> gattServices, boolean ok) {
            logger.de(ok, "<< onServicesDiscovered", (ok ? "SUCCESS" : "FAILED"), gattServices.size());

            for (BTLEService gattService : gattServices) {
                for (BTLECharacteristic characteristic : gattService.getCharacteristics()) {
                    Type type = characteristic.getType();
                    if (type == Type.ECHOFIT_CONTROL_POINT) {
                        ancsSupported = true;
                        logger.e("Set ANCS true");
                    }
                }
            }

            if (ancsSupported) {
                discoveredServices = gattServices;
                pairingPoller.start();
            } else {
                logger.e("No ANCS");
                registerCharacteristics(gattServices);
            }


        }

        @Override
        public void onCharacteristicChanged(BTLECharacteristic characteristic) {
            final Packet packet = Packet.create(characteristic);

            if (packet != null) {
                if (!packetIsTestBlocked(packet)) {
                    logger.v("Packet.create", characteristic.getType(), packet, characteristic.getValueHumanReadable());
                    observer.onPacketReceived(packet);
                } else {
                    logger.w("Packet.create BLOCKED", characteristic.getType(), packet, characteristic.getValueHumanReadable());
                }

            } else {
                logger.e("Packet.create FAILED", characteristic.getType());
            }
        }

        @Override
        public void onCharacteristicRead(BTLECharacteristic characteristic, boolean ok) {
            commandQueue.markCharacteristicCompleted(characteristic, BTLECommand.CommandType.READ);

            if (ok) {
                final Packet packet = Packet.create(characteristic);

                if (packet != null) {
                    if (!packetIsTestBlocked(packet)) {
                        logger.v("Packet.create", characteristic.getType(), packet, characteristic.getValueHumanReadable());
                        observer.onPacketReceived(packet);
                    } else {
                        logger.w("Packet.create BLOCKED", characteristic.getType(), packet, characteristic.getValueHumanReadable());
                    }

                } else {
                    logger.e("Packet.create FAILED", characteristic.getType());
                }
            }
        }

        @Override
        public void onDescriptorRead(BTLEDescriptor descriptor, boolean ok) {
            logger.de(ok, "<< onDescriptorRead", (ok ? "SUCCESS" : "FAILED"), descriptor);

            commandQueue.markDescriptorCompleted(descriptor);
        }

        @Override
        public void onCharacteristicWrite(BTLECharacteristic characteristic, boolean ok) {
            final BTLECommand cmd = commandQueue.markCharacteristicCompleted(characteristic, BTLECommand.CommandType.WRITE);

            if (cmd != null && cmd.getCommandType() == BTLECommand.CommandType.WRITE)
                observer.onCharacteristicWriteComplete((BTLEWriteCommand) cmd, ok);
        }

        @Override
        public void onDescriptorWrite(BTLEDescriptor descriptor, boolean ok) {
            logger.de(ok, "<< onDescriptorWrite", (ok ? "SUCCESS" : "FAILED"), descriptor);

            commandQueue.markDescriptorCompleted(descriptor);
        }

        @Override
        public void onReadRemoteRssi(int rssi) {
            logger.d("<< onReadRemoteRssi", rssi);
            observer.onReadRemoteRssi(rssi);
        }

        @Override
        public void onConnectedPoll(long connectedTimeSec) {
            if (connectedTimeSec == 5)
            {
                logger.v("onConnectedPoll", connectedTimeSec, "queue auto read commands");

                for (BTLECharacteristic characteristic : characteristicsByType.values()) {
                    if (characteristic.isReadable()) {
                        queueCommand(characteristic.createRead());
                    }
                }

                executeCurrentCommandAndCheckNext();
            }

            if (connectedTimeSec % READ_RSSI_PERIOD_SEC == 1) {
                stateMachine.readRemoteRssi();
            }
        }

    };

    /**
     * Disconnects the remote BLE device
     */
    public void disconnect() {
        logger.d("disconnect");

        pairingPoller.stop();

        commandQueue.disable();

        stateMachine.disconnect();

        setTestBroadcastListener(false);

        try {
            getContext().unregisterReceiver(bondStateReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Executes the current pending command of the command queue if available.
     */
    public void executeCurrentCommandAndCheckNext() {
        commandQueue.updatePoll();
    }

    public void SetFWUpTrue() {
        BTLEGattCommandQueue.forceNoAck = true;
    }

    public void SetFWUpFalse() {
        BTLEGattCommandQueue.forceNoAck = false;
    }

    /**
     * Returns {@code true} if the {@code type} is found in the command queue
     *
     * @param type the packet type to look for
     * @return true if the command exists in the queue, false otherwise
     */
    public boolean existsInQueue(Packet.Type type) {
        return commandQueue.isWriteQueued(type);
    }

    /**
     * Returns the remote bluetooth device
     *
     * @return BluetoothDevice
     */
    public BluetoothDevice getBluetoothDevice() {
        return stateMachine.getBluetoothDevice();
    }

    /**
     * Returns the context associated with this connection
     *
     * @return Context
     */
    public Context getContext() {
        return stateMachine.getContext();
    }

    /**
     * Returns the state of the connection
     *
     * @return State
     */
    public BTLEGattSM.State getState() {
        return stateMachine.getState();
    }

    /**
     * Disables the command queue and interrupts the state machine.
     *
     * @param isDiscoveringServices passed on to the state machine
     */
    public void interupt(boolean isDiscoveringServices) {
        logger.i("interupt cleanDiscovery=", isDiscoveringServices);

        commandQueue.disable();

        stateMachine.interrupt(isDiscoveringServices);
    }

    /**
     * Returns whether the state machine reports a connection
     *
     * @return boolean indicating whether the device is connected.
     */
    public boolean isConnected() {
        return stateMachine.isConnected();
    }

    public BTLEQueueResult queueCommand(final BTLECommand command) {
        return commandQueue.queueCommand(command);
    }

    /**
     * Enables/disables notifications for the characteristic of the remote BLE device.
     *
     * @param characteristic the characteristic to change
     * @param enable         if true, enables notification for the characteristic, disables otherwise
     * @return always {@code true}
     */
    public boolean queueSetNotification(final BTLECharacteristic characteristic, final boolean enable) {
        synchronized (exclusiveState) {
            if (!enable && !exclusiveState.enabledTypes.contains(characteristic.getType())) {
                logger.i("queueSetNotification already disabled", characteristic);
                return true;
            }

        }

        final BTLECommand cmd = characteristic.createSetNotification(enable);

        if (cmd != null) {
            logger.v("queueSetNotification", characteristic, enable);
            commandQueue.queueCommand(cmd);

            synchronized (exclusiveState) {
                if (enable)
                    exclusiveState.enabledTypes.add(characteristic.getType());
                else
                    exclusiveState.enabledTypes.remove(characteristic.getType());
            }
        } else {
            logger.e("queueSetNotification createSetNotification FAILED", characteristic);
        }

        // queue an initial read
        if (enable && characteristic.supportsRead()) {
            queueCommand(characteristic.createRead());
        }

        executeCurrentCommandAndCheckNext();
        return true;
    }

    /**
     * Disables notifications/indications for all characteristics except the list of {@code Type}s that are passed in. The
     * calling client must call {@code releaseExclusiveMode} to re-enable notifications/indications.
     *
     * @param clientUuid a string to identify the client
     * @param types      list of {@link BTLECharacteristic.Type}s to enable. All others will be disabled.
     * @return TRUE, if a valid exlusive mode request. This indicates that the lock succeeded, otherwise it failed and returns FALSE.
     * See {@link #releaseExclusiveMode} to release the lock.
     */
    public boolean requestExclusiveMode(final String clientUuid, final Type... types) {
        synchronized (exclusiveState) {
            if (exclusiveState.exclusiveClient != null) {
                if (exclusiveState.exclusiveClient.equals(clientUuid)) {
                    logger.w("requestExclusiveMode", clientUuid, "already exclusive");
                    return true;
                } else {
                    logger.e("requestExclusiveMode cannot enter", clientUuid, "busy with", exclusiveState.exclusiveClient);
                    return false;
                }
            }

            logger.i("requestExclusiveMode", clientUuid);

            exclusiveState.exclusiveClient = clientUuid;
        }

        final List<Type> withoutNotifications = Arrays.asList(types);

        for (BTLECharacteristic characteristic : characteristicsByType.values()) {
            if (!withoutNotifications.contains(characteristic.getType()) && characteristic.supportsNotification()) {
                logger.v("requestExclusiveMode", characteristic, "DISABLE");
                queueSetNotification(characteristic, false);
            }
        }

        for (BTLECharacteristic characteristic : characteristicsByType.values()) {
            if (withoutNotifications.contains(characteristic.getType())) {
                if (characteristic.supportsNotification()) {
                    logger.v("requestExclusiveMode", characteristic, "ENABLE");
                    queueSetNotification(characteristic, true);
                } else {
                    logger.e("requestExclusiveMode characteristic dosn't support notification", characteristic);
                }
            }
        }

        return true;
    }

    /**
     * Restores the default notifications/indications of all characteristics.
     *
     * @param clientUuid a string to identify the client
     * @return TRUE, if a valid exclusive mode release request. This indicates that the lock was released, FALSE indicates that the lock
     * failed to be released.
     */
    public boolean releaseExclusiveMode(final String clientUuid) {
        synchronized (exclusiveState) {
            if (exclusiveState.exclusiveClient == null || !exclusiveState.exclusiveClient.equals(clientUuid)) {
                GoogleAnalytics.error(getContext(),
                        "BTLEGatt", "releaseExclusiveMode", "Invalid client: existing", exclusiveState.exclusiveClient,
                        ", requesting", clientUuid);
                return false;
            }

            logger.i("releaseExclusiveMode", clientUuid);

            exclusiveState.exclusiveClient = null;
        }


        for (BTLECharacteristic characteristic : characteristicsByType.values()) {
            if (!getNotifiableTypes().contains(characteristic.getType()) && characteristic.supportsNotification()) {
                logger.v("releaseExclusiveMode", characteristic, "DISABLE");
                queueSetNotification(characteristic, false);
            }
        }

        for (BTLECharacteristic characteristic : characteristicsByType.values()) {
            if (getNotifiableTypes().contains(characteristic.getType())) {
                if (characteristic.supportsNotification()) {
                    logger.v("releaseExclusiveMode", characteristic, "ENABLE");
                    queueSetNotification(characteristic, true);
                } else {
                    logger.e("releaseExclusiveMode characteristic dosn't support notification", characteristic);
                }

            }
        }

        return true;
    }

    /**
     * Checks whether the simple name of a packet class is contained in the {@link #blockedPacketNames}
     */
    protected boolean packetIsTestBlocked(Packet packet) {
        if (blockedPacketNames != null) {
            final String simpleName = packet.getClass().getSimpleName();
            return blockedPacketNames.contains(simpleName);
        }

        return false;
    }

    BTLEConnectionParams getConnectionParams() {
        return stateMachine.getConnectionParams();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE
    /////////////////////////////////////////////////////////////////////////////////////////////////

    // Data Members ////////////////////////////////////////////////////////////////////////////////

    private List<BTLEService> discoveredServices = null;
    private boolean ancsSupported = false;

    private final Poller pairingPoller = new Poller(1000) {

        @Override
        protected void onPoll() {
            if (!bonded)
                logger.e("No Pair processdure");
            else {
                return;
            }

            registerCharacteristics(discoveredServices);
            notifyDeviceConnected();
            pairingPoller.stop();

        }

    };

    private final BTLEGattCommandQueue.GattProvider queueCallback = new BTLEGattCommandQueue.GattProvider() {
        @Override
        public BluetoothGatt getGatt() {
            return BTLEGatt.this.getGatt();
        }

        @Override
        public void onError(SensorConnectionError error) {
            logger.d("onDeviceError", error);
            observer.onDeviceError(error);
        }
    };


    protected static final long READ_RSSI_PERIOD_SEC = 20;

    private final Map<Type, BTLECharacteristic> characteristicsByType = new HashMap<>();

    private final ExclusiveModeState exclusiveState = new ExclusiveModeState();

    private class ExclusiveModeState {
        String exclusiveClient = null;
        final Set<Type> enabledTypes = new HashSet<>();
    }

    private List<BTLECharacteristic.Type> notifiableTypes = null;

    final private String deviceAddress;
    private boolean bonded = false;

    private Set<String> blockedPacketNames = new HashSet<>();


    // Methods /////////////////////////////////////////////////////////////////////////////////////

    /**
     * Enables indication for this characteristic and queues the set command.
     *
     * @param characteristic the characteristic to change
     * @param enable         whether indication should be enabled for the characteristic
     * @return true if the set commands were created, false otherwise
     */
    private boolean queueSetIndicate(BTLECharacteristic characteristic, boolean enable) {
        logger.v("queueSetIndicate", characteristic, enable);

        final BluetoothGatt gatt = getGatt();

        if (gatt == null) {
            logger.e("queueSetIndicate BluetoothGatt is null");
            return false;
        }

        if (!gatt.setCharacteristicNotification(characteristic.getRawCharacteristic(), true)) {
            logger.e("queueSetIndicate setCharacteristicNotification FAILED");
            return false;
        }

        final BTLECommand cmd = characteristic.createSetIndicate(enable);

        if (cmd != null) {
            commandQueue.queueCommand(cmd);

            synchronized (exclusiveState) {
                if (enable)
                    exclusiveState.enabledTypes.add(characteristic.getType());
                else
                    exclusiveState.enabledTypes.remove(characteristic.getType());
            }
        } else {
            logger.e("queueSetIndicate createSetIndicate FAILED", characteristic);
        }

        // queue an initial read
        if (enable && characteristic.supportsRead()) {
            queueCommand(characteristic.createRead());
        }

        executeCurrentCommandAndCheckNext();
        return true;
    }

    /**
     * Gets the internally managed {@link BluetoothGatt} through the state machine
     *
     * @return BluetoothGatt
     */
    private BluetoothGatt getGatt() {
        return stateMachine.getGatt();
    }

    /**
     * Returns a list of the {@link BTLECharacteristic.Type}s that require notification to be enabled.
     *
     * @return List of {@link BTLECharacteristic.Type}
     */
    private final List<BTLECharacteristic.Type> getNotifiableTypes() {
        if (notifiableTypes == null) {
            notifiableTypes = new ArrayList<>();
            notifiableTypes.addAll(Arrays.asList(
                    Type.DATA_TRANSFER_CONTROL_POINT,
                    Type.FIRMWARE_CONTROL_POINT,
                    Type.NORDIC_DFU_CONTROL_POINT,
                    Type.NORDIC_DFU_PACKET,
                    Type.HEARTRATE_MEASUREMENT,
                    Type.DISPLAY_CONTROL_POINT,
                    Type.CYC_POWER_METER_MEASUREMENT,
                    Type.CYC_POWER_METER_MEASUREMENT_DEPRECATED,
                    Type.CYC_SPEED_CADENCE_MEASUREMENT,
                    Type.TICKRX_MOTION_ANALYSIS_CUMULATIVE,
                    Type.TICKRX_CONTROL_POINT,
                    Type.RUN_SPEED_CADENCE_MEASUREMENT,
                    Type.MOTION_ANALYSIS_MEASUREMENT,
                    Type.DISPLAY_WAHOO_ENVIRONMENTAL,
                    Type.ECHOFIT_CONTROL_POINT));

            final boolean preSdk18 = Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2;

            if (preSdk18) {
                logger.w("getNotifChars removing FIRMWARE_CONTROL_POINT for preSdk18");
                notifiableTypes.remove(Type.FIRMWARE_CONTROL_POINT);
            }

            final ProductType productType = getConnectionParams().getProductType();

            if (productType == ProductType.TIMEX_M054) {
                logger.i("getNotifChars adding WAHOO_CONNECTION_CONTROL_POINT for TIMEX_M054");
                notifiableTypes.add(Type.WAHOO_CONNECTION_CONTROL_POINT);
            }
        }
        return notifiableTypes;
    }

    /**
     * Registers or unregisters the receiver for test packets
     *
     * @param enable true to register, false to unregister
     */
    private void setTestBroadcastListener(boolean enable) {
        logger.d("connectTestBroadcastListener", enable);

        if (enable) {
            IntentFilter filter = TestPacketMaker.createFilter();
            getContext().registerReceiver(testPacketReceiver, filter);
        } else {
            try {
                getContext().unregisterReceiver(testPacketReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    private final BroadcastReceiver testPacketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            String btAddr = intent.getStringExtra("btAddress");

            logger.i("onReceive", intentAction, btAddr);

            final BluetoothGatt gatt = getGatt();

            if (gatt != null && gatt.getDevice().getAddress().equals(btAddr)) {
                Packet testPacket = TestPacketMaker.createPacketFromIntent(intent);
                if (testPacket != null) {
                    blockedPacketNames.add(testPacket.getClass().getSimpleName());

                    if (testPacket instanceof TXMAC_Packet) {
                        blockedPacketNames.add("MAM_Packet");
                    }

                    observer.onPacketReceived(testPacket);
                }
            }
        }
    };

    private final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (device.getAddress().equals(deviceAddress)) {
                    logger.e("pairing state = " + state);
                    if (state == BluetoothDevice.BOND_BONDING) {
                        bonded = true;
                    } else {
                        bonded = false;
                    }
                }
            }
        }
    };

}
