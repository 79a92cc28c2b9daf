/*
 * Decodes event packets that the device sends on its own. create reads one event-code byte after
 * the first byte, which is already consumed, and looks it up in the EFCP_EvtCode table. It then
 * passes the same decoder to the matching subclass constructor, which reads the rest. An unknown
 * code is logged and create returns null instead of throwing.
 */
package com.ralrevio.connector.packets.efcp;

import android.util.SparseArray;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.Packet;

public abstract class EFCPE_Packet extends EFCP_Packet {

	private static final Logger logger = new Logger("EFCPE_Packet");

	public enum EFCP_EvtCode {
		FileListDownloadDataPart(100),
		FileDownloadDataPart(101),
		SetNotification(200),
		FileDownloadError(102);

		private final byte code;

		EFCP_EvtCode(int code) {
			// Narrowing to byte makes 200 the key -56; create casts the decoded value the same
			// way, so the lookup still matches.
			this.code = (byte) code;
		}

		public byte getCode() {
			return this.code;
		}

		/**
		 * Filled once by the static block below; a byte with no listed constant makes fromCode
		 * return null.
		 */
		private static final SparseArray<EFCP_EvtCode> byCode = new SparseArray<EFCP_EvtCode>();

		static {
			for (EFCP_EvtCode s : values()) {
				byCode.put(s.getCode(), s);
			}
		}

		public static EFCP_EvtCode fromCode(byte code) {
			return byCode.get(code);
		}
	}

	protected EFCPE_Packet(Packet.Type type) {
		super(type);
	}

	public static EFCPE_Packet create(Decoder decoder) {

		// create expects the decoder at position 1, just past the first byte, before it reads the
		// event code.
		decoder.assertPosition(1);
		
		EFCPE_Packet packet = null;
		
		byte rawEvtCode = (byte) decoder.uint8();

		EFCP_EvtCode evtCode = EFCP_EvtCode.fromCode(rawEvtCode);
		
		if (evtCode == null) {
			logger.e("create invalid evt code", rawEvtCode);
		} else {
			switch (evtCode) {
			case FileListDownloadDataPart:
				packet = new EFCPE_FileListDownloadPartPacket(decoder);
				break;
				
			case FileDownloadDataPart:
				packet = new EFCPE_FileDownloadPartPacket(decoder);
				break;
				
			case FileDownloadError:
				packet = new EFCPE_FileDownloadErrorPacket(decoder);
				break;
				
			case SetNotification:
				packet = new EFCPE_SetNotification(decoder);
				break;

			default:
				throw new AssertionError("Unexpected evt code " + evtCode);
			}
		}
		return packet;
	}
}
