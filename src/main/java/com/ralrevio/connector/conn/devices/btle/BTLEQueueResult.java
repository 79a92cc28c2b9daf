package com.ralrevio.connector.conn.devices.btle;

/**
 * Result of adding a command to the GATT command queue.
 */
public enum BTLEQueueResult {
	/** Queued. */
	QUEUE_COMMAND_OK,
	/** Queued in place of an identical command that was still waiting. */
	QUEUE_COMMAND_REPLACED,
	/** Not queued: the device is not connected. */
	QUEUE_DISABLED;

	public boolean success() {
		return this == QUEUE_COMMAND_OK || this == QUEUE_COMMAND_REPLACED;
	}

	public boolean successNoReplace() {
		return this == QUEUE_COMMAND_OK;
	}
}
