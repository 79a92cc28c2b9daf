package com.ralrevio.connector.conn.devices.btle;

import android.bluetooth.BluetoothGattCharacteristic;

import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.util.WFUtility;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes data to a characteristic. The packet type names the request the data stands for. Each
 * write has its own command id, which is not part of equality.
 */
public class BTLEWriteCommand extends BTLECommand {

	private static final AtomicInteger nextCommandId = new AtomicInteger(1);

	private final byte[] data;
	private final Packet.Type packetType;
	private final int commandId;

	BTLEWriteCommand(BTLECharacteristic characteristic, byte[] data, Packet.Type packetType) {
		super(CommandType.WRITE, characteristic);
		this.data = data.clone();
		this.packetType = packetType;
		this.commandId = nextCommandId.getAndIncrement();
	}

	public Packet.Type getPacketType() {
		return packetType;
	}

	public BluetoothGattCharacteristic getBluetoothGattCharacteristic() {
		return getCharacteristic().getRawCharacteristic();
	}

	public byte[] getData() {
		return data.clone();
	}

	public int getCommandId() {
		return commandId;
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		BTLEWriteCommand other = (BTLEWriteCommand) obj;
		return packetType == other.packetType && Arrays.equals(data, other.data);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Arrays.hashCode(data);
	}

	@Override
	public String toString() {
		return "BTLEWriteCommand [" + getCharacteristic() + " " + packetType + " id=" + commandId + " "
				+ WFUtility.getHexString(data) + "]";
	}
}
