/*
 * Response to setting alarms, which holds only the response code, plus the encoder for the
 * request.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.EchoFitAlarms;
import com.ralrevio.connector.packets.Packet;

import java.util.List;

public class EFCPR_SetAlarmsPacket extends EFCPR_Packet {

	public EFCPR_SetAlarmsPacket(EFCP_RspCode rspCode, Decoder decoder) {
		super(Packet.Type.EFCPR_SetAlarmsPacket, rspCode);
	}

	public static byte[] encodeRequest(List<EchoFitAlarms.Alarm> alarms) {
		
		// The layout is opcode, alarm count, format version 0, then each alarm in the version 0
		// encoding, back to back. With three alarms the buffer is 3 plus three times the encoded
		// length. The count byte holds the list size modulo 256.
		byte [] data = new byte[1 + 1 + 1 + AlarmCodecV0.encodedLength() * alarms.size()];
		
		data[0] = EFCP_OpCode.SetAlarms.getCode();
		
		data[1] = (byte) alarms.size();
		// alarm version
		data[2] = 0;
		
		int pos = 3;
		
		for (EchoFitAlarms.Alarm alarm : alarms) {
			AlarmCodecV0.encode(alarm, data, pos);
			pos += AlarmCodecV0.encodedLength();
		}
		
		return data;
	}

	@Override
	public String toString() {
		return "EFCPR_SetAlarmsPacket [getRspCode()=" + getRspCode() + "]";
	}
}
