/*
 * Wraps one GenericDevice built from ConnectionParams and relays its callbacks to two audiences:
 * any number of Listener objects, added or removed at any time, and a single Observer fixed at
 * construction. State callbacks from the device pass through a change check, so listeners and the
 * observer hear a state only when it differs from the last one recorded. Errors and capability
 * events are forwarded without that check. Queries such as name, signal strength, capabilities and
 * connection state are delegated to the device or its connection params.
 */
package com.ralrevio.connector.conn.connections;

import android.content.Context;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionError;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.connections.params.CapabilityStore;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.GenericDevice;
import com.ralrevio.connector.conn.devices.GenericDeviceFactory;
import com.ralrevio.connector.util.log.GoogleAnalytics;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

public final class SensorConnection {

    public interface Listener {

        void onNewCapabilityDetected(SensorConnection sensorConnection, CapabilityType capabilityType);

        void onSensorConnectionStateChanged(SensorConnection sensorConnection, SensorConnectionState newState);

        void onSensorConnectionError(SensorConnection sensorConnection, SensorConnectionError error);
    }

    public interface Observer {
        void onDeviceConnecting(SensorConnection sensorConnection);

        void onDeviceConnected(SensorConnection sensorConnection);

        void onDeviceDisconnecting(SensorConnection sensorConnection);

        void onDeviceDisconnectRequested(SensorConnection sensorConnection);

        void onDeviceDisconnected(SensorConnection sensorConnection);

        void onFirmwareUpdateRequired(SensorConnection sensorConnection, String currentVersion, String recommendedVersion);
    }

    /**
     * Used only to suppress repeated state callbacks; getConnectionState reads the device, not
     * this holder. It starts at DISCONNECTED, so an initial onDeviceDisconnected callback changes
     * nothing and notifies no one.
     */
    private static class ConnectionStateHolder {
        SensorConnectionState state = SensorConnectionState.DISCONNECTED;
    }

    private final Logger logger;

    private final GenericDevice device;
    private final Context context;
    private final Observer connectionObserver;

    private final ConnectionStateHolder stateHolder = new ConnectionStateHolder();
    /**
     * Copy-on-write set: each loop walks a snapshot, so a listener may add or remove listeners
     * during a callback without a ConcurrentModificationException, and adding the same listener
     * twice keeps one entry.
     */
    private final CopyOnWriteArraySet<SensorConnection.Listener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Field initializers run before the constructor body, so this observer exists when it is
     * handed to GenericDeviceFactory.create. Each state callback records the new state first, then
     * tells every listener, then the Observer.
     */
    private final GenericDevice.Observer deviceObserver = new GenericDevice.Observer() {

        @Override
        public void onDeviceConnecting(GenericDevice device) {
            logger.d("<< onDeviceConnecting");

            // Example: two CONNECTING callbacks in a row notify once, because the second finds the
            // state already CONNECTING and updateConnectionState returns false.
            if (updateConnectionState(SensorConnectionState.CONNECTING)) {
                for (Listener listener : listeners) {
                    listener.onSensorConnectionStateChanged(SensorConnection.this, SensorConnectionState.CONNECTING);
                }

                connectionObserver.onDeviceConnecting(SensorConnection.this);
            }
        }

        @Override
        public void onDeviceConnected(GenericDevice device) {
            logger.d("<< onDeviceConnected");

            if (updateConnectionState(SensorConnectionState.CONNECTED)) {
                for (Listener listener : listeners) {
                    listener.onSensorConnectionStateChanged(SensorConnection.this, SensorConnectionState.CONNECTED);
                }

                connectionObserver.onDeviceConnected(SensorConnection.this);
            }
        }

        @Override
        public void onDeviceDisconnecting(GenericDevice device) {
            logger.d("<< onDeviceDisconnecting");

            if (updateConnectionState(SensorConnectionState.DISCONNECTING)) {
                for (Listener listener : listeners) {
                    listener.onSensorConnectionStateChanged(SensorConnection.this, SensorConnectionState.DISCONNECTING);
                }

                connectionObserver.onDeviceDisconnecting(SensorConnection.this);
            }
        }

        @Override
        public void onDeviceDisconnected(GenericDevice device) {
            logger.d("<< onDeviceDisconnected");

            if (updateConnectionState(SensorConnectionState.DISCONNECTED)) {
                for (Listener listener : listeners) {
                    listener.onSensorConnectionStateChanged(SensorConnection.this, SensorConnectionState.DISCONNECTED);
                }

                connectionObserver.onDeviceDisconnected(SensorConnection.this);
            }
        }

        @Override
        public void onDeviceError(GenericDevice device, SensorConnectionError error) {
            logger.w("<< onDeviceError", error);

            // Errors are not deduplicated: every device error reaches each listener and is also
            // sent to analytics with the device's product type.
            for (Listener listener : listeners) {
                listener.onSensorConnectionError(SensorConnection.this, error);
            }

            GoogleAnalytics.deviceError(getContext(), SensorConnection.this.device.getProductType(), error);
        }

        @Override
        public void onFirmwareUpdateRequired(GenericDevice device, String currentVersion, String recommendedVersion) {
            logger.d("<< onFirmwareUpdateRequired", currentVersion, recommendedVersion);

            // Firmware notices go only to the Observer, never to the listeners.
            connectionObserver.onFirmwareUpdateRequired(SensorConnection.this, currentVersion, recommendedVersion);
        }

        private boolean updateConnectionState(SensorConnectionState connectionState) {
            logger.d("setConnectionState", connectionState);

            // Compare and set happen under one lock, so two threads reporting the same state
            // cannot both see a change; the listeners are called after the lock is released.
            synchronized (stateHolder) {
                if (stateHolder.state != connectionState) {
                    stateHolder.state = connectionState;
                    return true;
                } else {
                    return false;
                }
            }
        }

        @Override
        public void onNewCapabilityDetected(GenericDevice device, CapabilityType capabilityType) {
            logger.d("<< onNewCapabilityDetected", capabilityType);

            ConnectionParams connectionParams = getConnectionParams();

            // A capability type missing from the params' capability list is registered in
            // CapabilityStore first; listeners are notified either way, new or not.
            if (!connectionParams.getCapabilities(context).contains(capabilityType)) {
                logger.i("onNewCapabilityDetected adding dynamic CapabilityType", capabilityType);
                CapabilityStore.register(context, connectionParams, capabilityType);
            }

            for (Listener listener : listeners) {
                listener.onNewCapabilityDetected(SensorConnection.this, capabilityType);
            }
        }
    };

