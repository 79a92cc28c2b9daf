/*
 * Response to a request to begin downloading the file list. On success it reads a one-byte list
 * version and then a two-byte file count. Any other response code sets both to -1 without reading
 * the decoder. The request is the bare opcode byte.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

public class EFCPR_BeginFileListDownloadPacket extends EFCPR_Packet {
	
	private final int fileListVersion;

	private final int fileCount;
	
	public EFCPR_BeginFileListDownloadPacket(EFCP_RspCode rspCode, Decoder decoder) {
		super(Packet.Type.EFCPR_BeginFileListDownloadPacket, rspCode);
		
		if (rspCode != EFCP_RspCode.Success) {
			this.fileListVersion = -1;
			this.fileCount = -1;
		} else {
			this.fileListVersion = decoder.uint8();
			this.fileCount = decoder.uint16();		
		}
	}

	public int getFileListVersion() {
		return fileListVersion;
	}

	public int getFileCount() {
		return fileCount;
	}

	@Override
	public String toString() {
		return "EFCPR_BeginFileListDownloadPacket [fileListVersion=" + fileListVersion
				+ ", fileCount=" + fileCount + ", getRspCode()=" + getRspCode() + "]";
	}

	public static byte encodeRequest() {
		return EFCP_OpCode.BeginFileListDownload.getCode();
	}
}
