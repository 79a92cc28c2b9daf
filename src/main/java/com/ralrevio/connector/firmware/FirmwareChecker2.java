package com.ralrevio.connector.firmware;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the firmware list known for a device and picks the recommended release from it (the one
 * marked current). Fetching the list is up to its owner.
 */
public class FirmwareChecker2 {

	private List<FirmwareVersion> versions = Collections.emptyList();

	public synchronized void setVersions(List<FirmwareVersion> versions) {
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
}
