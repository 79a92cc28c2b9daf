package com.ralrevio.connector.packets.wccp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.Packet;

/**
 * A response on the connection control point: FE [opcode][result]. The meaning of the codes is the
 * connection helper's.
 */
public class WCCPR_Packet extends Packet {

	private static final Logger log = new Logger("WCCPR_Packet");

	private static final int RESPONSE_CODE = 0xFE;

	private final int opCode;
	private final int result;

	private WCCPR_Packet(int opCode, int result) {
		super(Type.WCCPR_Packet);
		this.opCode = opCode;
		this.result = result;
	}

	public int getOpCode() {
		return opCode;
	}

	public int getResult() {
		return result;
	}

	/**
	 * Null if the value is not a response.
	 */
	public static WCCPR_Packet create(Decoder decoder) {
		int first = decoder.uint8();
		if (first != RESPONSE_CODE) {
			log.w("create not a response", first);
			return null;
		}
		int opCode = decoder.uint8();
		return new WCCPR_Packet(opCode, decoder.uint8());
	}

	@Override
	public String toString() {
		return "WCCPR_Packet [opCode=" + opCode + ", result=" + result + "]";
	}
}
