/*
 * Response and request for deleting a file on the device. The response holds only its response
 * code and reads nothing from the decoder. The request is the opcode, the fixed-length encoded
 * name and the file-type byte, in the same layout as the begin-download request.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.EchoFitFileDownload;
import com.ralrevio.connector.packets.Packet;

public class EFCPR_DeleteFilePacket extends EFCPR_Packet {

	public EFCPR_DeleteFilePacket(EFCP_RspCode rspCode, Decoder decoder) {
		super(Packet.Type.EFCPR_DeleteFilePacket, rspCode);
	}

	public static byte[] encodeRequest(String fileName, EchoFitFileDownload.FileType fileType) {
		
		byte [] data = new byte[1 + EFCP_FileName.getLength() + 1];
		
		data[0] = EFCP_OpCode.DeleteFile.getCode();
		
		System.arraycopy(EFCP_FileName.encode(fileName), 0, data, 1, EFCP_FileName.getLength());
		
		data[1 + EFCP_FileName.getLength()] = fileType.getCode();
		
		return data;
	}

	@Override
	public String toString() {
		return "EFCPR_DeleteFilePacket [getRspCode()=" + getRspCode() + "]";
	}
}
