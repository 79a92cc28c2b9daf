package com.ralrevio.connector.conn.connections.params;

import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection Parameters for Connections over ANT. Manufacturer and model number are unknown (-1)
 * until a sensor reports them.
 */
public abstract class ANTConnectionParams extends ConnectionParams {

	public enum AntNetworkType {
		ANT_PLUS
	}

	public enum AntConnectionType {
		SENSOR
	}

	public static final int UNKNOWN = -1;

	private final AntNetworkType antNetworkType;
	private final AntConnectionType antConnectionType;
	private int manufacturer = UNKNOWN;
	private int modelNumber = UNKNOWN;

	protected ANTConnectionParams(SensorType sensorType, String name, AntNetworkType antNetworkType,
			AntConnectionType antConnectionType) {
		super(sensorType, name);
		this.antNetworkType = antNetworkType;
		this.antConnectionType = antConnectionType;
	}

	/**
	 * Reads what {@link #toJson()} wrote.
	 */
	protected ANTConnectionParams(AntConnectionType antConnectionType, JSONObject obj) throws JSONException {
		super(SensorType.valueOf(obj.getString("sensorType")), obj.optString("name", null));
		this.antConnectionType = antConnectionType;
		this.antNetworkType = AntNetworkType.valueOf(obj.getString("antNetworkType"));
		this.manufacturer = obj.optInt("manufacturer", UNKNOWN);
		this.modelNumber = obj.optInt("modelNumber", UNKNOWN);
	}

	@Override
	public NetworkType getNetworkType() {
		return NetworkType.ANT;
	}

	public int getManufacturer() {
		return manufacturer;
	}

	public int getModelNumber() {
		return modelNumber;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		JSONObject obj = super.toJson();
		obj.put("antNetworkType", antNetworkType.name());
		obj.put("antConnectionType", antConnectionType.name());
		obj.put("manufacturer", manufacturer);
		obj.put("modelNumber", modelNumber);
		return obj;
	}
}
