/*
 * Receives a file download laid out as a header, the file body and a 2-byte checksum footer. It
 * writes only the body to the caller's OutputStream and checks it against a CRC16. EFCP_Stream
 * hands each part to onNewData with its stream offset. Header bytes are gathered first and parsed
 * once full; body bytes go through the CRC and then out; bytes at or past footerStart are gathered
 * into the footer. onFinished compares the CRC over the body with the value stored in the footer.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Crc16;
import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.EchoFitFileDownload;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class EFCP_FileStream extends EFCP_Stream<EFCPR_BeginFileDownloadPacket, EFCPE_FileDownloadPartPacket> {

	private static final Logger log = new Logger("EFCP_FileStream");

	private final OutputStream output;
	
	private final Crc16 crc;
	/**
	 * For version 0 the header is one version byte plus a 21-byte file entry, 22 bytes in all.
	 */
	private final byte[] header;
	private int headerPos;
	private final byte[] footer;
	/**
	 * The stream offset where the footer begins. For a 100-byte file this is 22 + 100 + 2 − 2 =
	 * 122.
	 */
	private final long footerStart;
	private int footerPos;
	private int expectedChecksum;

	public EFCP_FileStream(EFCPR_BeginFileDownloadPacket beginFileDownloadResponse, OutputStream output) {
		super(beginFileDownloadResponse);
		
		crc = new Crc16();
		this.output = output;
		
		if (beginFileDownloadResponse.success()) {
			header = new byte[headerLength()];
			footer = new byte[footerLength()];
			footerStart = getExpectedLength() - footer.length;
		} else {
			header = new byte[0];
			footer = new byte[0];
			footerStart = 0;
		}
		
		headerPos = 0;
		footerPos = 0;
	}
	
	@Override
	protected long getExpectedLength() {
		return headerLength() + mBeginResponse.getFileSize() + footerLength();
	}
	
	@Override
	protected boolean onNewData(byte[] bytes, long streamPos) {
		boolean ok = false;

		// A part may end inside the header, or it may carry body bytes after the header.
		if (header.length - headerPos > 0) {
			int toCopy = Math.min(header.length - headerPos, bytes.length);
			
			System.arraycopy(bytes, 0, header, headerPos, toCopy);
			headerPos += toCopy;
			
			if (headerPos == header.length) {
				if (!parseHeader()) {
					return ok;
				}
			}
			
			if (toCopy == bytes.length) {
				return true;
			} else {
				// The header bytes are dropped and streamPos is advanced past them, so the footer
				// check below works on real stream offsets.
				bytes = Arrays.copyOfRange(bytes, toCopy, bytes.length);
				streamPos += toCopy;
			}
		}
		
		// toCopy is the number of body bytes in this part that lie before the footer. For example,
		// footerStart 122, streamPos 120 and a 4-byte part give toCopy 2 and 2 footer bytes.
		long toCopy = Math.max(0, footerStart - streamPos);
		if (bytes.length > toCopy)
		{
			log.e("streamPos=" + streamPos + ",mStartOfFooter=" + footerStart);
			// More bytes past footerStart than the footer can hold means the stream is longer than
			// announced, and the part is rejected.
			if (bytes.length - toCopy > footer.length)
			{
				return ok;
			}
			
			System.arraycopy(bytes, (int)toCopy, footer, footerPos, (int)(bytes.length - toCopy));
			footerPos += bytes.length - toCopy;
			
			// A part made only of footer bytes adds nothing to the CRC or the output.
			if (toCopy == 0) {
				return true;
			} else {
				bytes = Arrays.copyOfRange(bytes, 0, (int)toCopy);
			}
		}
		
		// Only body bytes reach the CRC and the output. Header and footer bytes never do.
		crc.addBytes(bytes);
		
		try {
			output.write(bytes);
			ok = true;
		} catch (IOException e) {
			log.e("Error writing file stream bytes", e);
		}
		
		return ok;
	}

	@Override
	protected boolean onFinished() {
		boolean result = false;
		
		// If the header never filled, parseHeader never ran, and the stream fails without the
		// checksum being read.
		if (headerPos < header.length) {
			log.e("incomplete header: expected " + header.length + ", got " + headerPos);
		} else {
			int actualChecksum = crc.finish();
			
			finish: {
				if (!readChecksum()) {
					break finish;
				}
				
				if (actualChecksum != expectedChecksum) {
					log.e("Checksum mismatch: expected " + expectedChecksum + ", got " + actualChecksum);
					break finish;
				}
				
				result = true;
			}
		}
		
		return result;
	}

	private int headerLength() {
		// Uses the version from the begin response. A header's own version byte is checked
		// separately in parseHeader.
		switch (mBeginResponse.getFileListVersion()) {
		case 0:
			return 1 + EFCP_FileInfoVersion0.getLength();
		default:
			log.e("Unsupported file list version", mBeginResponse.getFileListVersion());
			return 0;
		}
	}
	
	private int footerLength() {
		return 2;
	}

	private boolean parseHeader() {
		boolean result = false;
		
		Decoder decoder = new Decoder(header);
		
		EchoFitFileDownload.FileInfo file;

		// The first header byte selects the entry layout, and only version 0 decodes.
		int fileListVersion = decoder.uint8();
		switch (fileListVersion) {
		case 0:
			file = EFCP_FileInfoVersion0.decode(decoder);
			break;
		default:
			log.e("Unsupported file list version", fileListVersion);
			file = null;
			break;
		}
		
		result = file != null;
		
		return result;
	}

	private boolean readChecksum() {
		boolean result = false;
		
		if (footerPos != footer.length) {
			log.e("Incomplete footer: expected " + footer.length + ", got " + footerPos);
		} else {
			// The footer holds the expected CRC16, read as a 16-bit value by Decoder.uint16.
			expectedChecksum = new Decoder(footer).uint16();
			result = true;
		}
		
		return result;
	}

}
