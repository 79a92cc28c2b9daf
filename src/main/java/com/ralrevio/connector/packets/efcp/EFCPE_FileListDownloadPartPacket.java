package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * One part of the file list stream: FD 64 [seq][data...]; a part without data ends the stream.
 */
public class EFCPE_FileListDownloadPartPacket extends EFCPE_DownloadPartPacket {

	public EFCPE_FileListDownloadPartPacket(Decoder decoder) {
		super(Packet.Type.EFCPE_FileListDownloadPartPacket, decoder);
	}
}
