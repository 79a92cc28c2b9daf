/*
 * Polls one characteristic every two seconds and logs each value it receives. open() gets a
 * CharStream for RSCS_MEASUREMENT_CHAR_UUID whose listener hex-logs values. read() then starts a
 * background thread that reads two seconds after start and again two seconds after each success,
 * so open() must come first or the runnable meets a null stream. A failed read closes the stream
 * and is not reposted, which ends polling; close() quits the thread, removes pending reads and
 * closes the stream.
 */
package com.yf.gattlib.client;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.yf.gattlib.client.stream.CharStream;
import com.yf.gattlib.client.stream.StreamListener;
import com.yf.gattlib.exception.GattCharReadException;
import com.yf.gattlib.utils.MyLog;

import java.util.UUID;

public final class RscsReader {
    private CharStream mCharStream ;
    private static final String TAG = "rscs" ;

    /**
     * Delay in milliseconds before every read, the first one included.
     */
    private static final int sIntervalMs = 2000 ;
    private GattClientManager mGattClientManager ;
    private HandlerThread mReadThread ;
    private Handler mReadHandler ;

    public RscsReader(GattClientManager gattClientManager){
        mGattClientManager = gattClientManager ;
    }

    public void open(){
        MyLog.d(TAG, "open:") ;
        mCharStream = mGattClientManager.openCharStream(
                GattUuids.RSCS_SERVICE_UUID,
                GattUuids.RSCS_MEASUREMENT_CHAR_UUID,
                new StreamListener() {
                    @Override
                    public void onRead(String remoteAddress, UUID serviceUuid, UUID chaUuid, byte[] value) {
                        MyLog.d(TAG, "value:" + MyLog.byteArrayToHex(value)) ;
                    }
                } );
    }

    public void read(){
        mReadThread = new HandlerThread("rscs reader" , Process.THREAD_PRIORITY_BACKGROUND) ;
        mReadThread.start();
        mReadHandler = new Handler(mReadThread.getLooper());
        postRead();
    }

    private Runnable mReader = new Runnable() {
        @Override
        public void run() {
            try {
                mCharStream.read();
                postRead();
            }catch (GattCharReadException e){
                MyLog.tr(e);
                mCharStream.close();
            }
        }
    };

    private void postRead(){
        mReadHandler.postDelayed(mReader, sIntervalMs);
    }

    public void close(){
        if (mReadThread != null){
            mReadThread.quitSafely();
            mReadHandler.removeCallbacks(mReader);
            mCharStream.close();
        }
    }
}
