package com.ralrevio.connector.conn.connections.params;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrevio.connector.capabilities.Capability.CapabilityType;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Remembers, per sensor id, the capabilities a sensor showed beyond those expected, so that they
 * are expected on the next connection.
 */
public final class CapabilityStore {

	private static final String PREFS = "ralrevio_capability_store";

	private CapabilityStore() {
	}

	public static synchronized void register(Context context, ConnectionParams params, CapabilityType type) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		Set<String> names = new HashSet<>(prefs.getStringSet(params.getId(), new HashSet<String>()));
		if (names.add(type.name())) {
			prefs.edit().putStringSet(params.getId(), names).apply();
		}
	}

	public static synchronized Set<CapabilityType> get(Context context, ConnectionParams params) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		Set<CapabilityType> types = EnumSet.noneOf(CapabilityType.class);
		for (String name : prefs.getStringSet(params.getId(), new HashSet<String>())) {
			types.add(CapabilityType.valueOf(name));
		}
		return types;
	}
}
