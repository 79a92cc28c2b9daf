/*
 * Declares the contract for listing, fetching, aborting and deleting files on a device. A caller
 * registers a Listener and then calls a send method. The Listener callbacks cover the start,
 * progress, completion and failure of a list or file fetch, plus the outcomes of abort and delete.
 * The enums translate integer codes to constants, and their fromCode methods return null for codes
 * they do not list.
 */
package com.ralrevio.connector.capabilities;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collection;

/**
 * Interface for the file download capability.
 */
public interface EchoFitFileDownload extends Capability {

	public enum AsynchronousOperationType {

		NONE(0), 
		FILE_LIST_DOWNLOAD(1), 
		FILE_DOWNLOAD(2);

		private final int code;

		private AsynchronousOperationType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Scans values() in declaration order and returns the first constant with a matching code,
		 * so fromCode(2) gives FILE_DOWNLOAD and any code outside 0 to 2 gives null.
		 */
		public static AsynchronousOperationType fromCode(int code) {
			for (AsynchronousOperationType operationType : values()) {
				if (operationType.getCode() == code) {
					return operationType;
				}
			}

			return null;
		}
	}

	public enum DownloadResult {

		SUCCESS,
		TIME_OUT,
		CHECKSUM_MISMATCH,
		USER_ABORT,
		FAILURE,
		PERMANENT_ERROR;

		/**
		 * Only SUCCESS counts; every other result, USER_ABORT included, returns false.
		 */
		public boolean success() {
			return this == SUCCESS;
		}

	}

	public static enum FileType {

		UNKNOWN(0), 
		FIT(1), 
		PASSIVE(2), 
		SLEEP(3);

		private byte code;

		/**
		 * Codes are stored narrowed to byte; all four fit, but a code above 127 would wrap to a
		 * negative value.
		 */
		private FileType(int code) {
			this.code = (byte) code;
		}

		public byte getCode() {
			return code;
		}

		/**
		 * The byte code widens to int before the comparison, so fromCode(1) gives FIT, while
		 * fromCode(257) gives null instead of wrapping to 1.
		 */
		public static FileType fromCode(int code) {
			for (FileType fileType : values()) {
				if (fileType.getCode() == code) {
					return fileType;
				}
			}

			return null;
		}
	}

	public static class FileInfo implements Serializable {

		private final String fileName;
		private final FileType fileType;
		private final long fileSize;

		public FileInfo(String fileName, FileType fileType, long fileSize) {
			this.fileName = fileName;
			this.fileType = fileType;
			this.fileSize = fileSize;
		}

		public String getFileName() {
			return fileName;
		}

		public FileType getFileType() {
			return fileType;
		}

		public long getFileSize() {
			return fileSize;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();

			sb.append("FileInfo { ");
			sb.append("fileName=");
			sb.append(fileName);
			sb.append(", fileType=");
			sb.append(fileType);
			sb.append(", fileSize=");
			sb.append(fileSize);
			sb.append(" }");

			return sb.toString();
		}
	}

	public static interface Listener {

		void onGetFileListStarted(int fileCount);

		void onGetFileListProgress(int bytesDownloadedSoFar);

		void onGetFileList(Collection<FileInfo> fileList);

		void onGetFileListFailed(DownloadResult downloadResult);

		void onGetFileStarted(long fileSize);

		void onGetFileProgress(int bytesDownloadedSoFar);

		void onGetFileComplete();

		void onGetFileFailed(DownloadResult downloadResult);

		void onAbort(AsynchronousOperationType aType);

		void onAbortFailed(EchoFitResult eResult);

		void onDeleteFile(EchoFitResult eResult);

	}

	public void addListener(Listener listener);

	public void removeListener(Listener listener);

	public boolean sendGetFileList();

	public boolean sendGetFile(FileInfo file, OutputStream out);

	public boolean sendAbort();

	public boolean sendDeleteFile(FileInfo file);
}