    /**
     * The logger is set first because every observer callback logs, and the optional listener is
     * added before the device is created so it can receive callbacks raised during creation.
     */
    public SensorConnection(Context context, ConnectionParams params, Observer connectionObserver, Listener listener) {
        this.logger = new Logger("SensorConnection " + params.getName());
        this.context = context;
        this.connectionObserver = connectionObserver;

        if (listener != null) addListener(listener);

        device = GenericDeviceFactory.create(context, params, deviceObserver);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void disconnect() {
        logger.i("disconnect");

        // The request goes to the device first, then the Observer is told a disconnect was
        // requested; onDeviceDisconnected follows separately, only when the device reports it.
        device.disconnect();

        connectionObserver.onDeviceDisconnectRequested(SensorConnection.this);
    }

    /**
     * @deprecated use SensorConnection.addListener(SensorConnection.Listener) instead
     */
    @Deprecated
    public void setSensorConnectionDelegate(Listener sensorConnectionListener) {
        // Ignores its argument and only logs an error; addListener is the working way to register.
        logger.e("setSensorConnectionDelegate is deprecated and no longer used");
    }

    public boolean isConnected() {
        return getConnectionState() == SensorConnectionState.CONNECTED;
    }

    public String getDeviceName() {
        return device.getName();
    }

    /**
     * Reads the device's own state, which can differ from the deduplicated value held in
     * stateHolder.
     */
    public SensorConnectionState getConnectionState() {
        return device.getConnectionState();
    }

    public ConnectionParams getConnectionParams() {
        return device.getConnectionParams();
    }

    public NetworkType getNetworkType() {
        return getConnectionParams().getNetworkType();
    }

    public GenericDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return device.getRssi();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String toString() {
        return "SensorConnection [name=" + getDeviceName() + "]";
    }

    public String getDeviceManufacturer() {
        return device.getDeviceManufacturer();
    }

    public Collection<CapabilityType> getExpectedCapabilities() {
        // Expected capabilities come from the connection params while current ones come from the
        // device, so the two collections can differ.
        return getConnectionParams().getCapabilities(context);
    }

    public Collection<CapabilityType> getCurrentCapabilities() {
        return device.getCurrentCapabilities();
    }

    public Capability getCurrentCapability(CapabilityType capabilityType) {
        return device.getCurrentCapability(capabilityType);
    }

    public ProductType getProductType() {
        return device.getProductType();
    }

    public String getId() {
        return getConnectionParams().getId();
    }
}
