package com.ralrevio.connector.capabilities;

/**
 * Interface for reading a device's information strings.
 */
public interface DeviceInfo extends Capability {

	public static enum Type {
		DEVICE_NAME,
		FIRMWARE_REVISION,
		SERIAL_NUMBER
	}

	public interface Listener {

		void onDeviceInfo(Type type, String value);
	}

	void addListener(Listener listener);

	void removeListener(Listener listener);

	/**
	 * Reads one value from the device; it arrives through the listeners.
	 *
	 * @return false if the device has no such value or the read could not be queued
	 */
	boolean sendReadDeviceInfo(Type type);
}
