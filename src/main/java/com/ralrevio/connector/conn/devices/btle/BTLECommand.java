package com.ralrevio.connector.conn.devices.btle;

import android.os.SystemClock;

/**
 * One GATT operation on a characteristic, sent by the command queue. Two commands are equal when
 * they would do the same thing; the queue replaces a waiting command by an equal one.
 */
public abstract class BTLECommand {

	public static enum CommandType {
		SET_INDIC,
		SET_NOTIF,
		READ,
		WRITE
	}

	private final CommandType commandType;
	private final BTLECharacteristic characteristic;

	private long sentAtMs = -1;
	private int attemptCount = 0;

	protected BTLECommand(CommandType commandType, BTLECharacteristic characteristic) {
		this.commandType = commandType;
		this.characteristic = characteristic;
	}

	public CommandType getCommandType() {
		return commandType;
	}

	public BTLECharacteristic getCharacteristic() {
		return characteristic;
	}

	/**
	 * Time since the last send; 0 before the first.
	 */
	public long getElapsedMs() {
		return sentAtMs < 0 ? 0 : SystemClock.elapsedRealtime() - sentAtMs;
	}

	/**
	 * How many times the command was sent.
	 */
	public int getAttemptCount() {
		return attemptCount;
	}

	public void onSent() {
		sentAtMs = SystemClock.elapsedRealtime();
		attemptCount++;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		BTLECommand other = (BTLECommand) obj;
		return commandType == other.commandType && characteristic.equals(other.characteristic);
	}

	@Override
	public int hashCode() {
		return 31 * commandType.hashCode() + characteristic.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [" + characteristic + "]";
	}
}
