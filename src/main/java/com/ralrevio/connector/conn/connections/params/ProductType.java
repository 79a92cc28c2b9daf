package com.ralrevio.connector.conn.connections.params;

import com.ralrevio.connector.conn.connections.params.ANTSensorConnectionParams.AntSensorType;

/**
 * Known products. A sensor without a specific match gets the generic product of its type.
 */
public enum ProductType {
	GENERIC_BIKE_CADENCE,
	GENERIC_BIKE_POWER,
	GENERIC_BIKE_SPEED,
	GENERIC_BIKE_SPEED_CADENCE,
	GENERIC_FOOTPOD,
	GENERIC_HEARTRATE,
	TIMEX_M054;

	/**
	 * The specific product of an ANT sensor from its manufacturer and model number, or null when
	 * none is known; no specific ANT product is listed.
	 */
	public static ProductType fromAntDeviceDetails(AntSensorType antSensorType, int manufacturer, int modelNumber) {
		return null;
	}
}
