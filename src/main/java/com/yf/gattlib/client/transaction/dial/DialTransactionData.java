/*
 * Describes a dial image split into fixed-size frames and packets, with a movable frame cursor,
 * CRC values and a sent flag.
 */
package com.yf.gattlib.client.transaction.dial;

public interface DialTransactionData {

	short getTotalCrc16();

	short getCrc16BeforeCurrentFrame();

	int length();

	byte[] getCurrentFrame();

	int getNumberOfFrame();

	int getCurrentFrameIndex();

	int getPageSize();

	int getFrameSize();

	int getPacketSize();

	void setSent(boolean sent);

	boolean isSent();
	
	void setCurrentFrame(int currentFrame);

	int remaining();
}
