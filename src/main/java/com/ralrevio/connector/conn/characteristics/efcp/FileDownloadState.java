package com.ralrevio.connector.conn.characteristics.efcp;

import com.ralrevio.connector.capabilities.EchoFitFileDownload;
import com.ralrevio.connector.packets.efcp.EFCPE_FileDownloadErrorPacket;
import com.ralrevio.connector.packets.efcp.EFCPE_FileDownloadPartPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_AbortOperationPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_BeginFileDownloadPacket;
import com.ralrevio.connector.packets.efcp.EFCP_FileStream;
import com.ralrevio.connector.packets.efcp.EFCP_Stream;

import java.io.OutputStream;

/**
 * Active during one file download. It accepts the begin response, parts, error and abort response;
 * other events are logged.
 */
class FileDownloadState extends StreamingState {

	/**
	 * Supplied by the caller. Data is written through the stream, and this class never closes it.
	 */
	final OutputStream output;
	/**
	 * Null until the begin response arrives. Parts received before that are logged and dropped.
	 */
	EFCP_Stream<EFCPR_BeginFileDownloadPacket, EFCPE_FileDownloadPartPacket> stream;

	public FileDownloadState(EFCP_Helper helper, final OutputStream output) {
		super(helper);
		this.output = output;
	}

	@Override public void handleEvent(final Event event) {
		event.accept(new State.ErrorEventVisitor<Object>(event) {

			public Void handlePart(EFCPE_FileDownloadPartPacket packet) {
				if (stream == null) {
					logUnexpectedEvent(event);
				} else {
					stream.processPacket(packet).accept(new EFCP_Stream.Status.Visitor<Void>() {
						public Void visitINCOMPLETE(int portion) {
							helper.notifyFileDownloadProgress(portion);
							return null;
						}
						public Void visitCOMPLETE() {
							helper.notifyFileDownloadComplete();
							moveToDefaultState();
							return null;
						}
						// Order: report the failure, ask the device to abort, then leave. The
						// abort response therefore reaches the default state.
						public Void visitERROR(EFCP_Stream.Error error) {
							helper.notifyFileDownloadFailed(toDownloadResult(error));
							cancel();
							moveToDefaultState();
							return null;
						}
					});
				}
				return null;
			}

			// A device error is reported as permanent, and no abort is sent.
			public Void handleError(EFCPE_FileDownloadErrorPacket packet) {
				helper.notifyFileDownloadFailed(EchoFitFileDownload.DownloadResult.PERMANENT_ERROR);
				moveToDefaultState();
				return null;
			}
			
			// A failed abort leaves this state in place.
			public Void handleAbort(EFCPR_AbortOperationPacket packet) {
				if (packet.success())
					moveToDefaultState();
				return null;
			}
			
			public Void handleBegin(EFCPR_BeginFileDownloadPacket packet) {
				// A repeated begin response replaces the stream and discards earlier progress.
				stream = new EFCP_FileStream(packet, output);
				// Only an error at stream creation leaves the state here; EFCP_Helper has already told
				// the listeners that the begin request was refused.
				stream.getStatus().accept(new EFCP_Stream.Status.Visitor<Void>() {
					public Void visitINCOMPLETE(int portion) { return null; }
					public Void visitCOMPLETE() { return null; }
					public Void visitERROR(EFCP_Stream.Error error) {
						moveToDefaultState();
						return null;
					}
				});
				return null;
			}
			
			@Override public Object visitEvtFileError(EFCPE_FileDownloadErrorPacket packet) {
				return handleError(packet);
			}

			@Override public Object visitRspAbortOperation(EFCPR_AbortOperationPacket packet) {
				return handleAbort(packet);
			}

			@Override public Object visitRspBeginFileDownload(EFCPR_BeginFileDownloadPacket packet) {
				return handleBegin(packet);
			}

			@Override public Object visitEvtFilePart(EFCPE_FileDownloadPartPacket packet) {
				return handlePart(packet);
			}

		});
	}
}
