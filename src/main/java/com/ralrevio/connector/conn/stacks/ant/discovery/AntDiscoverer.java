package com.ralrevio.connector.conn.stacks.ant.discovery;

import android.content.Context;

import com.ralrevio.connector.conn.connections.params.ANTConnectionParams.AntNetworkType;
import com.ralrevio.connector.conn.connections.params.ANTSensorConnectionParams.AntSensorType;

/**
 * Base for the ANT discovery strategies. It holds the Context and listener that subclasses read
 * through the getters.
 */
abstract class AntDiscoverer {

    /**
     * Results are reported per network type, sensor type and ANT device number.
     */
    interface AntDiscoveryListener {

        void onDeviceFound(AntNetworkType networkType, AntSensorType sensorType, 
                int deviceNumber, boolean alreadyConnected, String deviceDisplayName);

        /**
         * Matches a device reported earlier by onDeviceFound through the same network type, sensor
         * type and device number.
         */
        void onRssiUpdate(int rssi, AntNetworkType networkType, AntSensorType sensorType, int deviceNumber);
    }

    private final Context context;

    private final AntDiscoveryListener listener;

    AntDiscoverer(Context context, AntDiscoveryListener listener) {
        this.context = context;
        this.listener = listener;
    }

    protected Context getContext() {
        return context;
    }

    protected AntDiscoveryListener getListener() {
        return listener;
    }

    /**
     * Shuts down the component.
     */
    abstract void shutdown();

    /**
     * @return true if started.
     */
    abstract boolean startScan();

    /**
     * Obligatory cleanup method.
     */
    abstract void stop();

    /**
     * @return true if scanning - note that for ANT+ sensor, restarting of the underlying search is hidden.
     */
    abstract boolean isScanning();
}
