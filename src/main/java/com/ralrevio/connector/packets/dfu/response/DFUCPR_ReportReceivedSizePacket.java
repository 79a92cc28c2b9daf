package com.ralrevio.connector.packets.dfu.response;

import com.ralrevio.common.codecs.Decoder;

/**
 * 10 07 [status][received size, uint32 little-endian on success].
 */
public class DFUCPR_ReportReceivedSizePacket extends DFUCPR_Packet {

	private final long receivedSize;

	DFUCPR_ReportReceivedSizePacket(DFUCPR_RspCode rspCode, Decoder decoder) {
		super(Type.DFUCPR_ReportReceivedSizePacket, rspCode);
		this.receivedSize = (rspCode == DFUCPR_RspCode.SUCCESS && decoder.remaining() >= 4) ? decoder.uint32() : -1;
	}

	@Override
	public String toString() {
		return "DFUCPR_ReportReceivedSizePacket [rspCode=" + getRspCode() + ", receivedSize=" + receivedSize + "]";
	}
}
