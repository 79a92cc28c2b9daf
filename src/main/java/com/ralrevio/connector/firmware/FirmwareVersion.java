package com.ralrevio.connector.firmware;

import android.content.Context;

import com.ralrevio.common.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One firmware release from the firmware list. The list is a JSON array of objects:
 * {"name": "Boise", "vendor": "4", "version": "2.1", "current": true, "beta": false,
 *  "comment": "line\nline", "url": "https://.../file.bin"}.
 * "current" marks the recommended release; "comment" may be absent (empty).
 */
public class FirmwareVersion {

	private static final Logger log = new Logger("FirmwareVersion");

	public enum FirmwareFileType {
		BIN
	}

	private final String name;
	private final String vendor;
	private final String version;
	private final boolean currentVersion;
	private final boolean betaVersion;
	private final String comment;
	private final String binUrl;

	public FirmwareVersion(String name, String vendor, String version, boolean currentVersion,
			boolean betaVersion, String comment, String binUrl) {
		this.name = name;
		this.vendor = vendor;
		this.version = version;
		this.currentVersion = currentVersion;
		this.betaVersion = betaVersion;
		this.comment = comment;
		this.binUrl = binUrl;
	}

	/**
	 * The releases in list order, or null if the text is not such a list.
	 */
	public static List<FirmwareVersion> fromJson(String json) {
		try {
			JSONArray array = new JSONArray(json);
			List<FirmwareVersion> result = new ArrayList<FirmwareVersion>(array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				result.add(new FirmwareVersion(
						o.getString("name"),
						o.getString("vendor"),
						o.getString("version"),
						o.optBoolean("current", false),
						o.optBoolean("beta", false),
						o.optString("comment", ""),
						o.optString("url", null)));
			}
			return result;
		} catch (JSONException e) {
			log.e("fromJson", e);
			return null;
		}
	}

	public String getName() {
		return name;
	}

	public String getVendor() {
		return vendor;
	}

	public String getVersion() {
		return version;
	}

	public boolean isCurrentVersion() {
		return currentVersion;
	}

	public boolean isBetaVersion() {
		return betaVersion;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * Where the image is kept once downloaded: the app's files dir, firmware/NAME_VENDOR.VERSION.bin.
	 */
	public File getDownloadFile(Context context, FirmwareFileType fileType) {
		String fileName = (name + "_" + vendor + "." + version).replaceAll("[^A-Za-z0-9._-]", "_");
		return new File(new File(context.getFilesDir(), "firmware"), fileName + ".bin");
	}

	public String getDownloadUrl(FirmwareFileType fileType) {
		return binUrl;
	}

	@Override
	public String toString() {
		return "FirmwareVersion [name=" + name + ", vendor=" + vendor + ", version=" + version
				+ ", current=" + currentVersion + ", beta=" + betaVersion + "]";
	}
}
