package com.ralrevio.connector.capabilities;

/**
 * Interface for a device's firmware version and the recommended one.
 */
public interface FirmwareVersion extends Capability {

	public interface Listener {

		void onFirmwareUpgradeRequired(String currentVersion, String recommendedVersion);

		void onFirmwareVersion(String version);
	}

	void addListener(Listener listener);

	void removeListener(Listener listener);

	boolean isFirmwareUpgradeRequired();

	/**
	 * @return null if none is known
	 */
	String getRecommendedFirmwareVersion();

	/**
	 * @return null if the version is not known
	 */
	String getFirmwareDescription(String version);
}
