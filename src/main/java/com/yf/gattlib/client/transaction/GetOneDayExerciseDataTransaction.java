/*
 * Specialises the exercise download for a single day chosen by a day index. It uses a 16-byte
 * metadata packet whose start time is a count of seconds, which transformTime converts into a
 * calendar date from 2014 onward. It goes straight from metadata to receiving data using a
 * prebuilt acknowledgement. Received bytes are decoded with MyBuffer.decodeYFData2 before being
 * reported, and the transaction finishes as soon as the last byte arrives.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.utils.MyBuffer;
import com.yf.gattlib.utils.MyLog;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class GetOneDayExerciseDataTransaction extends GetExerciseDataTransaction {
	private static final long JAN1WEEK = 3;
	private static final String TAG = GetOneDayExerciseDataTransaction.class.getSimpleName();
	private static final long MAX_YEAR = 2019;
	private static final long MIN_YEAR = 2014;
	int[] monthtable = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	int[] monthtable_leap = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	public GetOneDayExerciseDataTransaction(OnReadDataListener onReadDataListener, byte dayIndex) {
		super(onReadDataListener);

		mNeedWaitFinish = false;
		mMetaLen = 16;
		mDayIndex = dayIndex;
		mStartCommand = 0xa4;
		mSendMetaCommand = 0x64;
		// Same 8-byte acknowledgement as the parent's metadata reply. It is stored as mDataCmd so
		// it is sent after the metadata and after every frame.
		byte[] responseByte = new byte[] { 0, 0, 0, 0, (byte) mSendMetaCommand, 0, 0, 70 };
		setDataResponse(responseByte);
	}

	@Override
	protected boolean handleMeta() throws DeviceTransactionException {
		// 元数据：0-3 时间（秒），10-11 编码数据大小，12-13 解码数据大小，14-15 CRC16
		long time = mMetaBuf.getInt() & 0xffffffff;
		transformTime(time);
		mExerciseBeginTime = transformTime(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
		String timeString = sdf.format(mExerciseBeginTime.getTime());
		MyLog.e(TAG, "time: " + timeString);
		mMetaBuf.position(10);
		// Both sizes are unsigned 16-bit byte counts. The encoded size sizes the receive buffer,
		// so data is counted before decoding.
		mExerciseDataSize = mMetaBuf.getShort() & 0xffff;
		mDecodeExerciseDataSize = mMetaBuf.getShort() & 0xffff;
		MyLog.e(TAG, "encode size: " + mExerciseDataSize + ", decode=" + mDecodeExerciseDataSize);
		mMetaBuf.position(14);
		mCrcChecksum = mMetaBuf.getShort();
		createDataBuffer();
		// The parent's WAITING_DATA_CMD step is skipped because mDataCmd is already set.
		toReceivingDataState();
		YFProtocolUtil.responseDeviceCmd(mDataCmd);
		// With a size of zero, the next incoming value finds FINISHED, and doFinish reports no
		// data.
		if (mExerciseDataSize <= 0) {
			mState = STATE_FINISHED;
		}

		return true;
	}

	@Override
	protected byte[] decodeData() {
		// Copies only the bytes actually received, up to the current position.
		byte[] data = new byte[mTotalFrameBuf.position()];

		mTotalFrameBuf.rewind();
		mTotalFrameBuf.get(data);
		byte[] decodeData = MyBuffer.decodeYFData2(data);
		// The CRC16 of the decoded bytes, seeded with 0xffff, is logged.
		short crc16 = YFProtocolUtil.crc16(decodeData, decodeData.length, (short) (0xffff));
		MyLog.d(TAG, "" + String.format("steps crc16 = 0x%04x", crc16));
		MyLog.d(TAG, "decodeData.length=" + decodeData.length);
		return decodeData;
	}

	/**
	 * Splits a count of seconds into minutes, hours and whole days, then walks years from MIN_YEAR
	 * and then months to place the day. Day 0 is 1 January 2014, and seconds are dropped. Example:
	 * 90061 gives second 1, minute 1, hour 1 and day 1; day 1 stays in January with currentDay 1,
	 * which becomes day-of-month 2, giving 2 January 2014, 01:01.
	 */
	protected GregorianCalendar transformTime(long l) {
		long _second = l % 60;
		l = l / 60;
		long _minite = l % 60;
		l = l / 60;
		long _hour = l % 24;
		l = l / 24;
		long _day = l;
		// 计算日和周
		long currentWeek = (JAN1WEEK + _day - 1) % 7;
		long currentDay = _day;
		long currentYear;
		long currentMonth;
		long currentDayOfMonth;
		for (currentYear = MIN_YEAR;; currentYear++) {
			int isleap = isleap(currentYear);
			if (currentDay < (365 + isleap)) {
				if (isleap > 0) {
					for (currentMonth = 0; currentMonth < 12; currentMonth++) {
						if (currentDay < monthtable_leap[(int) currentMonth]) {
							break;
						}
						currentDay -= monthtable_leap[(int) currentMonth];
					}
				} else {
					for (currentMonth = 0; currentMonth < 12; currentMonth++) {
						if (currentDay < monthtable[(int) currentMonth]) {
							break;
						}
						currentDay -= monthtable[(int) currentMonth];
					}

				}
				// currentDay is a 0-based offset into the month; adding one makes it a 1-based day
				// of month. currentMonth stays 0-based, as Calendar expects.
				currentDay++;
				break;
			}
			currentDay -= (365 + isleap);
		}
		currentDayOfMonth = currentDay;
		GregorianCalendar gregorianCalendar = new GregorianCalendar((int) currentYear, (int) currentMonth, (int) currentDayOfMonth, (int) _hour, (int) _minite, 0);
		return gregorianCalendar;
	}

	/**
	 * Returns 1 for leap years and 0 otherwise: 2016 gives 1, 2100 gives 0, and 2000 gives 1.
	 */
	int isleap(long year) {
		return ((year % 400) != 0) && ((year % 4) != 0 || (year % 100) == 0) ? 0 : 1;
	}
}
