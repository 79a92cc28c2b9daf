package com.ralrevio.connector.listeners.discovery;

import com.ralrevio.connector.conn.connections.params.ConnectionParams;

/**
 * Receives the results of a discovery started with HardwareConnector.startDiscovery, on the main
 * thread.
 */
public interface DiscoveryListener {

	/**
	 * A device was seen for the first time in this discovery.
	 */
	void onDeviceDiscovered(ConnectionParams connectionParams);

	/**
	 * A device already reported was seen again with another signal strength.
	 */
	void onDiscoveredDeviceRssiChanged(ConnectionParams connectionParams, int rssi);

	/**
	 * A device already reported has not been seen for a while.
	 */
	void onDiscoveredDeviceLost(ConnectionParams connectionParams);
}
