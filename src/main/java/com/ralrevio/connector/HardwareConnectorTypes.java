package com.ralrevio.connector;

/**
 * Types shared by the connector and the connection parameters.
 */
public final class HardwareConnectorTypes {

	private HardwareConnectorTypes() {
	}

	/**
	 * The radio network a sensor is reached through. The id is part of the ids of connection
	 * parameters, so it must not change.
	 */
	public enum NetworkType {
		BTLE("BTLE"),
		ANT("ANT");

		private final String id;

		NetworkType(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * The kind of sensor a connection is made to.
	 */
	public enum SensorType {
		BIKE_CADENCE,
		BIKE_POWER,
		BIKE_SPEED,
		BIKE_SPEED_CADENCE,
		HEARTRATE,
		FOOTPOD,
		DISPLAY
	}
}
