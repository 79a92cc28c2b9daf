package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.connector.capabilities.Capability;

/**
 * Serves the Connection capability: the device has a link. Needs no characteristic, so it is
 * registered with every device and never disabled.
 */
public class Conn_Helper extends CharacteristicHelper implements Capability {

	public Conn_Helper(Observer observer) {
		super(observer);
	}

	@Override
	public void onDeviceConnected() {
		super.onDeviceConnected();
		registerCapability(CapabilityType.Connection);
	}

	@Override
	protected void clearListeners() {
		// No listeners
	}
}
