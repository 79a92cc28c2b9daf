/*
 * Sends the phone's local time to the device as an UPDATE_TIME command with an 11-byte payload,
 * which getData fills from a GregorianCalendar and ends with a checksum.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.client.transaction.callback.OnTransactionCallback;
import com.yf.gattlib.utils.Verifier;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SyncTimeTrancation extends SyncDataTransaction {

    public SyncTimeTrancation(OnTransactionCallback cb) {
        setCallback(cb);
    }

    @Override
    protected byte[] getCommand() {
        return YFProtocolUtil.obtainCommand(
                YFProtocol.Head.H2DR, YFProtocol.HostCmd.UPDATE_TIME,
                11, 0);
    }

    @Override
    protected byte[] getData() {
        GregorianCalendar calendar = new GregorianCalendar();
        //在当前时间基础加上 2秒
        calendar.setTimeInMillis(System.currentTimeMillis()+2000);
        byte[] data = new byte[11];
        int year = calendar.get(Calendar.YEAR);
        // The year is split across two bytes, low byte first and then the high byte.
        data[0] = (byte) (year & 0xff);
        data[1] = (byte) ((year >> 8) & 0xff);
        // Calendar.MONTH counts from 0, so 1 is added to send January as 1.
        data[2] = (byte) ((calendar.get(Calendar.MONTH)+1) & 0xff);
        data[3] = (byte) (calendar.get(Calendar.DATE) & 0xff);
        data[4] = (byte) (calendar.get(Calendar.HOUR_OF_DAY) & 0xff);
        data[5] = (byte) (calendar.get(Calendar.MINUTE) & 0xff);
        data[6] = (byte) (calendar.get(Calendar.SECOND) & 0xff);
        // DAY_OF_WEEK uses Calendar's numbering, from 1 for Sunday through 7 for Saturday.
        data[7] = (byte) (calendar.get(Calendar.DAY_OF_WEEK) & 0xff);
        data[8] = 0x00;
        data[9] = 0x00;
        // Only index 10 is left unset here, and it receives the checksum.
        Verifier.addChecksumToEnd(data);
        return data;
    }
}
