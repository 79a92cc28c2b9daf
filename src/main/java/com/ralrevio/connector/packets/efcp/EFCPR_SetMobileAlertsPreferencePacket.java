/*
 * Handles the device's response to a request that sets the mobile alerts preference, and builds
 * that request. The constructor keeps only the response code.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.EchoFitUserSettings;

public class EFCPR_SetMobileAlertsPreferencePacket extends EFCPR_Packet {

	public EFCPR_SetMobileAlertsPreferencePacket(EFCP_RspCode rspCode, Decoder decoder) {
		super(Type.EFCPR_SetMobileAlertsPreferencePacket, rspCode);
	}
	
	public static byte[] encodeRequest(EchoFitUserSettings.MobileAlertsPreference preference) {
		// The request is two bytes. The cast keeps only the low 8 bits of the preference code.
		byte[] result = new byte[] { EFCP_OpCode.SetMobileAlertsPreference.getCode(), (byte) preference.getCode() };
		return result;
	}
	
	@Override
	public String toString() {
		return "EFCPR_SetMobileAlertsPreferencePacket [getRspCode()=" + getRspCode() + "]";
	}
	
}
