package com.ralrevio.connector.packets.dfu.response;

import com.ralrevio.connector.packets.dfu.DFUCP_Packet.DFUCP_OpCode;

public class DFUCPR_RecieveFirmwareImagePacket extends DFUCPR_Packet {

	DFUCPR_RecieveFirmwareImagePacket(DFUCPR_RspCode rspCode) {
		super(Type.DFUCPR_RecieveFirmwareImagePacket, rspCode);
	}

	/**
	 * The request this packet answers: its opcode byte.
	 */
	public static byte encodeRequest() {
		return DFUCP_OpCode.RECEIVE_FIRMWARE_IMAGE.getCode();
	}
}
