/*
 * Reads a set of device characteristics over GATT one at a time and caches the decoded values for
 * the getters. runGettingInfo or one of the update methods fills a stack of service and
 * characteristic pairs. getNextCharacteristic then pops one, opens a CharStream through
 * GattAppInstance and starts a read. The listener's onRead stores the value and calls
 * getNextCharacteristic again, so reads run in sequence until the stack is empty and
 * Callback.onFinished fires. The stack is shared state and is always accessed while synchronized
 * on itself; finish clears it and closes the open stream.
 */
package com.yf.gattlib.client;

import android.content.Context;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.stream.CharStream;
import com.yf.gattlib.client.stream.StreamListener;
import com.yf.gattlib.exception.GattCharReadException;
import com.yf.gattlib.utils.MyLog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.GregorianCalendar;
import java.util.Stack;
import java.util.UUID;

/**
 * A Getter use to read basic data from the
 * device.
 * 
 */
public class DeviceInfoGetter {

    private static final String TAG = "DeviceInfoGetter";
    private long mCurrentTime;
    private TimeStruct mCurrentTimeStruct;
    private int mBatteryLevel;
    private CharStream mCharStream;
    private String mMNS;
    private String mHRS;
    private String mFRS;
    private String mSRS;
    private String mDeviceName;
    private String mModelNumber;
    private String mSerialNumber;
    private Callback mCallback;

    /**
     * Pending reads; the pair pushed last is read first.
     */
    private Stack<UuidPair> mGettingStack;

    private Context mContext;

    public DeviceInfoGetter(Context context, Callback callback) {
        mCallback = callback;
        mContext = context;
        mGettingStack = new Stack<UuidPair>();
    }

