/*
 * Response to an abort request. On success the constructor reads one byte naming which
 * asynchronous operation was aborted. Any other response code leaves the operation type null and
 * reads nothing more. encodeRequest builds the request, which is only the opcode byte, with no
 * parameters.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.EchoFitFileDownload;
import com.ralrevio.connector.packets.Packet;

public class EFCPR_AbortOperationPacket extends EFCPR_Packet {
	
	private final EchoFitFileDownload.AsynchronousOperationType operationType;
	
	public EFCPR_AbortOperationPacket(EFCP_RspCode rspCode, Decoder decoder) {
		super(Packet.Type.EFCPR_AbortOperationPacket, rspCode);
		
		if (rspCode != EFCP_RspCode.Success) {
			this.operationType = null;
		} else {
			this.operationType = EchoFitFileDownload.AsynchronousOperationType.fromCode(decoder.uint8());
		}
	}
	
	public EchoFitFileDownload.AsynchronousOperationType getOperationType() {
		return operationType;
	}
	
	@Override
	public String toString() {
		return "EFCPR_AbortOperationPacket [operationType=" + operationType + ", rspCode="
				+ getRspCode() + "]";
	}

	public static byte encodeRequest() {
		return EFCP_OpCode.AbortOperation.getCode();
	}
}
