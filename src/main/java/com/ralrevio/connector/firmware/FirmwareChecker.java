package com.ralrevio.connector.firmware;

import android.content.Context;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.util.net.AsyncDownload;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the firmware list known for a device and picks the recommended release from it (the one
 * marked current). {@link #fetch} loads the list from the firmware update server.
 */
public class FirmwareChecker {

	private static final Logger log = new Logger("FirmwareChecker");

	/** The firmware list, queried with legacy=1 and the device's name. */
	private static final String FIRMWARE_LIST_URL = "https://update.ralrevio.com/firmware.php";

	private List<FirmwareVersion> versions = Collections.emptyList();

	/**
	 * Loads the list for this device name in the background; onFetched runs on the main looper
	 * once the list is in (not when the download fails). The app's "ServerUrl" setting (prefs
	 * "active"), when set, takes the place of the update server.
	 */
	public void fetch(Context context, String deviceName, final Runnable onFetched) {
		String server = context.getSharedPreferences("active", Context.MODE_PRIVATE).getString("ServerUrl", null);
		String url = (server != null && !server.isEmpty()) ? server + "/firmware.php" : FIRMWARE_LIST_URL;
		try {
			url += "?legacy=1&device_name=" + URLEncoder.encode(deviceName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
		log.i("fetch", url);
		new AsyncDownload(url) {
			private String body;

			@Override
			protected boolean onBody(InputStream in, long contentLength) throws IOException {
				body = new String(FileHelper.readAll(in), "UTF-8");
				return true;
			}

			@Override
			protected void onComplete() {
				List<FirmwareVersion> list = FirmwareVersion.fromJson(body);
				if (list == null) {
					return;
				}
				setVersions(list);
				onFetched.run();
			}

			@Override
			protected void onFailed(AsyncDownloadError error) {
				log.e("fetch failed", error);
			}
		}.begin();
	}

	private synchronized void setVersions(List<FirmwareVersion> versions) {
		this.versions = versions != null ? new ArrayList<FirmwareVersion>(versions) : Collections.<FirmwareVersion>emptyList();
	}

	/**
	 * The release marked current, or null if there is none.
	 */
	public synchronized FirmwareVersion getRecommendedVersion() {
		for (FirmwareVersion v : versions) {
			if (v.isCurrentVersion()) {
				return v;
			}
		}
		return null;
	}

	/**
	 * The release with this version string, or null.
	 */
	public synchronized FirmwareVersion getVersion(String version) {
		for (FirmwareVersion v : versions) {
			if (v.getVersion().equals(version)) {
				return v;
			}
		}
		return null;
	}

	/**
	 * True when the recommended release is newer than this version (dotted numbers, compared
	 * part by part; a missing part counts as 0).
	 */
	public synchronized boolean isUpgradeRequired(String currentVersion) {
		FirmwareVersion recommended = getRecommendedVersion();
		if (recommended == null || currentVersion == null) {
			return false;
		}
		String[] rec = recommended.getVersion().split("\\.");
		String[] cur = currentVersion.trim().split("\\.");
		try {
			for (int i = 0; i < Math.max(rec.length, cur.length); i++) {
				int r = i < rec.length ? Integer.parseInt(rec[i]) : 0;
				int c = i < cur.length ? Integer.parseInt(cur[i]) : 0;
				if (r != c) {
					return r > c;
				}
			}
		} catch (NumberFormatException e) {
			log.e("isUpgradeRequired not a version", recommended.getVersion(), currentVersion);
		}
		return false;
	}
}
