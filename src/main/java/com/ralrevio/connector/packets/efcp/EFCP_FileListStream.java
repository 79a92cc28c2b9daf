/*
 * Collects a streamed file list in memory, then decodes it into FileInfo entries once the stream
 * ends. EFCP_Stream drives this class: it asks getExpectedLength for the total size, feeds each
 * part to onNewData, which appends it to the buffer, and calls onFinished at the end, which
 * decodes the whole buffer entry by entry. getFileList reads the status shared with the base class
 * and returns the list only when that status is COMPLETE.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.EchoFitFileDownload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class EFCP_FileListStream extends EFCP_Stream<EFCPR_BeginFileListDownloadPacket, EFCPE_FileListDownloadPartPacket> {

	private static final Logger log = new Logger("EFCP_FileListStream");

	private final ByteArrayOutputStream buffer;
	private final Collection<EchoFitFileDownload.FileInfo> files;

	public EFCP_FileListStream(EFCPR_BeginFileListDownloadPacket beginFileListDownloadResponse) {
		super(beginFileListDownloadResponse);
		
		// The buffer and list exist only after a successful begin response. On failure the base
		// class starts in ERROR, so onNewData and onFinished are never called and these null
		// fields are never touched.
		if (beginFileListDownloadResponse.success()) {
			buffer = new ByteArrayOutputStream((int)getExpectedLength());
			files = new ArrayList<EchoFitFileDownload.FileInfo>(mBeginResponse.getFileCount());
		} else {
			buffer = null;
			files = null;
		}
	}
	
	public Collection<EchoFitFileDownload.FileInfo> getFileList() {
		// Returns null while the stream is incomplete or after an error, and the decoded list only
		// on COMPLETE.
		return mStatus.accept(new Status.Visitor<Collection<EchoFitFileDownload.FileInfo>>() {

			@Override
			public Collection<EchoFitFileDownload.FileInfo> visitERROR(Error error) {
				return errorResult(error);
			}

			@Override
			public Collection<EchoFitFileDownload.FileInfo> visitCOMPLETE() {
				return fileList();
			}

			@Override
			public Collection<EchoFitFileDownload.FileInfo> visitINCOMPLETE(int progress) {
				return progressResult(progress);
			}

			private Collection<EchoFitFileDownload.FileInfo> progressResult(int progress) {
				return null;
			}

			private Collection<EchoFitFileDownload.FileInfo> fileList() {
				return files;
			}

			private Collection<EchoFitFileDownload.FileInfo> errorResult(Error error) {
				return null;
			}
		});
	}
	
	@Override
	protected long getExpectedLength() {
		switch (mBeginResponse.getFileListVersion()) {
		case 0: {
			int bytesPerFile = EFCP_FileInfoVersion0.getLength();
			// For example, 10 files × 21 bytes gives 210 expected bytes. The product is computed
			// in int before it is widened to long.
			return mBeginResponse.getFileCount() * bytesPerFile;
		}
		default:
			log.e("Unsupported file list version", mBeginResponse.getFileListVersion());
			// With zero, the base stream accepts only a transfer that carries no data, and
			// onFinished then yields an empty list because its loop never runs.
			return 0;
		}
	}
	
	@Override
	protected boolean onNewData(byte[] bytes, long streamPos) {
		boolean ok = true;
		
		try {
			// Each part is copied into the buffer. Nothing is decoded until the stream ends.
			buffer.write(bytes);
		} catch (IOException e) {
			log.e("Error storing file list stream bytes", e);
			ok = false;
		}
		
		return ok;
	}

	@Override
	protected boolean onFinished() {
		boolean result;
		byte[] bufferBytes = buffer.toByteArray();
		Decoder decoder = new Decoder(bufferBytes);
		
		// The base class calls this only when bytesReceived equals the expected length. For
		// version 0 the buffer therefore holds exactly fileCount whole 21-byte entries.
		while (decoder.remaining() > 0) {
			EchoFitFileDownload.FileInfo file;
			
			switch (mBeginResponse.getFileListVersion()) {
			case 0:
				file = EFCP_FileInfoVersion0.decode(decoder);
				break;
			default:
				log.e("Unsupported file list version", mBeginResponse.getFileListVersion());
				file = null;
				break;
			}
			
			// An unsupported version stops decoding at the first entry. Entries already added stay
			// in the list.
			if (file == null) {
				result = false;
				return result;
			}
			
			files.add(file);
		}
		
		result = true;
		return result;
	}

}
