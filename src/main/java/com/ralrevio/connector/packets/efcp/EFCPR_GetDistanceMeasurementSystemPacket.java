/*
 * Response to a query for the distance measurement system. On success one byte is mapped through
 * the settings enum's fromCode. On failure the value is null and the decoder is not read. The
 * request is the single opcode byte.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.EchoFitUserSettings;
import com.ralrevio.connector.packets.Packet;

public class EFCPR_GetDistanceMeasurementSystemPacket extends EFCPR_Packet {
	
	private static final Logger logger = new Logger("EFCPR_GetDistanceMeasurementSystemPacket");

	/**
	 * Null whenever the response code is not Success; otherwise it holds whatever fromCode
	 * returned for the byte.
	 */
	private final EchoFitUserSettings.DistanceMeasurementSystem distanceMeasurementSystem;
	
	public EFCPR_GetDistanceMeasurementSystemPacket(EFCP_RspCode rspCode, Decoder decoder) {
		super(Packet.Type.EFCPR_GetDistanceMeasurementSystemPacket, rspCode);
		
		if (rspCode != EFCP_RspCode.Success) {
			this.distanceMeasurementSystem = null;
		} else {
			this.distanceMeasurementSystem = EchoFitUserSettings.DistanceMeasurementSystem.fromCode(decoder.uint8());
		}
	}
	
	public EchoFitUserSettings.DistanceMeasurementSystem getDistanceMeasurementSystem() {
		return distanceMeasurementSystem;
	}
	
	@Override
	public String toString() {
		return "EFCPR_GetDistanceMeasurementSystemPacket [system="
                + this.distanceMeasurementSystem
				+ ", getRspCode()=" + getRspCode() + "]";
	}

	public static byte encodeRequest() {
		return EFCP_OpCode.GetDistanceMeasurementSystem.getCode();
	}
}
