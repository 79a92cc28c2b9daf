package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.connector.capabilities.FirmwareUpgrade.FirmwareUpgradeResult;

/**
 * Progress of one firmware upgrade: download and flash percent, and the result once it failed.
 */
class UpgradeProgress {

	private int downloadProgress = 0;
	private boolean downloadComplete = false;
	private int flashProgress = 0;
	private boolean flashComplete = false;
	private FirmwareUpgradeResult result = null;

	synchronized void setDownloadProgress(int percent, boolean complete) {
		downloadProgress = percent;
		downloadComplete = complete;
	}

	synchronized void setFlashProgress(int percent, boolean complete) {
		flashProgress = percent;
		flashComplete = complete;
	}

	synchronized void setResult(FirmwareUpgradeResult result) {
		this.result = result;
	}

	synchronized int getDownloadProgress() {
		return downloadProgress;
	}

	synchronized boolean isDownloadComplete() {
		return downloadComplete;
	}

	synchronized int getFlashProgress() {
		return flashProgress;
	}

	synchronized boolean isFlashComplete() {
		return flashComplete;
	}

	synchronized FirmwareUpgradeResult getResult() {
		return result;
	}
}
