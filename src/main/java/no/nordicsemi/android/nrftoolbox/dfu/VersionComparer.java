package no.nordicsemi.android.nrftoolbox.dfu;

import android.text.TextUtils;

import com.yf.gattlib.application.GattAppInstance;

import java.math.BigInteger;

public final class VersionComparer {
	private String mLatestVersion;
	private String mDeviceVersion;
	private String mUnknownVersion;

	public VersionComparer(GattAppInstance gattApp, String unknowCode) {
		update(gattApp, unknowCode);
	}

	public VersionComparer(GattAppInstance gattApp, int unknowCodeId) {
		update(gattApp, unknowCodeId);
	}

	public void update(GattAppInstance gattApp, String unknowCode) {
		mLatestVersion = gattApp.getConfig().getFirmwareVersion();
		mDeviceVersion = gattApp.getGattInstance().getDeviceInfoGetter().getSRS();
		mUnknownVersion = unknowCode;
		// An empty or null device version is replaced by the unknown code, so later checks treat
		// it as unknown.
		if(TextUtils.isEmpty(mDeviceVersion)) {
			mDeviceVersion = mUnknownVersion;
		}
	}

	public void update(GattAppInstance gattApp, int unknowCodeId) {
		update(gattApp, gattApp.getApplication().getString(unknowCodeId));
	}

	public String getLatestVersion() {
		return mLatestVersion;
	}

	public String getVersionOfDevice() {
		return mDeviceVersion;
	}

	public boolean isUnknownDeviceVersion() {
		 return mUnknownVersion.equals(mDeviceVersion);
	}

	public void setToSame() {
		mDeviceVersion = mLatestVersion;
	}

	public boolean canUpgrade() {
		if (TextUtils.isEmpty(mLatestVersion)) {
			return false;
		}

		// Without a known device version, any available latest version is offered.
		if (TextUtils.isEmpty(mDeviceVersion) || mDeviceVersion.equals(mUnknownVersion)) {
			return true;
		}

		// Versions are compared part by part between the dots, ignoring spaces and case; parts of
		// digits only are compared as numbers, so 1.10 is newer than 1.9
		String[] latest = mLatestVersion.replace(" ", "").split("\\.");
		String[] deviceVersion = mDeviceVersion.replace(" ", "").split("\\.");
		for (int i = 0; i < Math.min(latest.length, deviceVersion.length); i++) {
			int order = latest[i].matches("\\d+") && deviceVersion[i].matches("\\d+")
					? new BigInteger(latest[i]).compareTo(new BigInteger(deviceVersion[i]))
					: latest[i].compareToIgnoreCase(deviceVersion[i]);
			if (order != 0) {
				return order > 0;
			}
		}
		// Upgrade only when latest is strictly after the device version, so equal versions, as
		// after setToSame, give false.
		return latest.length > deviceVersion.length;
	}
}
