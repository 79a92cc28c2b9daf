/*
 * Base class for a multi-part download. It is built from the response that began the download and
 * tracks the expected length, the bytes received, the next sequence number and a Status.
 * processPacket advances that state one part packet at a time. A part carrying data goes to
 * onNewData with its stream offset; a part with no data ends the stream, which completes only if
 * exactly the expected byte count arrived and onFinished returns true. Error and Status are closed
 * visitor hierarchies: private constructors keep their subclasses inside this class, and callers
 * branch on a value by passing a Visitor to accept.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.log.Logger;

public abstract class EFCP_Stream<BeginPacketType extends EFCPR_Packet, PartPacketType extends EFCPE_DownloadPartPacket> {
	public static abstract class Error {
		private Error() {}
		public abstract <R> R accept(Visitor<R> visitor);
		
		public static interface Visitor<R> {
			R visitINVALID_SEQUENCE();
			R visitREJECTED(EFCPR_Packet.EFCP_RspCode rspCode);
			R visitNO_ERROR();
			R visitINVALID_DATA();
		}
		
		public static final class INVALID_SEQUUENCE extends Error {
			@Override
			public <R> R accept(Visitor<R> visitor) {
				return visitor.visitINVALID_SEQUENCE();
			}
		}
		
		public static final class REJECTED extends Error {
			private final EFCPR_Packet.EFCP_RspCode rspCode;
			public REJECTED(EFCPR_Packet.EFCP_RspCode rspCode) {
				this.rspCode = rspCode;
			}
			@Override
			public <R> R accept(Visitor<R> visitor) {
				return visitor.visitREJECTED(rspCode);
			}
		}

		public static final class NO_ERROR extends Error {
			@Override
			public <R> R accept(Visitor<R> visitor) {
				return visitor.visitNO_ERROR();
			}
		}
		
		public static final class INVALID_DATA extends Error {
			@Override
			public <R> R accept(Visitor<R> visitor) {
				return visitor.visitINVALID_DATA();
			}
		}
		
		/**
		 * Errors that carry no data are shared instances. REJECTED is built per response because
		 * it holds a response code.
		 */
		public static final NO_ERROR NO_ERROR = new NO_ERROR();
		
		public static final INVALID_SEQUUENCE INVALID_SEQUUENCE = new INVALID_SEQUUENCE();
		
		public static final INVALID_DATA INVALID_DATA = new INVALID_DATA();
	}

	private static final Logger log = new Logger("EFCP_Stream");

	public static abstract class Status {
		private Status() {}
		public abstract <R> R accept(Visitor<R> visitor);
		
		public static interface Visitor<R> {
			R visitERROR(Error error);
			R visitCOMPLETE();
			R visitINCOMPLETE(int progress);
		}
		
		public static final class ERROR extends Status {
			public final Error error;
			public ERROR(Error error) {
				this.error = error;
			}
			@Override
			public <R> R accept(Visitor<R> visitor) {
				return visitor.visitERROR(error);
			}
		}
		
		public static final class COMPLETE extends Status {
			@Override
			public <R> R accept(Visitor<R> visitor) {
				return visitor.visitCOMPLETE();
			}
		}
		
		public static final class INCOMPLETE extends Status {
			public final int progress;
			public INCOMPLETE(int progress) {
				this.progress = progress;
			}
			@Override
			public <R> R accept(Visitor<R> visitor) {
				return visitor.visitINCOMPLETE(progress);
			}
		}
	}
	
	protected final BeginPacketType mBeginResponse;
	
	/**
	 * Starts as INCOMPLETE(0) or ERROR(REJECTED), and is replaced on each processPacket call.
	 */
	protected Status mStatus;
	private final long expectedLength;
	private long bytesReceived;
	
	/**
	 * Starts at 0, so the first part must carry sequence number 0.
	 */
	private int sequenceNumber;

	protected abstract long getExpectedLength();
	protected abstract boolean onNewData(byte[] bytes, long streamPos);
	protected abstract boolean onFinished();
	
	public EFCP_Stream(BeginPacketType beginResponse) {
		mBeginResponse = beginResponse;
		
		if (beginResponse.success()) {
			// This calls a subclass method before the subclass constructor has run. The
			// implementations shown read only mBeginResponse, which is set just above.
			expectedLength = getExpectedLength();
			bytesReceived = 0;
			mStatus = new Status.INCOMPLETE(0);
		} else {
			expectedLength = 0;
			// A rejected begin starts in ERROR, so processPacket never calls the subclass hooks.
			mStatus = new Status.ERROR(new Error.REJECTED(beginResponse.getRspCode()));
		}
	}
	
	public Status getStatus() {
		return mStatus;
	}
	
	/**
	 * Once the status is COMPLETE or ERROR, further packets leave it unchanged.
	 */
	public Status processPacket(final PartPacketType packet) {
		Status newStatus = mStatus.accept((new Status.Visitor<Status>() {
			@Override
			public Status visitCOMPLETE() {
				return currentStatus();
			}

			@Override
			public Status visitERROR(Error error) {
				return keepStatus(error);
			}

			@Override
			public Status visitINCOMPLETE(int progress) {
				return processIncomplete(progress);
			}

			private Status processIncomplete(int progress) {
				Status result;
				// A sequence mismatch ends the stream in ERROR, and the packet's data is not used.
				progress: if (packet.getSequenceNumber() != sequenceNumber) {
					log.e("Expected sequence number " + sequenceNumber + ", got " + packet.getSequenceNumber());
					result = new Status.ERROR(Error.INVALID_SEQUUENCE);
				} else {
					// The counter wraps from 255 to 0, matching an 8-bit sequence field.
					sequenceNumber = (sequenceNumber + 1) % 256;
					
					byte[] data = packet.getData();
					if (data != null) {
						// If onNewData returns false, bytesReceived is not advanced and the stream
						// stops with INVALID_DATA.
						if (!onNewData(data, bytesReceived)) {
							result = new Status.ERROR(Error.INVALID_DATA);
							break progress;
						}
						
						bytesReceived += data.length;
						// This is a rounded percentage. For example, 50 of 124 bytes gives 40.32 +
						// 0.5, which truncates to 40. A zero expected length reports 0.
						progress = expectedLength != 0
							? (int)(100 * bytesReceived / (double)expectedLength + 0.5)
							: 0;
						result = new Status.INCOMPLETE(progress);
					} else {
						// A part with no data marks the end. Any count other than expectedLength
						// is an error, even if onNewData accepted every part.
						if (bytesReceived == expectedLength) {
							if (onFinished()) {
								result = new Status.COMPLETE();
							} else {
								result = new Status.ERROR(Error.INVALID_DATA);
							}
						} else {
							log.e("Expected " + expectedLength + ", got " + bytesReceived);
							result = new Status.ERROR(Error.INVALID_DATA);
						}
					}
				}
				
				return result;
			}

			private Status currentStatus() {
				return mStatus;
			}

			private Status keepStatus(Error error) {
				return mStatus;
			}
		}));
		
		// The result is stored so that getStatus and subclass visitors see the new state.
		return mStatus = newStatus;
	}
}
