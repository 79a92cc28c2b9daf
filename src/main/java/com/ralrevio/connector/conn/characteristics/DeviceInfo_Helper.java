package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.conn.devices.btle.BTLEGatt;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.deviceinfo.DeviceInfoPacket;

import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Serves DeviceInfo from the standard string characteristics: device name (0x2A00), firmware
 * revision (0x2A26) and serial number (0x2A25). A read is asked with {@link #sendReadDeviceInfo};
 * its value reaches the listeners once read. Values read without being asked (the read a few
 * seconds after connecting) are not reported.
 */
public class DeviceInfo_Helper extends CharacteristicHelper implements DeviceInfo {

	private final Logger logger;

	/**
	 * The GATT layer's characteristics by type, refilled on every discovery; looked up at each
	 * read so a read always goes to the current link.
	 */
	private final Map<BTLECharacteristic.Type, BTLECharacteristic> characteristics;
	private final BTLEGatt gatt;

	private final CopyOnWriteArraySet<DeviceInfo.Listener> listeners = new CopyOnWriteArraySet<>();
	private final EnumSet<DeviceInfo.Type> pendingReads = EnumSet.noneOf(DeviceInfo.Type.class);

	public DeviceInfo_Helper(Context context, String id, Observer observer,
			Map<BTLECharacteristic.Type, BTLECharacteristic> characteristics, BTLEGatt gatt) {
		super(observer);
		this.logger = new Logger("DeviceInfo_Helper-" + id);
		this.characteristics = characteristics;
		this.gatt = gatt;
	}

	private static BTLECharacteristic.Type toCharacteristicType(DeviceInfo.Type type) {
		switch (type) {
			case DEVICE_NAME:
				return BTLECharacteristic.Type.DEVICE_NAME;
			case FIRMWARE_REVISION:
				return BTLECharacteristic.Type.FIRMWARE_REVISION;
			case SERIAL_NUMBER:
				return BTLECharacteristic.Type.SERIAL_NUMBER;
			default:
				throw new AssertionError("Unexpected enum constant " + type);
		}
	}

	private static DeviceInfo.Type toDeviceInfoType(BTLECharacteristic.Type type) {
		for (DeviceInfo.Type t : DeviceInfo.Type.values()) {
			if (toCharacteristicType(t) == type) {
				return t;
			}
		}
		return null;
	}

	private BTLECharacteristic getCharacteristic(DeviceInfo.Type type) {
		return characteristics.get(toCharacteristicType(type));
	}

	@Override
	public void onDeviceConnected() {
		super.onDeviceConnected();
		synchronized (pendingReads) {
			pendingReads.clear();
		}
		for (DeviceInfo.Type type : DeviceInfo.Type.values()) {
			if (getCharacteristic(type) != null) {
				registerCapability(CapabilityType.DeviceInfo);
				return;
			}
		}
		logger.w("onDeviceConnected no device information characteristic");
	}

	// DeviceInfo

	@Override
	public void addListener(DeviceInfo.Listener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(DeviceInfo.Listener listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean sendReadDeviceInfo(DeviceInfo.Type type) {
		final BTLECharacteristic characteristic = getCharacteristic(type);
		if (characteristic == null || !characteristic.supportsRead()) {
			logger.e("sendReadDeviceInfo not readable", type);
			return false;
		}
		synchronized (pendingReads) {
			pendingReads.add(type);
		}
		final BTLEQueueResult result = gatt.queueCommand(characteristic.createRead());
		gatt.executeCurrentCommandAndCheckNext();
		logger.i("sendReadDeviceInfo", type, result);
		if (!result.success()) {
			synchronized (pendingReads) {
				pendingReads.remove(type);
			}
		}
		return result.success();
	}

	// BTLE

	@Override
	public void processPacket(Packet packet) {
		if (packet.getType() != Packet.Type.DeviceInfoPacket) {
			return;
		}
		final DeviceInfoPacket infoPacket = (DeviceInfoPacket) packet;
		final DeviceInfo.Type type = toDeviceInfoType(infoPacket.getCharacteristicType());
		if (type == null) {
			return;
		}
		synchronized (pendingReads) {
			if (!pendingReads.remove(type)) {
				logger.d("processPacket not asked for", type);
				return;
			}
		}
		notifyDeviceInfo(type, infoPacket.getValue());
	}

	private void notifyDeviceInfo(final DeviceInfo.Type type, final String value) {
		logger.d("notifyDeviceInfo", type, value);
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DeviceInfo.Listener listener : listeners) {
					listener.onDeviceInfo(type, value);
				}
			}
		});
	}

	@Override
	protected void clearListeners() {
		listeners.clear();
	}
}
