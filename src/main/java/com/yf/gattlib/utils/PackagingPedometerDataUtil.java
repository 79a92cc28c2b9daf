/*
 * Turns raw pedometer bytes into per-day models, and a sleep byte stream into a list of timed
 * sleep segments. packagingPedometerData places the data at an offset derived from beginTime
 * inside a zero-filled buffer of whole 2880-byte days and slices one model per day.
 * packagingSleepData reads a date header followed by pairs of 16-bit interval and type values,
 * chaining each segment's end time into the next start.
 */
package com.yf.gattlib.utils;

import android.util.Log;

import com.yf.gattlib.db.daliy.modes.PedometerDataModel;
import com.yf.gattlib.db.daliy.modes.PedometerSleepDataModel;
import com.yf.gattlib.db.daliy.modes.PedometerSleepItemModel;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class PackagingPedometerDataUtil {

    private static final String TAG = PackagingPedometerDataUtil.class.getSimpleName();

    public static ArrayList<PedometerDataModel> packagingPedometerData(byte[] data, long dataSize, Calendar beginTime, String mid) throws Exception {
        // Stays null, and null is returned, when data is null or empty.
        ArrayList<PedometerDataModel> list = null;
        if (null != data && data.length > 0) {
            list = new ArrayList<PedometerDataModel>();
            int minuteQuantity = DateUtil.getMinuteQuantity(beginTime);
            if(minuteQuantity < 0){
                minuteQuantity = 0;
            }
            Log.e(TAG, "mid="+mid+",minuteQuantity="+minuteQuantity+",dataSize="+dataSize);
            int dayQuantity = 7;
            // The offset is two bytes per unit of minuteQuantity, and 1440*14 equals seven days of
            // 2880 bytes. Example: minuteQuantity 600 and dataSize 19500 give 1200 + 19500 = 20700
            // > 20160, so an eighth day is added.
            if(minuteQuantity*2+dataSize> 1440*14){
                dayQuantity = 8;
            }

            byte[] polishValue = new byte[dayQuantity*2880];
            ByteBuffer bb = ByteBuffer.wrap(polishValue);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            ((Buffer) bb).position(minuteQuantity*2);
            Log.e(TAG, "remaining="+bb.remaining()+",position="+bb.position()+",lenght="+data.length);
            try{
                // data.length, not dataSize, decides how much is written; if it exceeds the
                // remaining space, the BufferOverflowException is rethrown wrapped in a plain
                // Exception.
                bb.put(data);
            }catch (Exception e){
                throw new Exception(e);
            }

            ((Buffer) bb).rewind();
            // Slices the buffer front to back, one 2880-byte day per model, with the date string
            // built from beginTime and the day index.
            for (int i = 0; i < dayQuantity; i++) {
                PedometerDataModel mPedometerDataModel = new PedometerDataModel();
                byte[] target = new byte[2880];
                bb.get(target);
                mPedometerDataModel.setMid(mid);
                mPedometerDataModel.setDataType(1);
                mPedometerDataModel.setHappenDate(DateUtil.getDateStr(beginTime,i));
                mPedometerDataModel.setPedometerData(target);
                list.add(mPedometerDataModel);
                Log.e(TAG, "target.length="+target.length+",mid="+mid+",date="+DateUtil.getDateStr(beginTime,i)+",index="+i);
            }
            Log.e(TAG, "list.size="+list.size());
            // Keeps at most seven days: with eight, the model at index 0 is dropped.
            if(list.size() >7){
                list.remove(0);
            }
        }
        return list;
    }

    /**
     * Returns an empty model for a null buffer, and null when the header year is 0 or no segment
     * has a positive interval.
     */
    public static PedometerSleepItemModel packagingSleepData(ByteBuffer sleepDataBuff, String address) {
        PedometerSleepItemModel itemModel = new PedometerSleepItemModel();
        List<PedometerSleepDataModel> sleepList = new ArrayList<PedometerSleepDataModel>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (sleepDataBuff != null) {
            Log.e(TAG, "buff=" + MyLog.byteArrayToHex(sleepDataBuff.array()));
            Log.e(TAG, "buff length=" + sleepDataBuff.array().length);
            ((Buffer) sleepDataBuff).rewind();
            // Six-byte header: a 16-bit year, then one byte each for month, day, hour and minute;
            // the month is made zero-based for GregorianCalendar.
            int year = sleepDataBuff.getShort() & 0xFFFF;
            byte month = sleepDataBuff.get();
            byte day = sleepDataBuff.get();
            byte hour = sleepDataBuff.get();
            byte minute = sleepDataBuff.get();
            GregorianCalendar startGregorianCalendar = new GregorianCalendar(year, month - 1, day, hour, minute, 0);
            if (year == 0) {
                return null;
            }
            long startTime = startGregorianCalendar.getTimeInMillis();
            while (sleepDataBuff.remaining() >= 2) {
                int interval = 0;
                try {
                    interval = sleepDataBuff.getShort() & 0xFFFF;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int type = 1;
                // If only one byte follows the interval, getShort underflows, the exception is
                // printed and type keeps its default of 1.
                if (sleepDataBuff.hasRemaining()) {
                    try {
                        type = sleepDataBuff.getShort() & 0xFFFF;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Zero intervals are skipped and do not move the clock. Example: interval 90 adds
                // 5,400,000 ms, and the next segment starts at that end time.
                if(interval >0){
                    PedometerSleepDataModel sleep = new PedometerSleepDataModel();
                    sleep.startTime = simpleDateFormat.format(new Date(startTime));
                    long endTime = startTime + interval * 60 * 1000;
                    sleep.endTime = simpleDateFormat.format(new Date(endTime));
                    sleep.type = type;
                    sleep.interval = interval;
                    sleep.address = address;
                    Log.e(TAG, "startTime=" + sleep.startTime + ",endTime=" + sleep.endTime
                            + ",type=" + sleep.type + ",interval=" + interval+",address="+address);
                    sleepList.add(sleep);
                    startTime = endTime;
                }
            }
            if (sleepList.size() <= 0) {
                return null;
            }
            // The item date is the header start time, not the end of the last segment.
            itemModel.date = simpleDateFormat.format(startGregorianCalendar.getTime());
            itemModel.dataList = sleepList;
            itemModel.address = address;
            itemModel.happenDate = DateUtil.timeStr2DateStr(itemModel.date);
            Log.e(TAG, "itemModel.date=" + itemModel.date+",itemModel.address="+itemModel.address);
        }
        Log.e(TAG, "list size=" + sleepList.size());
        return itemModel;
    }
}
