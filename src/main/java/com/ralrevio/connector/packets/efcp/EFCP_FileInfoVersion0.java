/*
 * Decodes one fixed-size version-0 file entry: a 16-byte name, a one-byte type code and a
 * four-byte size, read in that order.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.EchoFitFileDownload;

public class EFCP_FileInfoVersion0 {
	
	public static int getLength() {
		// 16 + 1 + 4 = 21 bytes per entry.
		return
			EFCP_FileName.getLength()
				+ 1		// file type
				+ 4;	// file size
	}
	
	public static EchoFitFileDownload.FileInfo decode(Decoder decoder) {
		EFCP_FileName fileName = new EFCP_FileName(decoder);
		int fileTypeCode = decoder.uint8();
		long fileSize = decoder.uint32();
		
		return new EchoFitFileDownload.FileInfo(fileName.getFileName(), EchoFitFileDownload.FileType.fromCode(fileTypeCode), fileSize);
	}

}
