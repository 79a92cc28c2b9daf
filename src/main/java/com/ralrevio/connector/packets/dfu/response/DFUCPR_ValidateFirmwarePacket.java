package com.ralrevio.connector.packets.dfu.response;

import com.ralrevio.connector.packets.dfu.DFUCP_Packet.DFUCP_OpCode;

public class DFUCPR_ValidateFirmwarePacket extends DFUCPR_Packet {

	DFUCPR_ValidateFirmwarePacket(DFUCPR_RspCode rspCode) {
		super(Type.DFUCPR_ValidateFirmwarePacket, rspCode);
	}

	/**
	 * The request this packet answers: its opcode byte.
	 */
	public static byte encodeRequest() {
		return DFUCP_OpCode.VALIDATE_FIRMWARE.getCode();
	}
}
