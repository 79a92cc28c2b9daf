package com.ralrevio.connector.conn.characteristics.efcp;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.EchoFitFileDownload;
import com.ralrevio.connector.packets.efcp.EFCPE_FileDownloadErrorPacket;
import com.ralrevio.connector.packets.efcp.EFCPE_FileDownloadPartPacket;
import com.ralrevio.connector.packets.efcp.EFCPE_FileListDownloadPartPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_AbortOperationPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_BeginFileDownloadPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_BeginFileListDownloadPacket;

import java.io.OutputStream;

/**
 * Base of the download state machine. The helper holds the current state and passes every Event to
 * its handleEvent.
 */
abstract class State {
	
	protected static final Logger log = EFCP_Helper.logger;
	
	protected final EFCP_Helper helper;

	public State(EFCP_Helper helper) {
		this.helper = helper;
	}
	
	public abstract void handleEvent(Event event);
	
	// **********************************************************************
	
	protected final void logUnexpectedEvent(Event event) {
		log.e("Unexpected event " + event + " in state " + this);
	}
	
	/**
	 * The helper owns the current state. Later events go to whatever state it holds after this
	 * call.
	 */
	protected final void switchState(State state) {
		helper.setState(state);
	}
	
	/**
	 * The default state is always a fresh FileRequestState. Every finished, failed or aborted
	 * transfer returns here.
	 */
	protected void moveToDefaultState() {
		switchState(new FileRequestState(helper));
	}

	// **********************************************************************
	
	protected class ErrorEventVisitor<R> implements Event.Visitor<R> {
		/**
		 * Kept so that the log names the whole event, not just its payload.
		 */
		private final Event event;

		public ErrorEventVisitor(Event event) {
			this.event = event;
		}

		@Override public R visitUsrGetFile(EchoFitFileDownload.FileInfo fileInfo, OutputStream outputStream) {
			logUnexpectedEvent(event);
			return null;
		}

		@Override public R visitUsrGetFileList() {
			logUnexpectedEvent(event);
			return null;
		}

		@Override public R visitRspBeginFileDownload(EFCPR_BeginFileDownloadPacket packet) {
			logUnexpectedEvent(event);
			return null;
		}

		@Override public R visitRspBeginFileListDownload(EFCPR_BeginFileListDownloadPacket packet) {
			logUnexpectedEvent(event);
			return null;
		}

		@Override public R visitRspAbortOperation(EFCPR_AbortOperationPacket packet) {
			logUnexpectedEvent(event);
			return null;
		}

		@Override public R visitEvtFilePart(EFCPE_FileDownloadPartPacket packet) {
			logUnexpectedEvent(event);
			return null;
		}

		@Override public R visitEvtFileError(EFCPE_FileDownloadErrorPacket packet) {
			logUnexpectedEvent(event);
			return null;
		}

		@Override public R visitEvtFileListPart(EFCPE_FileListDownloadPartPacket packet) {
			logUnexpectedEvent(event);
			return null;
		}
		
	}
	
}
