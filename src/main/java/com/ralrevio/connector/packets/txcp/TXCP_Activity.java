/*
 * Parses a recorded session from a byte array into a summary and a time-stamped list of heart-rate
 * and cadence samples. decode walks the bytes once through a Decoder in this order: a format byte
 * and summary values guarded by a CRC16, then the recording scheme and interval, then blocks of up
 * to fifty three-byte samples each followed by a one-byte checksum, and finally a three-byte
 * footer holding a discard count and its checksum. A bad summary, an unsupported scheme or
 * misaligned data returns null, while a block with a wrong checksum is only dropped. The result is
 * an immutable TXCP_Activity.
 */
package com.ralrevio.connector.packets.txcp;

import com.ralrevio.common.codecs.Decode;
import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.ActivityDownload.Activity;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivitySample;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivitySummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Represents a TXCP activity.
 */
public class TXCP_Activity implements Activity {

	private static final Logger log = new Logger("TXCP_Activity");

	/**
	 * One decoded sample; its time is absolute, taken from the summary start time plus the
	 * interval for each earlier sample.
	 */
	public static class TXCP_Datum implements ActivitySample {

		private final long timeMs;
		private final int heartrateBpm;
		private final int cadenceRpm;

		/**
		 * Set from bit 0 of the sample's flags byte.
		 */
		private final boolean hasDoubleTap;

		@Override public boolean hasDoubleTap() {
			return hasDoubleTap;
		}

		public TXCP_Datum(long timeMs, int heartrateBpm, int cadenceRpm, boolean hasDoubleTap) {
			this.timeMs = timeMs;
			this.heartrateBpm = heartrateBpm;
			this.cadenceRpm = cadenceRpm;
			this.hasDoubleTap = hasDoubleTap;
		}

		/** Timestamp in ms */
		@Override public long getTimeMs() {
			return timeMs;
		}

		@Override public int getHeartrateBpm() {
			return heartrateBpm;
		}

		@Override public int getCadenceRpm() {
			return cadenceRpm;
		}

		@Override
		public String toString() {
			return "Datum [timeMs=" + timeMs + ", heartrateBpm=" + heartrateBpm + ", cadenceRpm=" + cadenceRpm + ", hasDoubleTap=" + hasDoubleTap + "]";
		}

	}

	private final ActivitySummary summary;
	private final List<ActivitySample> datums;

	@Override public ActivitySummary getActivitySummary() {
		return summary;
	}

	@Override public List<ActivitySample> getActivitySamples() {
		return datums;
	}

	private TXCP_Activity(ActivitySummary summary, List<ActivitySample> datums) {
		this.summary = summary;
		// Wrapping makes the sample list read-only for callers of getActivitySamples.
		this.datums = Collections.unmodifiableList(datums);
	}

	@Override
	public String toString() {
		return "TXCP_Activity [summary=" + summary.getStartTime() + ", datums=" + datums.size() + "]";
	}

