/*
 * Event packet for a failed file download; it has no fields and reads nothing from the decoder it
 * is given.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

public class EFCPE_FileDownloadErrorPacket extends EFCPE_Packet {

	public EFCPE_FileDownloadErrorPacket(Decoder decoder) {
		super(Packet.Type.EFCPE_FileDownloadErrorPacket);
	}

	@Override
	public String toString() {
		return getClass().getName() + " []";
	}
}
