package com.ralrevio.connector.packets.firmware.response;

import com.ralrevio.connector.packets.Packet;

/**
 * Response to the firmware control point's GOTO_NORDIC_DFU_MODE request.
 */
public class FCPR_GoToNordicDfuModePacket extends Packet {

	private final boolean success;

	public FCPR_GoToNordicDfuModePacket(boolean success) {
		super(Type.FCPR_GoToNordicDfuModePacket);
		this.success = success;
	}

	public boolean successfull() {
		return success;
	}

	@Override
	public String toString() {
		return "FCPR_GoToNordicDfuModePacket [success=" + success + "]";
	}
}
