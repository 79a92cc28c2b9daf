package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * One part of a file stream: FD 65 [seq][data...]; a part without data ends the stream.
 */
public class EFCPE_FileDownloadPartPacket extends EFCPE_DownloadPartPacket {

	public EFCPE_FileDownloadPartPacket(Decoder decoder) {
		super(Packet.Type.EFCPE_FileDownloadPartPacket, decoder);
	}
}
