package com.ralrevio.connector.packets.deviceinfo;

import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.packets.Packet;

import java.nio.charset.StandardCharsets;

/**
 * The value of a standard string characteristic (device name, firmware revision, serial number),
 * read as UTF-8.
 */
public class DeviceInfoPacket extends Packet {

	private final BTLECharacteristic.Type characteristicType;
	private final String value;

	public DeviceInfoPacket(BTLECharacteristic.Type characteristicType, byte[] value) {
		super(Type.DeviceInfoPacket);
		this.characteristicType = characteristicType;
		this.value = new String(value, StandardCharsets.UTF_8);
	}

	public BTLECharacteristic.Type getCharacteristicType() {
		return characteristicType;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "DeviceInfoPacket [" + characteristicType + "=" + value + "]";
	}
}
