package com.ralrevio.connector.packets.dcp.response;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.Packet;

/**
 * A response on the display control point: FE [opcode][result][payload]; the payload comes only
 * with success. The display options replies (get and set) decode to
 * {@link DCPR_DateDisplayOptionsPacket}; the meaning of the other codes is the display helper's.
 */
public class DCPR_Packet extends Packet {

	private static final Logger log = new Logger("DCPR_Packet");

	private static final int RESPONSE_CODE = 0xFE;

	public static final int OP_BEGIN_CONFIG = 0x01;
	public static final int OP_CONFIG_PART = 0x02;
	public static final int OP_END_CONFIG = 0x03;
	public static final int OP_GET_DISPLAY_OPTIONS = 0x04;
	public static final int OP_SET_DISPLAY_OPTIONS = 0x05;
	public static final int OP_GET_COLOR_INVERTED = 0x06;
	public static final int OP_SET_COLOR_INVERTED = 0x07;

	public static final int RESULT_SUCCESS = 0x01;

	private final int opCode;
	private final int result;
	private final byte[] payload;

	private DCPR_Packet(int opCode, int result, byte[] payload) {
		super(Type.DCPR_Packet);
		this.opCode = opCode;
		this.result = result;
		this.payload = payload;
	}

	public int getOpCode() {
		return opCode;
	}

	public boolean success() {
		return result == RESULT_SUCCESS;
	}

	public byte[] getPayload() {
		return payload;
	}

	/**
	 * Null if the value is not a response.
	 */
	public static Packet create(Decoder decoder) {
		int first = decoder.uint8();
		if (first != RESPONSE_CODE) {
			log.w("create not a response", first);
			return null;
		}
		int opCode = decoder.uint8();
		int result = decoder.uint8();
		if (result == RESULT_SUCCESS && (opCode == OP_GET_DISPLAY_OPTIONS || opCode == OP_SET_DISPLAY_OPTIONS)) {
			return DCPR_DateDisplayOptionsPacket.decode(decoder);
		}
		return new DCPR_Packet(opCode, result, decoder.copyRemaining());
	}

	@Override
	public String toString() {
		return "DCPR_Packet [opCode=" + opCode + ", result=" + result + ", payload=" + payload.length + " B]";
	}
}
