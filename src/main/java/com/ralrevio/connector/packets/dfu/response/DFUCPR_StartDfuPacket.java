package com.ralrevio.connector.packets.dfu.response;

import com.ralrevio.connector.packets.dfu.DFUCP_Packet.DFUCP_OpCode;

public class DFUCPR_StartDfuPacket extends DFUCPR_Packet {

	DFUCPR_StartDfuPacket(DFUCPR_RspCode rspCode) {
		super(Type.DFUCPR_StartDfuPacket, rspCode);
	}

	/**
	 * The request this packet answers: its opcode byte.
	 */
	public static byte encodeRequest() {
		return DFUCP_OpCode.START_DFU.getCode();
	}
}
