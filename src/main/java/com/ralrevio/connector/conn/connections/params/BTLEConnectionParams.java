package com.ralrevio.connector.conn.connections.params;

import android.bluetooth.BluetoothDevice;

import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;

import java.util.Collection;
import java.util.Collections;

/**
 * Connection Parameters for Connections to Bluetooth LE devices. The id is the device address.
 */
public class BTLEConnectionParams extends ConnectionParams {

	private final BluetoothDevice bluetoothDevice;

	/**
	 * The name is the one the system knows for the device.
	 */
	public BTLEConnectionParams(BluetoothDevice bluetoothDevice, SensorType sensorType) {
		this(bluetoothDevice, sensorType, nameOf(bluetoothDevice));
	}

	/**
	 * For a device found by a scan, with the name from its advertisement.
	 */
	public BTLEConnectionParams(BluetoothDevice bluetoothDevice, SensorType sensorType, String name) {
		super(sensorType, name);
		this.bluetoothDevice = bluetoothDevice;
	}

	private static String nameOf(BluetoothDevice device) {
		try {
			return device.getName();
		} catch (SecurityException e) {
			// No BLUETOOTH_CONNECT permission: the name stays unknown.
			return null;
		}
	}

	public BluetoothDevice getBluetoothDevice() {
		return bluetoothDevice;
	}

	@Override
	public String getId() {
		return bluetoothDevice.getAddress();
	}

	@Override
	public NetworkType getNetworkType() {
		return NetworkType.BTLE;
	}

	/**
	 * The generic product of the sensor type; null for a display, for which none is defined.
	 */
	@Override
	public ProductType getProductType() {
		switch (getSensorType()) {
			case BIKE_CADENCE:
				return ProductType.GENERIC_BIKE_CADENCE;
			case BIKE_POWER:
				return ProductType.GENERIC_BIKE_POWER;
			case BIKE_SPEED:
				return ProductType.GENERIC_BIKE_SPEED;
			case BIKE_SPEED_CADENCE:
				return ProductType.GENERIC_BIKE_SPEED_CADENCE;
			case HEARTRATE:
				return ProductType.GENERIC_HEARTRATE;
			case FOOTPOD:
				return ProductType.GENERIC_FOOTPOD;
			default:
				return null;
		}
	}

	/**
	 * Nothing is known before connecting: every capability is found on the device.
	 */
	@Override
	protected Collection<CapabilityType> getExpectedCapabilities() {
		return Collections.emptySet();
	}

	@Override
	public String toString() {
		return "BTLE Connection Params " + super.toString() + " [addr=" + getId() + "]";
	}
}
