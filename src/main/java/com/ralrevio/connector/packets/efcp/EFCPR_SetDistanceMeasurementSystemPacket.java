/*
 * Handles the device's response to a request that sets the distance measurement system, and builds
 * that request. The constructor keeps only the response code and reads nothing from the decoder.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.EchoFitUserSettings;

public class EFCPR_SetDistanceMeasurementSystemPacket extends EFCPR_Packet {

	public EFCPR_SetDistanceMeasurementSystemPacket(EFCP_RspCode rspCode, Decoder decoder) {
		super(Type.EFCPR_SetDistanceMeasurementSystemPacket, rspCode);
	}

	public static byte[] encodeRequest(EchoFitUserSettings.DistanceMeasurementSystem system) {
		// The request is two bytes: the opcode, then the code of the chosen system.
		byte[] result = new byte[] { EFCP_OpCode.SetDistanceMeasurementSystem.getCode(), system.getCode() };
		return result;
	}
	
	@Override
	public String toString() {
		return "EFCPR_SetDistanceMeasurementSystemPacket [getRspCode()=" + getRspCode() + "]";
	}

}
