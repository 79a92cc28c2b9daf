package com.ralrevio.connector.conn.characteristics.efcp;

import com.ralrevio.connector.capabilities.EchoFitFileDownload;
import com.ralrevio.connector.packets.efcp.EFCPE_FileDownloadErrorPacket;
import com.ralrevio.connector.packets.efcp.EFCPE_FileDownloadPartPacket;
import com.ralrevio.connector.packets.efcp.EFCPE_FileListDownloadPartPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_AbortOperationPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_BeginFileDownloadPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_BeginFileListDownloadPacket;

import java.io.OutputStream;

/**
 * Closed set of events fed to State.handleEvent. The private constructor means only the nested
 * classes can extend it.
 */
abstract class Event {
	
	private Event() { }
	
	/**
	 * Double dispatch: each subclass calls exactly one Visitor method and returns that method's
	 * result.
	 */
	public abstract <R> R accept(Visitor<R> visitor);
	
	/**
	 * One method per event type. Adding an event means adding a method here and in
	 * State.ErrorEventVisitor.
	 */
	public interface Visitor<R> {
		
		R visitUsrGetFile(EchoFitFileDownload.FileInfo info, OutputStream output);

		R visitUsrGetFileList();
		
		R visitRspBeginFileDownload(EFCPR_BeginFileDownloadPacket packet);
		R visitRspBeginFileListDownload(EFCPR_BeginFileListDownloadPacket packet);
		R visitRspAbortOperation(EFCPR_AbortOperationPacket packet);
		
		R visitEvtFilePart(EFCPE_FileDownloadPartPacket packet);
		R visitEvtFileError(EFCPE_FileDownloadErrorPacket packet);
		R visitEvtFileListPart(EFCPE_FileListDownloadPartPacket packet);
		
	}

	// **********************************************************************
	// User events

	public static final class Event_UsrGetFile extends Event {
		
		/**
		 * Both values go to the visitor as they are. This class neither opens nor closes the
		 * stream.
		 */
		private final EchoFitFileDownload.FileInfo fileInfo;
		private final OutputStream outputStream;

		public Event_UsrGetFile(EchoFitFileDownload.FileInfo fileInfo, OutputStream outputStream) {
			this.fileInfo = fileInfo;
			this.outputStream = outputStream;
		}

		@Override public <R> R accept(Visitor<R> visitor) {
			return visitor.visitUsrGetFile(fileInfo, outputStream);
		}
	}
	
	public static final class Event_UsrGetFileList extends Event {

		/**
		 * Carries no data, so any two instances are interchangeable.
		 */
		public Event_UsrGetFileList() {	}

		@Override public <R> R accept(Visitor<R> visitor) {
			return visitor.visitUsrGetFileList();
		}
	}
	
	// **********************************************************************
	// Control point response events

	public static final class Event_RspBeginFileDownload extends Event {

		/**
		 * Each packet event wraps exactly one packet without checking it; the receiving state
		 * decides whether it fits.
		 */
		private final EFCPR_BeginFileDownloadPacket packet;

		public Event_RspBeginFileDownload(EFCPR_BeginFileDownloadPacket packet) {
			this.packet = packet;
		}

		@Override public <R> R accept(Visitor<R> visitor) {
			return visitor.visitRspBeginFileDownload(packet);
		}
	}

	public static final class Event_RspBeginFileListDownload extends Event {

		private final EFCPR_BeginFileListDownloadPacket packet;

		public Event_RspBeginFileListDownload(EFCPR_BeginFileListDownloadPacket packet) {
			this.packet = packet;
		}

		@Override public <R> R accept(Visitor<R> visitor) {
			return visitor.visitRspBeginFileListDownload(packet);
		}
	}

	public static final class Event_RspAbortOperation extends Event {

		private final EFCPR_AbortOperationPacket packet;

		public Event_RspAbortOperation(EFCPR_AbortOperationPacket packet) {
			this.packet = packet;
		}

		@Override public <R> R accept(Visitor<R> visitor) {
			return visitor.visitRspAbortOperation(packet);
		}
	}

	// **********************************************************************
	// Control point notification events

	public static final class Event_EvtFilePart extends Event {

		private final EFCPE_FileDownloadPartPacket packet;

		public Event_EvtFilePart(EFCPE_FileDownloadPartPacket packet) {
			this.packet = packet;
		}

		@Override public <R> R accept(Visitor<R> visitor) {
			return visitor.visitEvtFilePart(packet);
		}
	}

	public static final class Event_EvtFileError extends Event {

		private final EFCPE_FileDownloadErrorPacket packet;

		public Event_EvtFileError(EFCPE_FileDownloadErrorPacket packet) {
			this.packet = packet;
		}

		@Override public <R> R accept(Visitor<R> visitor) {
			return visitor.visitEvtFileError(packet);
		}
	}

	public static final class Event_EvtFileListPart extends Event {

		private final EFCPE_FileListDownloadPartPacket packet;

		public Event_EvtFileListPart(EFCPE_FileListDownloadPartPacket packet) {
			this.packet = packet;
		}

		@Override public <R> R accept(Visitor<R> visitor) {
			return visitor.visitEvtFileListPart(packet);
		}
	}

}
