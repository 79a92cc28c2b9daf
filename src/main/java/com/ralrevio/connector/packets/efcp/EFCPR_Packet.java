/*
 * Base for responses to requests the app sends, and the factory that decodes them. create expects
 * the first byte already consumed, reads the echoed opcode and then the response code, and
 * dispatches on the opcode. The chosen subclass constructor reads its own fields from the same
 * decoder. An unknown opcode or response code is logged and makes create return null.
 */
package com.ralrevio.connector.packets.efcp;

import android.util.SparseArray;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.Packet;

public abstract class EFCPR_Packet extends EFCP_Packet {

	private static final Logger logger = new Logger("EFCPR_Packet");

	public enum EFCP_RspCode {
		Success(1),

		OpCodeNotSupported(2),

		InvalidParameter(3),

		OperationFailed(4);

		private final byte code;

		/**
		 * Codes are narrowed to byte so the keys in byCode match the byte that create casts from
		 * the decoder's uint8 value.
		 */
		EFCP_RspCode(int code) {
			this.code = (byte) code;
		}

		public byte getCode() {
			return this.code;
		}

		private static final SparseArray<EFCP_RspCode> byCode = new SparseArray<EFCP_RspCode>();

		static {
			for (EFCP_RspCode s : values()) {
				byCode.put(s.getCode(), s);
			}
		}

		public static EFCP_RspCode fromCode(byte code) {
			return byCode.get(code);
		}

		public boolean success() {
			return this == Success;
		}
	}

	private final EFCP_RspCode rspCode;

	protected EFCPR_Packet(Packet.Type type, EFCP_RspCode rspCode) {
		super(type);
		this.rspCode = rspCode;
	}

	public EFCP_RspCode getRspCode() {
		return rspCode;
	}

	/**
	 * This would throw NullPointerException if the response code were null; create only builds a
	 * packet after finding a non-null code.
	 */
	public boolean success() {
		return this.rspCode.success();
	}

	public static EFCPR_Packet create(Decoder decoder) {

		EFCPR_Packet packet = null;

		decoder.assertPosition(1);

		byte rawOpCode = (byte) decoder.uint8();

		EFCP_OpCode opCode = EFCP_OpCode.fromCode(rawOpCode);

		// The response code is read only once the opcode is recognised, so an unknown opcode
		// leaves the decoder one byte on, not two.
		if (opCode == null) {
			logger.e("create invalid op code", rawOpCode);
		} else {

			byte rawRspCode = (byte) decoder.uint8();

			EFCP_RspCode rspCode = EFCP_RspCode.fromCode(rawRspCode);

			if (rspCode == null) {
				logger.e("create invalid rsp code", rawRspCode);
			} else {

				// Each listed opcode maps to one response class. An EFCP_OpCode constant with no
				// case here reaches the default and throws AssertionError instead of returning
				// null.
				switch (opCode) {
				case GetUserProfile:
					packet = new EFCPR_GetUserProfilePacket(rspCode, decoder);
					break;
				case SetUserProfile:
					packet = new EFCPR_SetUserProfilePacket(rspCode, decoder);
					break;
				case GetGoals:
					packet = new EFCPR_GetGoalsPacket(rspCode, decoder);
					break;
				case SetGoals:
					packet = new EFCPR_SetGoalsPacket(rspCode, decoder);
					break;

				case GetMobileAlertsPreference:
					packet = new EFCPR_GetMobileAlertsPreferencePacket(rspCode, decoder);
					break;
				case SetMobileAlertsPreference:
					packet = new EFCPR_SetMobileAlertsPreferencePacket(rspCode, decoder);
					break;

				case GetAlarms:
					packet = new EFCPR_GetAlarmsPacket(rspCode, decoder);
					break;
				case SetAlarms:
					packet = new EFCPR_SetAlarmsPacket(rspCode, decoder);
					break;

				case AbortOperation:
					packet = new EFCPR_AbortOperationPacket(rspCode, decoder);
					break;
				case BeginFileDownload:
					packet = new EFCPR_BeginFileDownloadPacket(rspCode, decoder);
					break;
				case BeginFileListDownload:
					packet = new EFCPR_BeginFileListDownloadPacket(rspCode, decoder);
					break;
				case DeleteFile:
					packet = new EFCPR_DeleteFilePacket(rspCode, decoder);
					break;

				case GetDistanceMeasurementSystem:
					packet = new EFCPR_GetDistanceMeasurementSystemPacket(rspCode, decoder);
					break;
				case SetDistanceMeasurementSystem:
					packet = new EFCPR_SetDistanceMeasurementSystemPacket(rspCode, decoder);
					break;

				default:
					throw new AssertionError("Unexpected op code " + opCode);
				}
			}
		}

		return packet;
	}

}