	/**
	 * Decode a TXCP session.
	 */
	public static TXCP_Activity decode(ActivitySummary expectedSummary, byte[] data) {

		final Decoder decoder = new Decoder(data);

		// ----- SESSION SUMMARY INFO

		final int summaryValueStart = decoder.position();

		//---- 1 byte ----

		final int summaryFormat = decoder.uint8();
		log.i("decode summaryFormat", summaryFormat);

		TXCP_Summary summary;
		try {
			// Any exception from summary parsing ends decoding with null.
			summary = TXCP_Summary.decodeSessionSummaryInfo(summaryFormat, decoder);
			log.i("decode summary", summary);
		} catch (Exception e) {
			log.e("decode failed to parse TXCP_Summary");
			e.printStackTrace();
			return null;
		}

		// 1 byte (summaryFormat) + x bytes (summary values)
		final int summaryHeaderLen = decoder.position() - summaryValueStart;
		log.d("decode summaryHeaderLen", summaryHeaderLen);

		//---- 2 bytes ----

		final int summaryHeaderChecksumRcvd = decoder.uint16();
		// copyRange starts at 0 because summaryValueStart is the first position of a fresh
		// Decoder, so the CRC covers the format byte and all summary values but not the checksum
		// itself.
		final byte[] summaryHeaderData = decoder.copyRange(0, summaryHeaderLen);
		log.d("decode summaryHeaderData", Arrays.toString(summaryHeaderData));
		final int summaryHeaderChecksumCalc = Decode.crc16(summaryHeaderData) & 0xFFFF;

		// A mismatch rejects the whole session, since every sample time is derived from the
		// summary's start time.
		if (summaryHeaderChecksumRcvd != summaryHeaderChecksumCalc) {
			log.e("decode summaryHeaderData CRC failed rcvd=", summaryHeaderChecksumRcvd, "calc=", summaryHeaderChecksumCalc);
			return null;
		}

		// ----- SESSION SAMPLE DATA

		//---- 1 byte ----

		final int recordingScheme = decoder.uint8();
		log.d("decode recordingScheme", recordingScheme);

		if (recordingScheme != 0) {
			log.e("decode unexpected recordingScheme", recordingScheme);
			return null;
		}

		//---- 1 byte ----

		final int recordingIntervalSec = decoder.uint8();
		log.d("decode recordingIntervalSec", recordingIntervalSec);

		// Each sample is stamped before the interval is added, so with a start of 1000 s and an
		// interval of 5 s the samples get 1,000,000 ms, 1,005,000 ms and so on.
		long sampleTimeSec = (long) summary.getStartTime().asSecondsSinceRef();
		log.d("decode startTimeSec", sampleTimeSec);

		// ----- DATA

		List<ActivitySample> allDatums = new ArrayList<>();

		// 3 bytes of footer (discard count and its checksum) follow the data blocks
		while (decoder.remaining() > 3) {

			final List<ActivitySample> datums = new ArrayList<>();

			final int blockStart = decoder.position();
			long datumsUnpacked = 0;

			while (true) {

				// The last three bytes belong to the footer; exactly one byte left means only this
				// block's checksum remains, and none left means the data is misaligned.
				final int bytesLeftBeforeDataFooter = decoder.remaining() - 3;
				if (bytesLeftBeforeDataFooter < 1) {
					log.e("decode zero or negative bytesLeftBeforeDataFooter");
					return null;
				}

				if (bytesLeftBeforeDataFooter == 1) {
					log.d("decode 1 bytesLeftBeforeDataFooter get outta here");
					break;
				}

				if (recordingScheme != 0) {
					// Only recording scheme 0 is supported
					log.e("decode recordingScheme is not supported");
					return null;
				}

				//---- 1 byte ----

				final int flags = decoder.uint8();

				//---- 1 byte ----

				final int heartrateBpm = decoder.uint8();

				//---- 1 byte ----

				final int cadenceRpm = decoder.uint8();

				final TXCP_Datum datum = new TXCP_Datum(sampleTimeSec * 1000, heartrateBpm, cadenceRpm, (flags & 0x01) > 0);
				// Time advances even for samples in a block that later fails its checksum, so
				// samples in the following blocks keep their correct times.
				sampleTimeSec += recordingIntervalSec;
				datums.add(datum);
				datumsUnpacked++;

				// A block holds at most 50 datums
				if (datumsUnpacked >= 50) {
					log.i("decode datumsUnpacked", datumsUnpacked, "block done");
					break;
				}
			}

			//---- 1 byte ----

			final int blockEnd = decoder.position();
			// The block checksum is 101 plus every byte from blockStart to blockEnd, modulo 256;
			// the bytes are signed, but masking with 0xFF gives the same result as an unsigned
			// sum.
			int blockChecksumCalc = 101;
			for (int i=blockStart; i < blockEnd; i++) {
				blockChecksumCalc += decoder.data()[i];
			}
			blockChecksumCalc &= 0xFF;

			final int blockChecksumRcvd = decoder.uint8();

			// Only blocks that pass are kept; a failed block is logged and skipped without
			// stopping the parse.
			if (blockChecksumCalc == blockChecksumRcvd) {
				allDatums.addAll(datums);
			} else {
				log.e("decode block checksum failed rcvd=", blockChecksumRcvd, "calc", blockChecksumCalc);
			}
		}

		//---- 2 bytes ----

		int discardCount = decoder.uint16();
		//---- 1 byte ----
		final int discardCheckSumRcvd = decoder.uint8();
		// Adding the count and the count shifted right by eight equals 101 plus its low and high
		// bytes modulo 256: a count of 300 (0x012C) gives 101 + 44 + 1 = 146.
		final int discardCheckSumCalc = (101 + discardCount + (discardCount >> 8)) & 0xFF;

		// A footer that fails its checksum is treated as discarding nothing rather than rejecting
		// the session.
		if (discardCheckSumCalc != discardCheckSumRcvd) {
			log.e("decode discardCount checksum failed rcvd=", discardCheckSumRcvd, "calc=", discardCheckSumCalc);
			discardCount = 0;
		}

		log.i("decode discardCount", discardCount);
		if (discardCount > 0) {
			// Samples are trimmed from the end only when more remain than the count; if the count
			// equals or exceeds the number of samples, all of them are kept.
			if (allDatums.size() > discardCount) {
				final List<ActivitySample> filteredDatums = new ArrayList<>(allDatums.subList(0, allDatums.size() - discardCount));
				log.w("decode discarding", discardCount, "datums from end of session");
				allDatums = filteredDatums;
			}
		}

		return new TXCP_Activity(summary, allDatums);
	}

}
