package com.ralrevio.connector.conn.connections.params;

import android.content.Context;

import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything needed to connect to one sensor. Two params are equal when they are of the same
 * class and have the same id.
 */
public abstract class ConnectionParams {

	private final SensorType sensorType;
	private final String name;
	private volatile int rssi;

	protected ConnectionParams(SensorType sensorType, String name) {
		this.sensorType = sensorType;
		this.name = name;
	}

	/**
	 * A unique and stable id of the sensor, used as key for stored data.
	 */
	public abstract String getId();

	public abstract NetworkType getNetworkType();

	public abstract ProductType getProductType();

	/**
	 * The capabilities the sensor is known to have before connecting.
	 */
	protected abstract Collection<CapabilityType> getExpectedCapabilities();

	/**
	 * May be null when the sensor does not tell its name.
	 */
	public String getName() {
		return name;
	}

	public SensorType getSensorType() {
		return sensorType;
	}

	/**
	 * The expected capabilities plus those seen on earlier connections (CapabilityStore).
	 */
	public Collection<CapabilityType> getCapabilities(Context context) {
		Set<CapabilityType> capabilities = new HashSet<>(getExpectedCapabilities());
		capabilities.addAll(CapabilityStore.get(context, this));
		return capabilities;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public int getRssi() {
		return rssi;
	}

	protected JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("name", name);
		obj.put("sensorType", sensorType.name());
		return obj;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		String id = getId();
		String otherId = ((ConnectionParams) obj).getId();
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		String id = getId();
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return "[name=" + name + ", sensorType=" + sensorType + "]";
	}
}
