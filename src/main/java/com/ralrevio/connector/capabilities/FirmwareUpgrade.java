package com.ralrevio.connector.capabilities;

/**
 * Interface for upgrading a device's firmware.
 */
public interface FirmwareUpgrade extends Capability {

	public static enum FirmwareUpgradeResult {
		SUCCESS,
		FIRMWARE_PARSE_ERROR,
		DOWNLOAD_CONNECTION_ERROR,
		DOWNLOAD_SERVER_ERROR,
		DEVICE_NO_DFU_MODE,
		USER_CANCELLED,
		DEVICE_CONNECTION_ERROR,
		DEVICE_TIMEOUT,
		DEVICE_ERROR,
		UPGRADE_ALREADY_IN_PROGRESS;

		public boolean success() {
			return this == SUCCESS;
		}
	}

	public interface Listener {

		void onFirmwareFlashProgressChanged(int percent, boolean complete);

		void onFirmwareUpgradeFailed(FirmwareUpgradeResult result);

		void onFirmwareDownloadProgressChanged(int percent, boolean complete);
	}

	void addListener(Listener listener);

	void removeListener(Listener listener);

	/**
	 * Upgrades to the recommended version.
	 */
	FirmwareUpgradeResult upgradeFirmware();

	/**
	 * Upgrades to the given version.
	 */
	FirmwareUpgradeResult upgradeFirmware(String version);

	void cancelFirmwareUpgrade();
}
