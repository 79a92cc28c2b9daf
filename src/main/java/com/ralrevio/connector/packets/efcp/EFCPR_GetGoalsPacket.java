/*
 * Response to a goals query. On success a version byte selects the goals codec, and version 0
 * decodes the rest of the payload. A failed response sets the version to -1 and the goals to null.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.EchoFitUserSettings;
import com.ralrevio.connector.packets.Packet;

public class EFCPR_GetGoalsPacket extends EFCPR_Packet {
	
	private final int goalsVersion;
	
	private final EchoFitUserSettings.Goals goals;
	
	public EFCPR_GetGoalsPacket(EFCP_RspCode rspCode, Decoder decoder) {
		super(Packet.Type.EFCPR_GetGoalsPacket, rspCode);
		
		if (rspCode != EFCP_RspCode.Success) {
			this.goalsVersion = -1;
			this.goals = null;
		} else {
			this.goalsVersion = decoder.uint8();			

			// A newer goals format needs a case here that chooses its codec. Until then, such a
			// response throws out of this constructor and so out of EFCPR_Packet.create.
			switch (goalsVersion) {
			case 0:
				this.goals = GoalsCodecV0.decode(decoder);
				break;

			default:
				throw new UnsupportedOperationException("Unexpected user profile version " + goalsVersion);
			}
		}
	}
	
	public EchoFitUserSettings.Goals getGoals() {
		return goals;
	}

	@Override
	public String toString() {
		return "EFCPR_GetGoalsPacket [goalsVersion=" + goalsVersion + ", goals=" + goals
				+ ", getRspCode()=" + getRspCode() + "]";
	}

	public static byte encodeRequest() {
		return EFCP_OpCode.GetGoals.getCode();
	}
}
