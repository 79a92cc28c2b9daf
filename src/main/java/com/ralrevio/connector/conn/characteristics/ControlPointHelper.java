package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.conn.devices.btle.BTLEGatt;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.packets.Packet;

/**
 * A helper that writes requests to a control point characteristic; the answers come back as
 * notifications, which reach {@link #processPacket} as packets.
 */
public abstract class ControlPointHelper extends CharacteristicHelper {

	private final BTLECharacteristic characteristic;

	public ControlPointHelper(Observer observer, BTLECharacteristic characteristic) {
		super(observer);
		this.characteristic = characteristic;
	}

	public BTLECharacteristic getCharacteristic() {
		return characteristic;
	}

	protected Observer getCpObserver() {
		return getObserver();
	}

	/**
	 * Writes one byte to the control point.
	 */
	protected BTLEQueueResult executeWriteCommand(byte data, Packet.Type packetType) {
		return executeWriteCommand(characteristic, new byte[] { data }, packetType);
	}

	/**
	 * Writes to the control point.
	 */
	protected BTLEQueueResult executeWriteCommand(byte[] data, Packet.Type packetType) {
		return executeWriteCommand(characteristic, data, packetType);
	}

	/**
	 * Writes one byte to another characteristic of the device.
	 */
	protected BTLEQueueResult executeWriteCommand(BTLECharacteristic target, byte data, Packet.Type packetType) {
		return executeWriteCommand(target, new byte[] { data }, packetType);
	}

	/**
	 * Queues the write on the device's GATT queue and starts the queue.
	 *
	 * @param packetType the request the data stands for
	 */
	protected BTLEQueueResult executeWriteCommand(BTLECharacteristic target, byte[] data, Packet.Type packetType) {
		final BTLEGatt gatt = getObserver().getBlteGatt();
		final BTLEQueueResult result = gatt.queueCommand(target.createWrite(data, packetType));
		gatt.executeCurrentCommandAndCheckNext();
		return result;
	}
}
