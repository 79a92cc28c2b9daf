package com.ralrevio.connector.packets.txcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivitySummary;

/**
 * The session summary at the start of a TXCP activity.
 */
public class TXCP_Summary implements ActivitySummary {

	private final TimeInstant startTime;

	private TXCP_Summary(TimeInstant startTime) {
		this.startTime = startTime;
	}

	@Override
	public TimeInstant getStartTime() {
		return startTime;
	}

	/**
	 * Format 0: the session start as uint32 seconds since the reference instant. Other formats
	 * throw IllegalArgumentException.
	 */
	public static TXCP_Summary decodeSessionSummaryInfo(int format, Decoder decoder) {
		switch (format) {
		case 0:
			return new TXCP_Summary(new TimeInstant(decoder.uint32() * 1000));
		default:
			throw new IllegalArgumentException("Unsupported summary format " + format);
		}
	}

	@Override
	public String toString() {
		return "TXCP_Summary [startTime=" + startTime + "]";
	}
}
