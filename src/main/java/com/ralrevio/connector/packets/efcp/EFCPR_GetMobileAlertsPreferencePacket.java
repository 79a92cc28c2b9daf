/*
 * Response to a mobile alerts preference query. On success the first byte is the highest supported
 * preference code, expanded into the set of every code from zero up to it. The second byte is the
 * current preference. On failure both fields are null.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.EchoFitUserSettings;
import com.ralrevio.connector.packets.Packet;

import java.util.EnumSet;

public class EFCPR_GetMobileAlertsPreferencePacket extends EFCPR_Packet {
	
	private static final Logger logger = new Logger("EFCPR_GetMobileAlertsPreferencePacket");

	private final EnumSet<EchoFitUserSettings.MobileAlertsPreference> supportedPreferences;
	
	private final EchoFitUserSettings.MobileAlertsPreference preference;
	
	public EFCPR_GetMobileAlertsPreferencePacket(EFCP_RspCode rspCode, Decoder decoder) {
		super(Packet.Type.EFCPR_GetMobileAlertsPreferencePacket, rspCode);
		
		if (rspCode != EFCP_RspCode.Success) {
			this.supportedPreferences = null;
			this.preference = null;
		} else {
			int supportedCodes = decoder.uint8();
			
			this.supportedPreferences = EnumSet.noneOf(EchoFitUserSettings.MobileAlertsPreference.class);
			
			// The bound is inclusive, so a byte of 2 adds codes 0, 1 and 2. A code with no
			// matching constant is logged and left out of the set instead of failing the decode.
			for (int i = 0; i <= supportedCodes; i++) {
				EchoFitUserSettings.MobileAlertsPreference maPref = EchoFitUserSettings.MobileAlertsPreference.fromCode(i);
				if (maPref == null) {
					logger.e("device supports mobile alerts preference we don't: " + i);
				} else {
					supportedPreferences.add(maPref);
				}
			}
			
			// Read after the loop so the byte order matches the response: the supported-range byte
			// comes first and the current preference second.
			this.preference = EchoFitUserSettings.MobileAlertsPreference.fromCode(decoder.uint8());
		}
	}
	
	public EnumSet<EchoFitUserSettings.MobileAlertsPreference> getSupportedMobileAlertsPreferences() {
		return supportedPreferences;
	}

	public EchoFitUserSettings.MobileAlertsPreference getMobileAlertsPreference() {
		return preference;
	}

	@Override
	public String toString() {
		return "EFCPR_GetMobileAlertsPreferencePacket [supportedPreferences=" + supportedPreferences
				+ ", preference=" + preference + ", getRspCode()=" + getRspCode() + "]";
	}

	public static byte encodeRequest() {
		return EFCP_OpCode.GetMobileAlertsPreference.getCode();
	}
}
