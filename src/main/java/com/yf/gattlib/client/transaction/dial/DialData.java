/*
 * Keeps a whole dial image in memory and exposes it as 256-byte frames, each made of sixteen
 * 16-byte packets. A frame cursor is set from outside. It drives getCurrentFrame, remaining and
 * the CRC of the bytes before the cursor. createDialData reads the file stream into a growing
 * ByteBuffer before wrapping the bytes.
 */
package com.yf.gattlib.client.transaction.dial;

import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.db.daliy.modes.DialModel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class DialData implements DialTransactionData {

	private final int PACKET_SIZE = 16; // 包的大小, 字节为单位
	private final int PACKET_NUM_IN_FRAME = 16; // 从手机到手环，每收到多少组数据要回应一个
	/**
	 * 16 packets × 16 bytes gives 256 bytes per frame.
	 */
	private final int FRAME_SIZE = PACKET_SIZE * PACKET_NUM_IN_FRAME;
	private final int PAGE_SIZE = 4096;

	private byte[] mDail;

	private int mCurFrameIndex; // 当前帧索引

	private int mNumberOfFrame; // 帧的总数量

	private boolean mIsSent; // 是否已经发送

	public DialData(byte[] dial) {
		mDail = dial;
		mCurFrameIndex = 0;
		// Rounds up. For example, 1000 bytes gives 3 full frames (768 bytes) plus 232 left over,
		// so 4 frames.
		mNumberOfFrame = dial.length / FRAME_SIZE;
		if ((dial.length % FRAME_SIZE) > 0) {
			mNumberOfFrame++;
		}
		mIsSent = false;
	}

	// 读取表盘文件的全部字节，缓冲区不足时按初始大小扩容
	public static DialData createDialData(DialModel dialModel) throws IOException {
		// Each read is at most 4096 bytes, which is below INIT_SIZE, so growing by one INIT_SIZE
		// step always makes enough room.
		final int INIT_SIZE = 60000;
		ByteBuffer cache = ByteBuffer.allocate(INIT_SIZE);
		byte[] buffer = new byte[4096];

		InputStream in = dialModel.getDialStream(dialModel.getLocalPath());
		try {
			int read = 0;

			while ((read = in.read(buffer)) > 0) {
				if (cache.remaining() < read) {
					ByteBuffer temp = ByteBuffer.allocate(cache.capacity() + INIT_SIZE);
					// Copies only the bytes written so far, since array() exposes the whole
					// backing store.
					temp.put(cache.array(), 0, cache.position());
					cache = temp;
				}
				cache.put(buffer, 0, read);
			}
		} finally {
			in.close();
		}

		((Buffer) cache).limit(cache.position());
		((Buffer) cache).rewind();

		// limit was set to position and then rewound, so exactly the bytes read are copied out.
		byte[] dialBytes = new byte[cache.limit()];
		cache.get(dialBytes);
		DialData dial = new DialData(dialBytes);
		return dial;
	}

	@Override
	public int remaining() {
		// For 1000 bytes at frame index 3, this gives 1000 − 768 = 232. Past the last frame it
		// goes negative, so callers test for a value above zero.
		return mDail.length - mCurFrameIndex * FRAME_SIZE;
	}

	@Override
	public short getTotalCrc16() {
		return YFProtocolUtil.crc16(mDail, mDail.length, (short) 0XFFFF);
	}

	@Override
	public short getCrc16BeforeCurrentFrame() {
		// At frame 0 no bytes come before the cursor, so the 0xFFFF seed itself is returned.
		// Otherwise the CRC covers index × 256 bytes.
		short crc16 = mCurFrameIndex != 0 ? YFProtocolUtil.crc16(mDail, mCurFrameIndex * FRAME_SIZE, (short) 0XFFFF) : (short) 0XFFFF;
		return crc16;
	}

	@Override
	public int length() {
		return mDail.length;
	}

	@Override
	public byte[] getCurrentFrame() {
		// The last frame may be short. For a 1000-byte image at index 3, begin is 768 and 232
		// bytes are returned.
		int begin = mCurFrameIndex * FRAME_SIZE;
		int left = mDail.length - begin;

		int len = 0;
		if (left < FRAME_SIZE) {
			len = mDail.length - begin;
		} else {
			len = FRAME_SIZE;
		}

		int begin1 = begin + len;

		byte[] meta1 = Arrays.copyOfRange(mDail, begin, begin1);
		return meta1;
	}

	@Override
	public int getNumberOfFrame() {
		return mNumberOfFrame;
	}

	@Override
	public int getCurrentFrameIndex() {
		return mCurFrameIndex;
	}

	@Override
	public int getPageSize() {
		return PAGE_SIZE;
	}

	@Override
	public int getFrameSize() {
		return FRAME_SIZE;
	}

	@Override
	public int getPacketSize() {
		return PACKET_SIZE;
	}

	@Override
	public void setSent(boolean sent) {
		mIsSent = sent;
	}

	@Override
	public boolean isSent() {
		return mIsSent;
	}

	@Override
	public void setCurrentFrame(int currentFrame) {
		this.mCurFrameIndex = currentFrame;
	}

}
