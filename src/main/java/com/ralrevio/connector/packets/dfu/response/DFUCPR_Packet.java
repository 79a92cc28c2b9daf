package com.ralrevio.connector.packets.dfu.response;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dfu.DFUCP_Packet.DFUCP_OpCode;

/**
 * A response on the Nordic DFU control point: 10 [request opcode][status][payload].
 */
public abstract class DFUCPR_Packet extends Packet {

	private static final Logger log = new Logger("DFUCPR_Packet");

	public enum DFUCPR_RspCode {
		SUCCESS(1),
		INVALID_STATE(2),
		NOT_SUPPORTED(3),
		DATA_SIZE_EXCEEDS_LIMIT(4),
		CRC_ERROR(5),
		OPERATION_FAILED(6);

		private final int code;

		DFUCPR_RspCode(int code) {
			this.code = code;
		}

		public static DFUCPR_RspCode fromCode(int code) {
			for (DFUCPR_RspCode rsp : values()) {
				if (rsp.code == code) {
					return rsp;
				}
			}
			return null;
		}
	}

	private final DFUCPR_RspCode rspCode;

	protected DFUCPR_Packet(Type type, DFUCPR_RspCode rspCode) {
		super(type);
		this.rspCode = rspCode;
	}

	public DFUCPR_RspCode getRspCode() {
		return rspCode;
	}

	public boolean successfull() {
		return rspCode == DFUCPR_RspCode.SUCCESS;
	}

	/**
	 * Returns null for anything but a response to a known request with a known status.
	 */
	public static DFUCPR_Packet create(Decoder decoder) {
		int first = decoder.uint8();
		if (first != (DFUCP_OpCode.RESPONSE.getCode() & 0xFF)) {
			log.w("create not a response", first);
			return null;
		}
		int rawOp = decoder.uint8();
		int rawRsp = decoder.uint8();
		DFUCPR_RspCode rspCode = DFUCPR_RspCode.fromCode(rawRsp);
		DFUCP_OpCode op = DFUCP_OpCode.fromCode(rawOp);
		if (rspCode == null || op == null) {
			log.e("create invalid op/rsp code", rawOp, rawRsp);
			return null;
		}
		switch (op) {
		case START_DFU:
			return new DFUCPR_StartDfuPacket(rspCode);
		case INIT_DFU_PARAMS:
			return new DFUCPR_InitDfuParamsPacket(rspCode);
		case RECEIVE_FIRMWARE_IMAGE:
			return new DFUCPR_RecieveFirmwareImagePacket(rspCode);
		case VALIDATE_FIRMWARE:
			return new DFUCPR_ValidateFirmwarePacket(rspCode);
		case REPORT_RECEIVED_SIZE:
			return new DFUCPR_ReportReceivedSizePacket(rspCode, decoder);
		default:
			log.e("create unexpected response to", op);
			return null;
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [rspCode=" + rspCode + "]";
	}
}
