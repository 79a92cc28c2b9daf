package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.connector.capabilities.FirmwareUpgrade.FirmwareUpgradeResult;

/**
 * Progress of one firmware upgrade: download and flash percent, and its result.
 */
class UpgradeProgress {

	private int downloadProgress = 0;
	private int flashProgress = 0;
	private FirmwareUpgradeResult result;

	synchronized void setDownloadProgress(int percent, boolean complete) {
		downloadProgress = percent;
	}

	synchronized void setFlashProgress(int percent, boolean complete) {
		flashProgress = percent;
	}

	synchronized void setResult(FirmwareUpgradeResult result) {
		this.result = result;
	}

	synchronized int getDownloadProgress() {
		return downloadProgress;
	}

	synchronized int getFlashProgress() {
		return flashProgress;
	}
}
