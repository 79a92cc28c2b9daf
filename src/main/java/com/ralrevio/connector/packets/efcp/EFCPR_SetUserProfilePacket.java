/*
 * Handles the device's response to a request that sets the user profile, and builds that request,
 * whose body is written by UserProfileCodecV0.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.EchoFitUserSettings;

public class EFCPR_SetUserProfilePacket extends EFCPR_Packet {

	public EFCPR_SetUserProfilePacket(EFCP_RspCode rspCode, Decoder decoder) {
		super(Type.EFCPR_SetUserProfilePacket, rspCode);
	}
	
	public static byte[] encodeRequest(EchoFitUserSettings.UserProfile userProfile) {
		// The layout is the opcode, a zero byte, then the profile encoded at offset 2. The buffer
		// is sized exactly for this, so the codec must write no more than encodedLength bytes.
		byte[] result = new byte[2 + UserProfileCodecV0.encodedLength()];
		
		result[0] = EFCP_OpCode.SetUserProfile.getCode();
		result[1] = 0;
		
		UserProfileCodecV0.encode(userProfile, result, 2);

		return result;
	}
	
	@Override
	public String toString() {
		return "EFCPR_SetUserProfilePacket [getRspCode()=" + getRspCode() + "]";
	}
}
