package com.ralrevio.connector.packets.firmware;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.firmware.response.FCPR_GoToNordicDfuModePacket;

/**
 * The firmware control point, in EFCP's plain form: a request is one opcode byte, a response is
 * FE [opcode][result], result 01 meaning success.
 */
public final class FCP_Packet {

	private static final Logger log = new Logger("FCP_Packet");

	private static final int RESPONSE_CODE = 0xFE;

	private FCP_Packet() {}

	public enum FCP_OpCode {
		GOTO_NORDIC_DFU_MODE(0x01),
		REBOOT(0x02);

		private final byte code;

		FCP_OpCode(int code) {
			this.code = (byte) code;
		}

		public byte getCode() {
			return code;
		}
	}

	/**
	 * Decodes a response; null if it is not one or answers no request that has a response packet.
	 */
	public static Packet createResponse(Decoder decoder) {
		int first = decoder.uint8();
		if (first != RESPONSE_CODE) {
			log.w("createResponse not a response", first);
			return null;
		}
		byte op = (byte) decoder.uint8();
		int result = decoder.uint8();
		if (op == FCP_OpCode.GOTO_NORDIC_DFU_MODE.getCode()) {
			return new FCPR_GoToNordicDfuModePacket(result == 1);
		}
		log.e("createResponse unexpected op code", op);
		return null;
	}
}
