/*
 * Response decoding and request encoding for starting a file download. A successful response
 * carries a four-byte file size followed by a one-byte file list version. On failure both fields
 * are -1 and the decoder is not read.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.EchoFitFileDownload;
import com.ralrevio.connector.packets.Packet;

public class EFCPR_BeginFileDownloadPacket extends EFCPR_Packet {
	
	private final long fileSize;

	private final int fileListVersion;
	
	public EFCPR_BeginFileDownloadPacket(EFCP_RspCode rspCode, Decoder decoder) {
		super(Packet.Type.EFCPR_BeginFileDownloadPacket, rspCode);
		
		if (rspCode != EFCP_RspCode.Success) {
			this.fileSize = -1;
			this.fileListVersion = -1;
		} else {
			this.fileSize = decoder.uint32();
			this.fileListVersion = decoder.uint8();		
		}
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getFileListVersion() {
		return fileListVersion;
	}

	@Override
	public String toString() {
		return "EFCPR_BeginFileDownloadPacket [fileSize=" + fileSize + ", fileListVersion="
				+ fileListVersion + ", getRspCode()=" + getRspCode() + "]";
	}

	public static byte[] encodeRequest(String fileName, EchoFitFileDownload.FileType fileType) {
		
		// The request is the opcode byte, then the fixed-length encoded file name, then the
		// file-type byte. The buffer is therefore the name length plus two, and the file-type byte
		// sits at index 1 plus that length.
		byte [] data = new byte[1 + EFCP_FileName.getLength() + 1];
		
		data[0] = EFCP_OpCode.BeginFileDownload.getCode();
		
		System.arraycopy(EFCP_FileName.encode(fileName), 0, data, 1, EFCP_FileName.getLength());
		
		data[1 + EFCP_FileName.getLength()] = fileType.getCode();
		
		return data;
	}
}
