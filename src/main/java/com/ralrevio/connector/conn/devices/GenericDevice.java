package com.ralrevio.connector.conn.devices;

import android.content.Context;

import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionError;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.packets.Packet;

import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A connected device and the characteristic helpers that serve its capabilities. At most one
 * helper of each class is registered. A capability belongs to the enabled helper that registered
 * it.
 */
public abstract class GenericDevice {

	public interface Observer {

		void onDeviceConnecting(GenericDevice device);

		void onDeviceConnected(GenericDevice device);

		void onDeviceDisconnecting(GenericDevice device);

		void onDeviceDisconnected(GenericDevice device);

		void onDeviceError(GenericDevice device, SensorConnectionError error);

		void onFirmwareUpdateRequired(GenericDevice device, String currentVersion, String recommendedVersion);

		void onNewCapabilityDetected(GenericDevice device, CapabilityType capabilityType);
	}

	private final Context context;
	private final ConnectionParams connectionParams;
	private final Observer observer;

	/**
	 * Registered helpers by class, in registration order. Read and changed on the main thread.
	 */
	protected final Map<Class<? extends CharacteristicHelper>, CharacteristicHelper> mHelpers = new LinkedHashMap<>();

	public GenericDevice(Context context, ConnectionParams connectionParams, Observer observer) {
		this.context = context;
		this.connectionParams = connectionParams;
		this.observer = observer;
	}

	public abstract void disconnect();

	public abstract SensorConnectionState getConnectionState();

	public abstract String getDeviceManufacturer();

	public Observer getObserver() {
		return observer;
	}

	public Context getContext() {
		return context;
	}

	public ConnectionParams getConnectionParams() {
		return connectionParams;
	}

	public String getName() {
		return connectionParams.getName();
	}

	public int getRssi() {
		return connectionParams.getRssi();
	}

	public ProductType getProductType() {
		return connectionParams.getProductType();
	}

	/**
	 * Registers the helper, replacing any helper of the same class.
	 */
	public void registerHelper(CharacteristicHelper helper) {
		mHelpers.put(helper.getClass(), helper);
	}

	/**
	 * @return the registered helper of exactly this class, or null
	 */
	public CharacteristicHelper getCharacteristicHelper(Class<? extends CharacteristicHelper> helperClass) {
		return mHelpers.get(helperClass);
	}

	/**
	 * A copy of the registered helpers, safe to walk while helpers are registered.
	 */
	public Map<Class<? extends CharacteristicHelper>, CharacteristicHelper> copyHelpers() {
		return new LinkedHashMap<>(mHelpers);
	}

	/**
	 * The capabilities registered by the enabled helpers.
	 */
	public Collection<CapabilityType> getCurrentCapabilities() {
		Set<CapabilityType> types = EnumSet.noneOf(CapabilityType.class);
		for (CharacteristicHelper helper : mHelpers.values()) {
			if (helper.isEnabled()) {
				types.addAll(helper.getCapabilities());
			}
		}
		return types;
	}

	/**
	 * @return the enabled helper that registered the capability, or null
	 */
	public Capability getCurrentCapability(CapabilityType capabilityType) {
		for (CharacteristicHelper helper : mHelpers.values()) {
			if (helper.isEnabled() && helper.hasCapability(capabilityType) && helper instanceof Capability) {
				return (Capability) helper;
			}
		}
		return null;
	}

	/**
	 * Hands a packet received from the device to every enabled helper.
	 */
	public void processPacket(Packet packet) {
		for (CharacteristicHelper helper : copyHelpers().values()) {
			if (helper.isEnabled()) {
				helper.processPacket(packet);
			}
		}
	}
}
