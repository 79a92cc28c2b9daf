package com.ralrevio.connector.conn.characteristics.efcp;

import com.ralrevio.connector.packets.efcp.EFCPE_FileListDownloadPartPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_AbortOperationPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_BeginFileListDownloadPacket;
import com.ralrevio.connector.packets.efcp.EFCP_FileListStream;
import com.ralrevio.connector.packets.efcp.EFCP_Stream;

/**
 * Same flow as FileDownloadState, for the file list. File error events are not handled here, so
 * they are only logged.
 */
class FileListDownloadState extends StreamingState {

	/**
	 * Null until the begin response arrives. List parts received before that are logged and
	 * dropped.
	 */
	EFCP_FileListStream fileListStream;

	public FileListDownloadState(EFCP_Helper helper) {
		super(helper);
	}
	
	@Override public void handleEvent(final Event event) {
		event.accept(new State.ErrorEventVisitor<Object>(event) {
			
			public Void handleListPart(EFCPE_FileListDownloadPartPacket packet) {
				if (fileListStream == null) {
					logUnexpectedEvent(event);
				} else {
					fileListStream.processPacket(packet).accept(new EFCP_Stream.Status.Visitor<Void>() {
						public Void visitINCOMPLETE(int portion) {
							helper.notifyFileListDownloadProgress(portion);
							return null;
						}
						public Void visitCOMPLETE() {
							// The list is read only once the stream reports COMPLETE.
							helper.notifyFileListDownloadComplete(fileListStream.getFileList());
							moveToDefaultState();
							return null;
						}
						public Void visitERROR(EFCP_Stream.Error error) {
							// Report, then abort, then leave, so the abort response reaches the
							// default state.
							helper.notifyFileListDownloadFailed(toDownloadResult(error));
							cancel();
							moveToDefaultState();
							return null;
						}
					});
				}
				return null;
			}

			// A failed abort keeps this state.
			public Void handleAbort(EFCPR_AbortOperationPacket packet) {
				if (packet.success())
					moveToDefaultState();
				return null;
			}
			
			public Void handleListBegin(EFCPR_BeginFileListDownloadPacket packet) {
				// A repeated begin response replaces the stream and its partial list.
				fileListStream = new EFCP_FileListStream(packet);
				// An error at stream creation returns to the default state; EFCP_Helper has already
				// told the listeners that the begin request was refused.
				fileListStream.getStatus().accept(new EFCP_Stream.Status.Visitor<Void>() {
					public Void visitINCOMPLETE(int portion) { return null; }
					public Void visitCOMPLETE() { return null; }
					public Void visitERROR(EFCP_Stream.Error error) {
						moveToDefaultState();
						return null;
					}
				});
				return null;
			}

			@Override public Object visitRspAbortOperation(EFCPR_AbortOperationPacket packet) {
				return handleAbort(packet);
			}

			@Override public Object visitEvtFileListPart(EFCPE_FileListDownloadPartPacket packet) {
				return handleListPart(packet);
			}

			@Override public Object visitRspBeginFileListDownload(EFCPR_BeginFileListDownloadPacket packet) {
				return handleListBegin(packet);
			}

		});
	}
}
