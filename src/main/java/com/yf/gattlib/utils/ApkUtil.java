/*
 * Reads application metadata from the package manager: the label of an installed package, this
 * app's version name, and a release type taken from that name's last letter. getApkVersionType
 * builds on getApkVersion, so both share its fallback value.
 */
package com.yf.gattlib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class ApkUtil {

	public static final int VERSION_ALPHA = 0;// Alpha版

	public static final int VERSION_BETA = 1;// Beta版

	public static final int VERSION_RELEASE = 2;// Release版

	public static String getAppNameByPackageName(Context context,
												 String packageName) {

		PackageManager pkgManager = context.getPackageManager();

		ApplicationInfo appInfo = null;

		// Returned as is when the package cannot be found or its label cannot be read.
		String appName = "";

		try {

			appInfo = pkgManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);

			appName = pkgManager.getApplicationLabel(appInfo).toString();

		} catch (Exception e) {

			e.printStackTrace();

		}

		return appName;

	}

	public static String getApkVersion(Context context) {
		// Kept when the lookup fails. It ends in neither "a" nor "b", so getApkVersionType treats
		// it as release.
		String versionName = "unknown";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);

			versionName = info.versionName;

		} catch (Exception e) {
			MyLog.tr(e);
		}
		return versionName;
	}

	public static int getApkVersionType(Context context) {
		String temp = getApkVersion(context);
		if (TextUtils.isEmpty(temp)) {
			return VERSION_RELEASE;
		}
		// Only the final character counts: "1.2a" is alpha, "1.2b" is beta, and "1.2" or a null or
		// empty name is release.
		if (temp.endsWith("a")) {
			return VERSION_ALPHA;
		} else if (temp.endsWith("b")) {
			return VERSION_BETA;
		}
		return VERSION_RELEASE;
	}

}
