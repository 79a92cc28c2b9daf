/*
 * Handles the device's response to a request that sets goals, and builds that request, whose body
 * is written by GoalsCodecV0.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.EchoFitUserSettings;

public class EFCPR_SetGoalsPacket extends EFCPR_Packet {

	public EFCPR_SetGoalsPacket(EFCP_RspCode rspCode, Decoder decoder) {
		super(Type.EFCPR_SetGoalsPacket, rspCode);
	}

	public static byte[] encodeRequest(EchoFitUserSettings.Goals goals) {
		// The layout is the opcode byte, a zero byte, then the codec output starting at offset 2,
		// so the length is 2 plus the codec's encoded length.
		byte[] result = new byte[2 + GoalsCodecV0.encodedLength()];
		
		result[0] = EFCP_OpCode.SetGoals.getCode();
		result[1] = 0;
		
		GoalsCodecV0.encode(goals, result, 2);

		return result;
	}
	
	@Override
	public String toString() {
		return "EFCPR_SetGoalsPacket [getRspCode()=" + getRspCode() + "]";
	}
	
}
