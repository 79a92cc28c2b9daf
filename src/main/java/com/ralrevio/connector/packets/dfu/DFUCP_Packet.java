package com.ralrevio.connector.packets.dfu;

/**
 * Requests written to the Nordic (legacy) DFU control point: one opcode byte.
 */
public final class DFUCP_Packet {

	private DFUCP_Packet() {}

	public enum DFUCP_OpCode {
		START_DFU(0x01),
		INIT_DFU_PARAMS(0x02),
		RECEIVE_FIRMWARE_IMAGE(0x03),
		VALIDATE_FIRMWARE(0x04),
		ACTIVATE_AND_RESET(0x05),
		EXIT_DFU(0x06),
		REPORT_RECEIVED_SIZE(0x07),
		/** First byte of every control point response: 10 [request opcode][status]. */
		RESPONSE(0x10);

		private final byte code;

		DFUCP_OpCode(int code) {
			this.code = (byte) code;
		}

		public byte getCode() {
			return code;
		}

		public static DFUCP_OpCode fromCode(int code) {
			for (DFUCP_OpCode op : values()) {
				if ((op.code & 0xFF) == code) {
					return op;
				}
			}
			return null;
		}
	}
}
