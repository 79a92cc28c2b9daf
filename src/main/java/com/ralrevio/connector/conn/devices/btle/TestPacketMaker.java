package com.ralrevio.connector.conn.devices.btle;

import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.connector.packets.Packet;

/**
 * Makes packets from test broadcasts, as if the device had sent them. The broadcast carries the
 * device address ("btAddress"), the characteristic type name ("characteristicType", a
 * {@link BTLECharacteristic.Type}) and the value ("value", a byte array).
 */
class TestPacketMaker {

	static final String ACTION_TEST_PACKET = "com.ralrevio.connector.ACTION_TEST_PACKET";
	static final String EXTRA_CHARACTERISTIC_TYPE = "characteristicType";
	static final String EXTRA_VALUE = "value";

	private TestPacketMaker() {
	}

	static IntentFilter createFilter() {
		return new IntentFilter(ACTION_TEST_PACKET);
	}

	/**
	 * @return null when the intent names no known characteristic type or carries no value the
	 * type's packets understand
	 */
	static Packet createPacketFromIntent(Intent intent) {
		final String typeName = intent.getStringExtra(EXTRA_CHARACTERISTIC_TYPE);
		final byte[] value = intent.getByteArrayExtra(EXTRA_VALUE);
		if (typeName == null || value == null) {
			return null;
		}
		final BTLECharacteristic.Type type;
		try {
			type = BTLECharacteristic.Type.valueOf(typeName);
		} catch (IllegalArgumentException e) {
			return null;
		}
		return Packet.create(new BTLECharacteristic(null, type, value));
	}
}
