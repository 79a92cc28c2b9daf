/*
 * Response to an alarm query. On success it reads the maximum alarm count, the number of alarms
 * and their format version, one byte each. It then decodes that many alarms in sequence from the
 * same decoder. On failure the counts and version are -1 and the list is null.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.EchoFitAlarms;
import com.ralrevio.connector.packets.Packet;

import java.util.ArrayList;
import java.util.List;

public class EFCPR_GetAlarmsPacket extends EFCPR_Packet {

	private final int maxAlarmCount;
	private final int alarmCount;
	private final int alarmVersion;
	private final List<EchoFitAlarms.Alarm> alarms;
	
	public EFCPR_GetAlarmsPacket(EFCP_RspCode rspCode, Decoder decoder) {
		super(Packet.Type.EFCPR_GetAlarmsPacket, rspCode);
		
		if (rspCode != EFCP_RspCode.Success) {
			this.maxAlarmCount = -1;
			this.alarmCount = -1;
			this.alarmVersion = -1;
			this.alarms = null;
		} else {
			this.maxAlarmCount = decoder.uint8();
			this.alarmCount = decoder.uint8();
			this.alarmVersion = decoder.uint8();			
			
			this.alarms = new ArrayList<EchoFitAlarms.Alarm>(alarmCount);
			
			// Only format version 0 is decoded, and any other version throws on the first alarm.
			// With a count of zero the loop never runs, so an unknown version passes and gives an
			// empty list.
			for (int i=0; i < alarmCount; i++) {
				switch (alarmVersion) {
				case 0:
					this.alarms.add(AlarmCodecV0.decode(decoder));
					break;
	
				default:
					throw new UnsupportedOperationException("Unexpected alarm version " + alarmVersion);
				}							
			}
		}
	}
	
	public int getMaxAlarmCount() {
		return maxAlarmCount;
	}

	public List<EchoFitAlarms.Alarm> getAlarms() {
		return alarms;
	}

	@Override
	public String toString() {
		return "EFCPR_GetAlarmsPacket [maxAlarmCount=" + maxAlarmCount + ", alarmCount="
				+ alarmCount + ", alarmVersion = " + alarmVersion + ", alarms=" + alarms + ", getRspCode()=" + getRspCode() + "]";
	}

	public static byte encodeRequest() {
		return EFCP_OpCode.GetAlarms.getCode();
	}
}
