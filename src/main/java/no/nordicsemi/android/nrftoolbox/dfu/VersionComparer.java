package no.nordicsemi.android.nrftoolbox.dfu;

import android.text.TextUtils;

import com.yf.gattlib.application.GattAppInstance;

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

		// Versions are compared as strings, ignoring spaces and case
		String latest = mLatestVersion.replace(" ", "");
		String deviceVersion = mDeviceVersion.replace(" ", "");
		// Upgrade only when latest sorts strictly after the device version, so equal strings, as
		// after setToSame, give false.
		return latest.compareToIgnoreCase(deviceVersion) > 0;
	}
}
