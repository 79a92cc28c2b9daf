package com.ralrevio.connector.conn.characteristics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.FirmwareUpgrade;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.firmware.FirmwareChecker;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.deviceinfo.DeviceInfoPacket;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Serves FirmwareUpgrade and FirmwareVersion for the firmware control point
 * (FIRMWARE_CONTROL_POINT); the upgrade itself is done by FCP_HelperGen3, which this helper owns
 * and hands the link events and packets to. While an upgrade runs, its progress is read every
 * half second, and at each packet and link loss, and passed to the FirmwareUpgrade listeners.
 * <p>
 * Once per connection, when the device's name and firmware revision have been read (device
 * information packets), the firmware list for that name is fetched into the firmware checker; if
 * its recommended release is newer than the device's, the observer and the FirmwareVersion
 * listeners hear onFirmwareUpgradeRequired.
 */
public class FCP_HelperManager extends CharacteristicHelper
		implements FirmwareUpgrade, com.ralrevio.connector.capabilities.FirmwareVersion {

	public interface Observer extends CharacteristicHelper.Observer {

		void onFirmwareUpgradeRequired(String currentVersion, String recommendedVersion);
	}

	private static final Logger logger = new Logger("FCP_HelperManager");
	private static final long PROGRESS_POLL_MS = 500;

	private final Observer observer;
	private final Context context;
	private final FCP_HelperGen3 fcpHelper;
	private final FirmwareChecker firmwareChecker = new FirmwareChecker();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final CopyOnWriteArraySet<FirmwareUpgrade.Listener> upgradeListeners = new CopyOnWriteArraySet<>();
	private final CopyOnWriteArraySet<com.ralrevio.connector.capabilities.FirmwareVersion.Listener> versionListeners = new CopyOnWriteArraySet<>();

	private int lastDownloadProgress = -1;
	private int lastFlashProgress = -1;

	// Read on this connection, and whether the firmware list was fetched for it.
	private String deviceName;
	private String currentVersion;
	private boolean checkStarted;

	public FCP_HelperManager(Observer observer, BTLECharacteristic characteristic, Context context) {
		super(observer);
		this.observer = observer;
		this.context = context;
		this.fcpHelper = new FCP_HelperGen3(observer, characteristic, context);
	}

	public FirmwareChecker getFirmwareChecker() {
		return firmwareChecker;
	}

	public boolean isFirmwareUpgradeInProgress() {
		return fcpHelper.isFirmwareUpgradeInProgress();
	}

	/**
	 * The device in DFU mode shows these instead of the firmware control point, so this helper
	 * serves again (discovery disabled it) to receive the DFU responses.
	 */
	public void setNordicDfuCharacteristic(BTLECharacteristic nordicControl, BTLECharacteristic nordicPacket) {
		enable();
		fcpHelper.setNordicDfuCharacteristics(nordicControl, nordicPacket);
	}

	// Link events and packets go to the upgrade helper.

	@Override
	public void onDeviceConnected() {
		super.onDeviceConnected();
		deviceName = null;
		currentVersion = null;
		checkStarted = false;
		fcpHelper.onDeviceConnected();
		registerCapability(CapabilityType.FirmwareUpgrade);
		registerCapability(CapabilityType.FirmwareVersion);
	}

	@Override
	public void onDeviceNotConnected() {
		reportDownloadProgress();
		fcpHelper.onDeviceNotConnected();
	}

	@Override
	public void processPacket(Packet packet) {
		if (packet.getType() == Packet.Type.DeviceInfoPacket) {
			onDeviceInfo((DeviceInfoPacket) packet);
		}
		reportDownloadProgress();
		fcpHelper.processPacket(packet);
	}

	private void onDeviceInfo(DeviceInfoPacket packet) {
		switch (packet.getCharacteristicType()) {
			case DEVICE_NAME:
				deviceName = packet.getValue();
				break;
			case FIRMWARE_REVISION:
				currentVersion = packet.getValue();
				final String version = currentVersion;
				mCallbackHandler.post(new Runnable() {
					@Override
					public void run() {
						for (com.ralrevio.connector.capabilities.FirmwareVersion.Listener listener : versionListeners) {
							listener.onFirmwareVersion(version);
						}
					}
				});
				break;
			default:
				return;
		}
		if (deviceName == null || currentVersion == null || checkStarted || fcpHelper.isFirmwareUpgradeInProgress()) {
			return;
		}
		checkStarted = true;
		firmwareChecker.fetch(context, deviceName, new Runnable() {
			@Override
			public void run() {
				if (!isFirmwareUpgradeRequired()) {
					return;
				}
				final String current = currentVersion;
				final String recommended = getRecommendedFirmwareVersion();
				logger.i("onFirmwareUpgradeRequired", current, recommended);
				observer.onFirmwareUpgradeRequired(current, recommended);
				for (com.ralrevio.connector.capabilities.FirmwareVersion.Listener listener : versionListeners) {
					listener.onFirmwareUpgradeRequired(current, recommended);
				}
			}
		});
	}

	@Override
	public void onCharacteristicWriteComplete(int commandId, boolean ok) {
		fcpHelper.onCharacteristicWriteComplete(commandId, ok);
	}

	// FirmwareUpgrade

	@Override
	public void addListener(FirmwareUpgrade.Listener listener) {
		upgradeListeners.add(listener);
	}

	@Override
	public void removeListener(FirmwareUpgrade.Listener listener) {
		upgradeListeners.remove(listener);
	}

	@Override
	public FirmwareUpgradeResult upgradeFirmware() {
		return upgrade(firmwareChecker.getRecommendedVersion());
	}

	@Override
	public FirmwareUpgradeResult upgradeFirmware(String version) {
		return upgrade(firmwareChecker.getVersion(version));
	}

	private FirmwareUpgradeResult upgrade(com.ralrevio.connector.firmware.FirmwareVersion version) {
		logger.i("upgradeFirmware", version);
		if (version == null) {
			logger.e("upgradeFirmware version not known");
			return FirmwareUpgradeResult.FIRMWARE_PARSE_ERROR;
		}
		final FirmwareUpgradeResult result = fcpHelper.upgradeFirmware(version);
		if (result.success()) {
			lastDownloadProgress = -1;
			lastFlashProgress = -1;
			handler.removeCallbacks(progressPoll);
			handler.postDelayed(progressPoll, PROGRESS_POLL_MS);
		}
		return result;
	}

	@Override
	public void cancelFirmwareUpgrade() {
		fcpHelper.cancelFirmwareUpgrade();
	}

	/**
	 * Also run before each packet and link loss reaches the upgrade helper, so the listeners know
	 * the download is complete before the device restarts into DFU mode.
	 */
	private void reportDownloadProgress() {
		final int download = fcpHelper.getFirmwareDownloadProgess();
		if (download >= 0 && download != lastDownloadProgress) {
			lastDownloadProgress = download;
			for (FirmwareUpgrade.Listener listener : upgradeListeners) {
				listener.onFirmwareDownloadProgressChanged(download, download >= 100);
			}
		}
	}

	private final Runnable progressPoll = new Runnable() {
		@Override
		public void run() {
			final boolean inProgress = fcpHelper.isFirmwareUpgradeInProgress();
			final int flash = fcpHelper.getFirmwareFlashProgess();
			final FirmwareUpgradeResult last = fcpHelper.getLastFirmwareResult();

			reportDownloadProgress();

			if (inProgress) {
				if (flash >= 0 && flash != lastFlashProgress) {
					lastFlashProgress = flash;
					for (FirmwareUpgrade.Listener listener : upgradeListeners) {
						listener.onFirmwareFlashProgressChanged(flash, false);
					}
				}
				handler.postDelayed(this, PROGRESS_POLL_MS);
			} else if (last != null && !last.success()) {
				for (FirmwareUpgrade.Listener listener : upgradeListeners) {
					listener.onFirmwareUpgradeFailed(last);
				}
			} else {
				for (FirmwareUpgrade.Listener listener : upgradeListeners) {
					listener.onFirmwareFlashProgressChanged(100, true);
				}
			}
		}
	};

	// FirmwareVersion

	@Override
	public void addListener(com.ralrevio.connector.capabilities.FirmwareVersion.Listener listener) {
		versionListeners.add(listener);
	}

	@Override
	public void removeListener(com.ralrevio.connector.capabilities.FirmwareVersion.Listener listener) {
		versionListeners.remove(listener);
	}

	/**
	 * True when the fetched list recommends a release newer than the device's.
	 */
	@Override
	public boolean isFirmwareUpgradeRequired() {
		return firmwareChecker.isUpgradeRequired(currentVersion);
	}

	@Override
	public String getRecommendedFirmwareVersion() {
		com.ralrevio.connector.firmware.FirmwareVersion version = firmwareChecker.getRecommendedVersion();
		return version != null ? version.getVersion() : null;
	}

	@Override
	public String getFirmwareDescription(String version) {
		com.ralrevio.connector.firmware.FirmwareVersion v = firmwareChecker.getVersion(version);
		return v != null ? v.getComment() : null;
	}

	@Override
	protected void clearListeners() {
		handler.removeCallbacks(progressPoll);
		upgradeListeners.clear();
		versionListeners.clear();
	}
}