    /**
     * Battery level and time go back to -1, which toString prints raw because it only formats a
     * positive time.
     */
    public void reset() {
        mBatteryLevel = -1;
        mCurrentTime = -1;
        mCurrentTimeStruct = null;
        mMNS = null;
        mHRS = null;
        mFRS = null;
        mSRS = null;
        mModelNumber = null;
        synchronized (mGettingStack) {
            mGettingStack.clear();
        }
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public long getCurrentTime() {
        return mCurrentTime;
    }

    public String getMNS() {
        return mMNS;
    }

    public String getHRS() {
        return mHRS;
    }

    public String getFRS() {
        return mFRS;
    }

    public String getSRS() {
        return mSRS;
    }

    public String getModelNumber() {
        return mModelNumber;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * Push order is the reverse of read order. Device name is read first, then SRS, model number,
     * serial number and current time, with battery level read last. Any pairs left from an earlier
     * run are dropped first.
     */
    public void runGettingInfo() {
        synchronized (mGettingStack) {
            mGettingStack.clear();
            mGettingStack.push(new UuidPair(
                    GattUuids.BATTERY_UUID,
                    GattUuids.BATTERY_CHAR_LEVEL_UUID));
            mGettingStack.push(new UuidPair(
                    GattUuids.CURRENT_TIME_UUID,
                    GattUuids.CURRENT_TIME_CHAR_UUID));
            mGettingStack.push(new UuidPair(
                    GattUuids.DEVICE_INFO_UUID,
                    GattUuids.DEVICE_CHAR_SERIAL_NUMBER_STRING_UUID));
            mGettingStack.push(new UuidPair(
                    GattUuids.DEVICE_INFO_UUID,
                    GattUuids.DEVICE_CHAR_MODEL_NUMBER_STRING_UUID));
            mGettingStack.push(new UuidPair(
                    GattUuids.DEVICE_INFO_UUID,
                    GattUuids.DEVICE_CHAR_SRS_UUID));
            mGettingStack.push(new UuidPair(
                    GattUuids.GENERIC_ACCESS_UUID,
                    GattUuids.DEVICE_NAME_CHARACTERISTIC_UUID));
        }
        getNextCharacteristic();
    }

    public void updateSoftwareVersion() {
        updateCharacteristics(GattUuids.DEVICE_INFO_UUID,
                GattUuids.DEVICE_CHAR_SRS_UUID);
    }

    public void updateModelNumber() {
        updateCharacteristics(GattUuids.DEVICE_INFO_UUID,
                GattUuids.DEVICE_CHAR_MODEL_NUMBER_STRING_UUID);
    }

    public void updateTime() {
        updateCharacteristics(GattUuids.CURRENT_TIME_UUID,
                GattUuids.CURRENT_TIME_CHAR_UUID);
    }

    public void updateBatteryLevel() {
        updateCharacteristics(GattUuids.BATTERY_UUID,
                GattUuids.BATTERY_CHAR_LEVEL_UUID);
    }

    public void updateSerialNumber() {
        updateCharacteristics(GattUuids.DEVICE_INFO_UUID,
                GattUuids.DEVICE_CHAR_SERIAL_NUMBER_STRING_UUID);
    }

    public void updateDeviceName() {
        updateCharacteristics(GattUuids.GENERIC_ACCESS_UUID,
                GattUuids.DEVICE_NAME_CHARACTERISTIC_UUID);
    }

    /**
     * Clearing first drops any pending pairs, so only this one characteristic is read before
     * onFinished is reported.
     */
    private void updateCharacteristics(UUID svcUuid, UUID chaUuid) {
        synchronized (mGettingStack) {
            mGettingStack.clear();
            mGettingStack.push(new UuidPair(svcUuid, chaUuid));
        }
        getNextCharacteristic();
    }

    /**
     * With the stack empty, any later call to getNextCharacteristic reports onFinished instead of
     * starting another read.
     */
    public void finish() {
        synchronized (mGettingStack) {
            mGettingStack.clear();
        }
        if (mCharStream != null) {
            mCharStream.close();
            mCharStream = null;
        }
    }

    /**
     * Closes the previous stream before opening the next, so mCharStream holds at most one open
     * stream.
     */
    private void getNextCharacteristic() {
        if (mCharStream != null) {
            mCharStream.close();
            mCharStream = null;
        }

        synchronized (mGettingStack) {
            if (mGettingStack.isEmpty()) {
                // empty;
                MyLog.d(TAG, toString());
                // The callback runs while the stack lock is still held, so a callback that starts
                // a new run re-enters the lock on the same thread, which Java allows.
                mCallback.onFinished(this);
            } else {
                // Popping inside the lock keeps a concurrent clear from racing with the isEmpty
                // check.
                UuidPair pair = mGettingStack.pop();
                try {
                    mCharStream = GattAppInstance.instance().getGattInstance()
                            .getGattClientManager().openCharStream(
                                    pair.mServiceUuid, pair.mCharUuid,
                                    mReadListener);
                    mCharStream.read();
                } catch (GattCharReadException e) {
                    MyLog.tr(e);
                    getNextCharacteristic();
                } catch (EmptyStackException e) {
                    MyLog.tr(e);
                    mCallback.onFinished(this);
                }
            }
        }
    }

    private StreamListener mReadListener = new StreamListener() {

        @Override
        public void onRead(String addr, UUID svcUuid, UUID chaUuid, byte[] data) {
            if (chaUuid.equals(GattUuids.BATTERY_CHAR_LEVEL_UUID)) {
                // The raw signed byte is stored, so a reported level above 127 would come out
                // negative.
                mBatteryLevel = data[0];
            } else if (chaUuid.equals(GattUuids.CURRENT_TIME_CHAR_UUID)) {
                parseCurrentTime(data);
            } else if (chaUuid.equals(GattUuids.DEVICE_CHAR_MNS_UUID)) {
                // No pair pushed by this class names the MNS, HRS or FRS characteristics; these
                // branches only match if another read delivers them.
                mMNS = parseString(data);
            } else if (chaUuid.equals(GattUuids.DEVICE_CHAR_HRS_UUID)) {
                mHRS = parseString(data);
            } else if (chaUuid.equals(GattUuids.DEVICE_CHAR_FRS_UUID)) {
                mFRS = parseString(data);
            } else if (chaUuid.equals(GattUuids.DEVICE_CHAR_SRS_UUID)) {
                mSRS = parseString(data);
            } else if (chaUuid
                    .equals(GattUuids.DEVICE_CHAR_MODEL_NUMBER_STRING_UUID)) {
                mModelNumber = parseString(data);
            } else if (chaUuid.equals(GattUuids.DEVICE_NAME_CHARACTERISTIC_UUID)) {
                mDeviceName = parseString(data);
            } else if (chaUuid
                    .equals(GattUuids.DEVICE_CHAR_SERIAL_NUMBER_STRING_UUID)) {
                mSerialNumber = parseString(data);
            }

            // Runs for every callback, including UUIDs that match no branch, so the chain always
            // advances.
            getNextCharacteristic();
        }
    };

    /**
     * One queued read: the service to open and the characteristic within it.
     */
    private class UuidPair {
        UUID mServiceUuid;
        UUID mCharUuid;

        UuidPair(UUID service, UUID character) {
            mServiceUuid = service;
            mCharUuid = character;
        }
    }

    private class TimeStruct {
        int mYear;
        int mMonth;
        int mDay;
        int mHour;
        int mMinute;
        int mSecond;
        int mDayOfWeek;
        int mFraction;
        int mAdjustReason;
    }

    /**
     * Expects at least ten bytes, with a shorter array failing on index access.
     */
    private void parseCurrentTime(byte[] data) {
        TimeStruct ctime = new TimeStruct();
        // The year is little-endian over two bytes. For example, bytes 0xDF, 0x07 give 0x07DF =
        // 2015.
        ctime.mYear = (short) (((data[1] & 0xFF) << 8) | (data[0] & 0xFF));
        // The byte holds months counted from 1, while GregorianCalendar counts from 0, so January
        // (1) becomes 0.
        ctime.mMonth = (int) (data[2] & 0xFF) - 1;
        ctime.mDay = (int) (data[3] & 0xFF);
        ctime.mHour = (int) (data[4] & 0xFF);
        ctime.mMinute = (int) (data[5] & 0xFF);
        ctime.mSecond = (int) (data[6] & 0xFF);
        // Day of week, fraction and adjust reason are kept in the struct but not used in the
        // millisecond value.
        ctime.mDayOfWeek = (int) (data[7] & 0xFF);
        ctime.mFraction = (int) (data[8] & 0xFF);
        ctime.mAdjustReason = (int) (data[9] & 0xFF);
        mCurrentTimeStruct = ctime;

        // Built in the default time zone from whole seconds, so the fraction byte has no effect on
        // mCurrentTime.
        GregorianCalendar time = new GregorianCalendar(ctime.mYear,
                ctime.mMonth, ctime.mDay, ctime.mHour, ctime.mMinute,
                ctime.mSecond);
        mCurrentTime = time.getTimeInMillis();
    }

    /**
     * Decodes the whole array as UTF-8, including any trailing bytes. The result is null only if
     * the charset is unsupported.
     */
    private String parseString(byte[] data) {
        String result = null;
        try {
            result = new String(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            MyLog.tr(e);
        }
        return result;
    }

    /**
     * Called once per run when the stack empties or popping fails, including after a run whose
     * reads all failed.
     */
    public static interface Callback {
        public void onFinished(DeviceInfoGetter getter);
    }

    @Override
    public String toString() {
        // Fields still unread print as null or -1, which makes the log line show which reads did
        // not complete.
        StringBuffer buf = new StringBuffer();
        buf.append("DeviceInof[ ");
        buf.append("battery level: ").append(mBatteryLevel).append(", ");
        buf.append("current time: ");
        if (mCurrentTime > 0) {
            SimpleDateFormat dtFormat = 
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            buf.append(dtFormat.format(new Date(mCurrentTime))).append(", ");
        } else {
            buf.append(mCurrentTime).append(", ");
        }

        buf.append("model: ").append(mModelNumber).append(", ");
        buf.append("MNS: ").append(mMNS).append(", ");
        buf.append("HRS: ").append(mHRS).append(", ");
        buf.append("FRS: ").append(mFRS).append(", ");
        buf.append("name: ").append(mDeviceName).append(", ");
        buf.append("serial: ").append(mSerialNumber).append(", ");
        buf.append("SRS: ").append(mSRS).append("]");
        return buf.toString();
    }
}
