package com.ralrevio.connector.util.log;

import android.content.Context;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionError;
import com.ralrevio.connector.conn.connections.params.ProductType;

/**
 * Stand-in for the analytics service, which is not rebuilt: the SDK's events worth reporting are
 * only logged, and nothing is sent anywhere.
 */
public class GoogleAnalytics {

	private static final Logger log = new Logger("GoogleAnalytics");

	private GoogleAnalytics() {}

	public static void error(Context context, Object... parts) {
		log.e(parts);
	}

	public static void btConnected(Context context, ProductType productType) {
		log.i("btConnected", productType);
	}

	public static void deviceError(Context context, ProductType productType, SensorConnectionError error) {
		log.e("deviceError", productType, error);
	}

	public static void firmwareUpgradeResultDfu(Context context, ProductType productType, String outcome,
			int dfuMisses, int pollWaits) {
		log.i("firmwareUpgradeResultDfu", productType, outcome, dfuMisses, pollWaits);
	}
}
