/*
 * Base of the EFCP packet types. It defines the one-byte type codes that split packets into events
 * and responses, and the one-byte opcodes used in requests. create reads the type byte and passes
 * the rest of the decoder to the event or response factory. Each enum builds a SparseArray index
 * from code to constant in its static block, so looking up an unknown code returns null.
 */
package com.ralrevio.connector.packets.efcp;

import android.util.SparseArray;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.Packet;

public abstract class EFCP_Packet extends Packet {
	
	private static final Logger log = new Logger("EFCP_Packet");

	protected EFCP_Packet(Type type) {
		super(type);
	}

	public enum EFCP_TypeCode {
		EventPacket(0xfd),
		ResponsePacket(0xfe);
		
		private static final SparseArray<EFCP_TypeCode> byCode = new SparseArray<EFCP_TypeCode>();
		static {
			for (EFCP_TypeCode typeCode : EFCP_TypeCode.values()) {
				// Keys are the byte codes widened to int. For example, 0xfd is stored under -3,
				// and fromCode widens the same byte the same way, so lookups still match.
				byCode.put(typeCode.getCode(), typeCode);
			}
		}
	
		private final byte code;
		private EFCP_TypeCode(int code) {
			// Any value above 0x7f becomes a negative byte. This works because every lookup also
			// goes through a byte.
			this.code = (byte)code;
		}
		
		public byte getCode() {
			return code;
		}
		
		public static EFCP_TypeCode fromCode(byte code) {
			return byCode.get(code);
		}
	};
	
	public enum EFCP_OpCode {
		GetUserProfile(0x01),
		SetUserProfile(0x02),
		GetGoals(0x0b),
		SetGoals(0x0c),
		GetMobileAlertsPreference(0x15),
		SetMobileAlertsPreference(0x16),
		GetAlarms(0x1f),
		SetAlarms(0x20),
		BeginFileListDownload(0x29),
		BeginFileDownload(0x2a),
		DeleteFile(0x33),
		GetDistanceMeasurementSystem(0x3d),
		SetDistanceMeasurementSystem(0x3e),
		AbortOperation(0xfc);
		
		private static final SparseArray<EFCP_OpCode> byCode = new SparseArray<EFCP_OpCode>();
		static {
			for (EFCP_OpCode opCode : EFCP_OpCode.values()) {
				byCode.put(opCode.getCode(), opCode);
			}
		}
	
		private final byte code;
		private EFCP_OpCode(int code) {
			this.code = (byte)code;
		}
		
		public byte getCode() {
			return code;
		}
		
		public static EFCP_OpCode fromCode(byte code) {
			return byCode.get(code);
		}
	};

	
	public static EFCP_Packet create(Decoder decoder) {
		EFCP_Packet result;
		
		// The unsigned value is narrowed to byte so it matches the keys built from getCode().
		byte typeCode = (byte)decoder.uint8();
		EFCP_TypeCode typeCodeE = EFCP_TypeCode.fromCode(typeCode);
		
		// An unknown type code yields null instead of an exception, so callers must check the
		// result.
		if (typeCodeE == null) {
			log.e("create invalid type code", typeCode);
			result = null;
		} else {
			switch (typeCodeE) {
			case EventPacket:
				result = EFCPE_Packet.create(decoder);
				break;
			case ResponsePacket:
				result = EFCPR_Packet.create(decoder);
				break;
			default:
				// This cannot be reached while the switch covers both constants.
				throw new AssertionError("Unexpected type code " + typeCodeE);
			}
		}
		
		return result;
	}

}
