/*
 * Reads device-level facts for the app: the user's country from telephony, whether a permission is
 * held, whether that country uses metric units, and whether the app is debuggable. getUserCountry
 * feeds isCountryMetric, and isDebug caches its answer in a static field shared by all callers.
 */
package com.ralrevio.common.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.ralrevio.common.log.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppEnv {

	private static final Logger log = new Logger("AppEnv");

	/**
	 * Holds both two- and three-letter codes because the telephony value is compared only after
	 * upper-casing, and any code not listed, including null, counts as metric.
	 */
	private static final List<String> nonMetricCountries = Arrays.asList("US", "USA", "LR", "LBR", "MM", "MMR", "GB", "GBR");

	private static Boolean debug;

	/**
	 * Note: NetworkCountryIso is not used on CDMA devices, as it may return the code of the
	 * last seen network rather than the current one.
	 */
	public static String getUserCountry(Context context) {
		String country = null;

		// Any failure here, such as a null telephony service, is caught below and yields null.
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			final String simCountry = tm.getSimCountryIso();

			if (simCountry != null && !simCountry.isEmpty()) {
				log.i("getUserCountry SIM country code", simCountry);

				country = simCountry;
			}
			else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				final String networkCountry = tm.getNetworkCountryIso();

				if (networkCountry != null) {
					log.i("getUserCountry NETWORK country code", networkCountry);

					country = networkCountry;
				}
				else {
					log.w("getUserCountry NETWORK country unavailable due to 3G");
				}
			}
			else {
				log.w("getUserCountry no SIM nor NETWORK country available");
			}
		}
		catch (Exception e) {
			log.e("getUserCountry", e.getMessage());
			e.printStackTrace();
			country = null;
		}

		// Upper-casing with Locale.US keeps the match against nonMetricCountries independent of
		// the device locale; an empty network code comes back as an empty string.
		return country != null ? country.toUpperCase(Locale.US).trim() :  null;
	}

	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isCountryMetric(Context context) {
		String countryCode = AppEnv.getUserCountry(context);
		boolean isMetric = !nonMetricCountries.contains(countryCode);

		log.i("isMetricFromLocale countryCode=", countryCode, "isMetric=", isMetric);

		return isMetric;
	}

	public static boolean isDebug(Context context) {
		if (AppEnv.debug == null) {
			// Computed once from the first context passed, so later calls return the cached flag
			// whatever context they get.
			AppEnv.debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}
		return AppEnv.debug;
	}

}
