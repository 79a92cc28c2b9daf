package com.ralrevio.connector.conn.devices.btle;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.util.WFUtility;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * A supported GATT characteristic: its {@link Type} (found from its UUID) and the value it had
 * when this object was made. The GATT layer makes a new object with a copy of the value for every
 * read or notification, so a value never changes under its reader.
 */
public class BTLECharacteristic {

	private static final Logger logger = new Logger("BTLECharacteristic");

	/** Client Characteristic Configuration descriptor, which turns notifications on and off. */
	public static final UUID CCCD_UUID = sig(0x2902);

	/** 16-bit codes on the Bluetooth SIG base UUID. */
	private static UUID sig(int code) {
		return UUID.fromString(String.format(Locale.US, "0000%04X-0000-1000-8000-00805F9B34FB", code));
	}

	/** 16-bit codes on the vendor base UUID of the display service (A026EE02-0A7D-...). */
	private static UUID vendor(int code) {
		return UUID.fromString(String.format(Locale.US, "A026%04X-0A7D-4AB3-97FA-F1500F9FEB8B", code));
	}

	/** 16-bit codes on the Nordic legacy DFU base UUID. */
	private static UUID nordic(int code) {
		return UUID.fromString(String.format(Locale.US, "0000%04X-1212-EFDE-1523-785FEABCD123", code));
	}

	/**
	 * Supported characteristics by UUID. Standard ones use their Bluetooth SIG codes. The vendor
	 * ones use the vendor base with the code of their service (BTLEService.Type) plus 0x10 per
	 * characteristic; the Nordic DFU ones the Nordic base.
	 */
	public static enum Type {
		// Generic access (0x1800) and device information (0x180A)
		DEVICE_NAME(sig(0x2A00)),
		SERIAL_NUMBER(sig(0x2A25)),
		FIRMWARE_REVISION(sig(0x2A26)),

		// Battery (0x180F)
		BATTERY_LEVEL(sig(0x2A19)),
		BATTERY_POWER_STATE(sig(0x2A1A)),
		BATTERY_LEVEL_STATE(sig(0x2A1B)),

		// Heart rate (0x180D), running (0x1814), cycling (0x1816, 0x1818)
		HEARTRATE_MEASUREMENT(sig(0x2A37)),
		RUN_SPEED_CADENCE_MEASUREMENT(sig(0x2A53)),
		CYC_SPEED_CADENCE_MEASUREMENT(sig(0x2A5B)),
		CYC_POWER_METER_MEASUREMENT(sig(0x2A63)),
		CYC_POWER_METER_CONTROL_POINT(sig(0x2A66)),

		// Vendor characteristics on standard services
		CYC_POWER_METER_WAHOO_CONTROL_POINT(vendor(0x1828)),
		CYC_POWER_METER_MEASUREMENT_DEPRECATED(vendor(0x1838)),
		TICKRX_CONTROL_POINT(vendor(0x181D)),
		TICKRX_MOTION_ANALYSIS_CUMULATIVE(vendor(0x182D)),
		MOTION_ANALYSIS_MEASUREMENT(vendor(0x1824)),

		// Firmware service (0xEE01)
		FIRMWARE_CONTROL_POINT(vendor(0xEE11)),
		FIRMWARE_DEBUG(vendor(0xEE21)),

		// Display service (0xEE02)
		DISPLAY_CONTROL_POINT(vendor(0xEE12)),
		DISPLAY_WAHOO_ENVIRONMENTAL(vendor(0xEE22)),

		// Data transfer service (0xEE03)
		DATA_TRANSFER_CONTROL_POINT(vendor(0xEE13)),

		// EchoFit service (0x1010)
		ECHOFIT_CONTROL_POINT(vendor(0x1020)),
		WAHOO_CONNECTION_CONTROL_POINT(vendor(0x1030)),

		// Nordic legacy DFU service (0x1530)
		NORDIC_DFU_CONTROL_POINT(nordic(0x1531)),
		NORDIC_DFU_PACKET(nordic(0x1532));

		private static final Map<UUID, Type> typesByUuid = new HashMap<>();

		static {
			for (Type type : values()) {
				typesByUuid.put(type.uuid, type);
			}
		}

		private final UUID uuid;

		Type(UUID uuid) {
			this.uuid = uuid;
		}

