package com.ralrevio.connector;

/**
 * Enums shared by the connector, its sensor connections and the devices behind them.
 */
public final class HardwareConnectorEnums {

	private HardwareConnectorEnums() {
	}

	/**
	 * Errors a sensor connection reports to its listeners.
	 */
	public enum SensorConnectionError {
		BTLE_CHARACTERISTIC_SET_VALUE_ERROR,
		BTLE_CONNECTION_LOST,
		BTLE_DESCRIPTOR_SET_VALUE_ERROR,
		BTLE_READ_CHARACTERISTICS_ERROR,
		BTLE_SET_CHARACTERISTIC_NOTIFICATION_ERROR,
		BTLE_UNEXPECTED_DFU_DEVICE,
		BTLE_WRITE_CHARACTERISTICS_ERROR,
		BTLE_WRITE_DESCRIPTOR_ERROR
	}

	/**
	 * Link state of a sensor connection; DISCONNECTED before the first connection attempt.
	 */
	public enum SensorConnectionState {
		DISCONNECTED,
		CONNECTING,
		CONNECTED,
		DISCONNECTING
	}

	/**
	 * State of the radio behind a network type.
	 */
	public enum HardwareConnectorState {
		/** The radio is off. */
		HARDWARE_NOT_ENABLED,
		/** The radio is on and can be used. */
		HARDWARE_READY
	}
}
