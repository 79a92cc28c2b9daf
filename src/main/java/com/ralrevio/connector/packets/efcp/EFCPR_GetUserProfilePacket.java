/*
 * Response to a user profile query. On success a version byte chooses the profile codec, and
 * version 0 decodes the remaining bytes into a UserProfile. Any other version throws
 * UnsupportedOperationException from the constructor. A failed response sets the version to -1 and
 * the profile to null. The request is just the opcode byte.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.EchoFitUserSettings;
import com.ralrevio.connector.packets.Packet;

public class EFCPR_GetUserProfilePacket extends EFCPR_Packet {
	
	private final int userProfileVersion;
	
	private final EchoFitUserSettings.UserProfile userProfile;
	
	public EFCPR_GetUserProfilePacket(EFCP_RspCode rspCode, Decoder decoder) {
		super(Packet.Type.EFCPR_GetUserProfilePacket, rspCode);
		
		if (rspCode != EFCP_RspCode.Success) {
			this.userProfileVersion = -1;
			this.userProfile = null;
		} else {
			this.userProfileVersion = decoder.uint8();			

			switch (userProfileVersion) {
			case 0:
				this.userProfile = UserProfileCodecV0.decode(decoder);
				break;

			default:
				throw new UnsupportedOperationException("Unexpected user profile version " + userProfileVersion);
			}
		}
	}
	
	public EchoFitUserSettings.UserProfile getUserProfile() {
		return userProfile;
	}

	@Override
	public String toString() {
		return "EFCPR_GetUserProfilePacket [userProfileVersion=" + userProfileVersion
				+ ", userProfile=" + userProfile + ", getRspCode()=" + getRspCode() + "]";
	}

	public static byte encodeRequest() {
		return EFCP_OpCode.GetUserProfile.getCode();
	}
}
