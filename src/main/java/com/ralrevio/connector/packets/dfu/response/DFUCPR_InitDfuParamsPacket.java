package com.ralrevio.connector.packets.dfu.response;

import com.ralrevio.connector.packets.dfu.DFUCP_Packet.DFUCP_OpCode;

public class DFUCPR_InitDfuParamsPacket extends DFUCPR_Packet {

	DFUCPR_InitDfuParamsPacket(DFUCPR_RspCode rspCode) {
		super(Type.DFUCPR_InitDfuParamsPacket, rspCode);
	}

	/**
	 * The request this packet answers: its opcode byte.
	 */
	public static byte encodeRequest() {
		return DFUCP_OpCode.INIT_DFU_PARAMS.getCode();
	}
}
