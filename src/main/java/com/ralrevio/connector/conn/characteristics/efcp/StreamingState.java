package com.ralrevio.connector.conn.characteristics.efcp;

import com.ralrevio.connector.capabilities.EchoFitFileDownload;
import com.ralrevio.connector.packets.efcp.EFCPR_Packet;
import com.ralrevio.connector.packets.efcp.EFCP_Stream;

abstract class StreamingState extends State {

	public StreamingState(EFCP_Helper helper) {
		super(helper);
	}
	
	/**
	 * REJECTED maps to FAILURE whatever the response code. Both sequence and data errors are
	 * reported as CHECKSUM_MISMATCH.
	 */
	protected EchoFitFileDownload.DownloadResult toDownloadResult(EFCP_Stream.Error error) {
		return error.accept(new EFCP_Stream.Error.Visitor<EchoFitFileDownload.DownloadResult>() {
			public EchoFitFileDownload.DownloadResult visitNO_ERROR() { return EchoFitFileDownload.DownloadResult.SUCCESS; }
			public EchoFitFileDownload.DownloadResult visitREJECTED(EFCPR_Packet.EFCP_RspCode rsp) { return EchoFitFileDownload.DownloadResult.FAILURE; }
			public EchoFitFileDownload.DownloadResult visitINVALID_SEQUENCE() { return EchoFitFileDownload.DownloadResult.CHECKSUM_MISMATCH; }
			public EchoFitFileDownload.DownloadResult visitINVALID_DATA() { return EchoFitFileDownload.DownloadResult.CHECKSUM_MISMATCH; } 
		});
	}
	
	/**
	 * Only writes the abort command. The state changes when the caller moves on or when an abort
	 * response arrives.
	 */
	protected void cancel() {
		helper.writeAbortCommand();
	}

}
