package com.ralrevio.connector.conn.devices;

import android.content.Context;

import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.btle.BTLEDevice;

/**
 * Creates the device for connection params; the device starts connecting at once.
 */
public final class GenericDeviceFactory {

	private GenericDeviceFactory() {
	}

	/**
	 * @throws IllegalArgumentException for params of a network without devices here (ANT)
	 */
	public static GenericDevice create(Context context, ConnectionParams params, GenericDevice.Observer observer) {
		if (params instanceof BTLEConnectionParams) {
			return new BTLEDevice(context, (BTLEConnectionParams) params, observer);
		}
		throw new IllegalArgumentException("No device for " + params);
	}
}
