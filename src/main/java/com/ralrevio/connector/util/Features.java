package com.ralrevio.connector.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Optional SDK features, switched on by the app with a feature UUID string.
 */
public class Features {

	private static final Set<String> enabled = Collections.synchronizedSet(new HashSet<String>());

	private Features() {}

	public static void enable(String featureUuid) {
		enabled.add(featureUuid);
	}
}
