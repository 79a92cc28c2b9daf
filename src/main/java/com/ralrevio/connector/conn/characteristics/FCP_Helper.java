package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.connector.capabilities.FirmwareUpgrade.FirmwareUpgradeResult;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.firmware.FirmwareVersion;

/**
 * Upgrades the firmware through the firmware control point (FIRMWARE_CONTROL_POINT).
 */
public abstract class FCP_Helper extends ControlPointHelper {

	public FCP_Helper(Observer observer, BTLECharacteristic characteristic) {
		super(observer, characteristic);
	}

	/**
	 * @return null while an upgrade runs or before the first one
	 */
	public abstract FirmwareUpgradeResult getLastFirmwareResult();

	public abstract boolean isFirmwareUpgradeInProgress();

	/**
	 * @return percent, -1 when unknown
	 */
	public abstract int getFirmwareDownloadProgess();

	/**
	 * @return percent, -1 when unknown
	 */
	public abstract int getFirmwareFlashProgess();

	public abstract FirmwareUpgradeResult upgradeFirmware(FirmwareVersion version);

	public abstract void cancelFirmwareUpgrade();
}