		public UUID getUuid() {
			return uuid;
		}

		/**
		 * @return null for an unsupported UUID
		 */
		public static Type fromUuid(UUID uuid) {
			return typesByUuid.get(uuid);
		}
	}

	/**
	 * @return null when the characteristic's UUID is not supported
	 */
	public static BTLECharacteristic create(BluetoothGattCharacteristic characteristic) {
		return create(characteristic, characteristic.getValue());
	}

	/**
	 * With the value given by a GATT callback; the value is copied.
	 *
	 * @return null when the characteristic's UUID is not supported
	 */
	static BTLECharacteristic create(BluetoothGattCharacteristic characteristic, byte[] value) {
		final Type type = Type.fromUuid(characteristic.getUuid());
		if (type == null) {
			return null;
		}
		return new BTLECharacteristic(characteristic, type, value);
	}

	private final BluetoothGattCharacteristic rawCharacteristic; // null for test packets
	private final Type type;
	private final byte[] value;

	BTLECharacteristic(BluetoothGattCharacteristic rawCharacteristic, Type type, byte[] value) {
		this.rawCharacteristic = rawCharacteristic;
		this.type = type;
		this.value = value != null ? value.clone() : null;
	}

	public Type getType() {
		return type;
	}

	public boolean isType(Type type) {
		return this.type == type;
	}

	/**
	 * A copy of the value this object was made with; may be null.
	 */
	public byte[] getValue() {
		return value != null ? value.clone() : null;
	}

	public String getValueHumanReadable() {
		return value != null ? WFUtility.getHexString(value) : "null";
	}

	public BluetoothGattCharacteristic getRawCharacteristic() {
		return rawCharacteristic;
	}

	private boolean hasProperty(int property) {
		return rawCharacteristic != null && (rawCharacteristic.getProperties() & property) != 0;
	}

	/**
	 * Readable characteristics are read once a few seconds after connecting.
	 */
	public boolean isReadable() {
		return supportsRead();
	}

	public boolean supportsRead() {
		return hasProperty(BluetoothGattCharacteristic.PROPERTY_READ);
	}

	public boolean supportsNotification() {
		return hasProperty(BluetoothGattCharacteristic.PROPERTY_NOTIFY);
	}

	private boolean supportsIndication() {
		return hasProperty(BluetoothGattCharacteristic.PROPERTY_INDICATE);
	}

	private BluetoothGattDescriptor getCccd() {
		return rawCharacteristic != null ? rawCharacteristic.getDescriptor(CCCD_UUID) : null;
	}

	public BTLECommand createRead() {
		return new BTLEReadCommand(this);
	}

	/**
	 * @return null when the characteristic cannot notify or has no configuration descriptor
	 */
	public BTLECommand createSetNotification(boolean enable) {
		final BluetoothGattDescriptor cccd = getCccd();
		if (!supportsNotification() || cccd == null) {
			return null;
		}
		return new BTLENotifyCommand(this, cccd, enable);
	}

	/**
	 * @return null when the characteristic cannot indicate or has no configuration descriptor
	 */
	public BTLECommand createSetIndicate(boolean enable) {
		final BluetoothGattDescriptor cccd = getCccd();
		if (!supportsIndication() || cccd == null) {
			return null;
		}
		return new BTLEIndicateCommand(this, cccd, enable);
	}

	/**
	 * @param packetType the request the data stands for
	 */
	public BTLEWriteCommand createWrite(byte[] data, Packet.Type packetType) {
		return new BTLEWriteCommand(this, data, packetType);
	}

	public void logInfo() {
		logger.d("logInfo", type, type.getUuid(), "properties",
				rawCharacteristic != null ? rawCharacteristic.getProperties() : 0);
	}

	/**
	 * Same type on the same GATT characteristic, whatever the value.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BTLECharacteristic)) {
			return false;
		}
		BTLECharacteristic other = (BTLECharacteristic) obj;
		if (type != other.type) {
			return false;
		}
		if (rawCharacteristic == other.rawCharacteristic) {
			return true;
		}
		return rawCharacteristic != null && other.rawCharacteristic != null
				&& rawCharacteristic.getInstanceId() == other.rawCharacteristic.getInstanceId();
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}

	@Override
	public String toString() {
		return type.toString();
	}
}
