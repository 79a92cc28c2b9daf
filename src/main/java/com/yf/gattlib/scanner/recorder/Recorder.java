/*
 * Logs RSSI readings to one text file per Bluetooth device, one line per call. record, flush and
 * close only queue work on a static single-thread executor. As a result, all file writes, the
 * writer map and the shared date formatter are touched from that one thread, in the order the
 * calls were made, across every Recorder instance. A writer is opened on the first record for a
 * device and cached by device address until close, or until a write failure drops it.
 */
package com.yf.gattlib.scanner.recorder;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.yf.gattlib.utils.MyLog;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class Recorder {
    
    private static final String TAG = "Recorder";
    /**
     * Keyed by device address, and read or changed only inside tasks run on SERIAL_EXECUTOR.
     */
    private HashMap<String, BufferedWriter> mWriterMap;
    private Context mContext;
    private static final SimpleDateFormat sDateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Directory for the record files. It is read only when a new writer is opened, so changing it
     * affects only devices that have no cached writer yet.
     */
    private String mRecordFilePrefix = "";

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "Recorder #" + mCount.getAndIncrement());
        }
    };
    
    /**
     * Has one worker thread, so queued tasks never overlap and run in submission order; a flush
     * queued after some records therefore writes those records out.
     */
    public static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(sThreadFactory);
    
    private Recorder(Context context) {
        mContext = context;
        mWriterMap = new HashMap<String, BufferedWriter>();
    }
    
    public static Recorder create(Context context) {
        return new Recorder(context);
    }
    
    public void setRecordFilePrefix(String prefix) {
        mRecordFilePrefix = prefix;
    }
    
    public void record(final BluetoothDevice device, final int rssi, final long time) {
        SERIAL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                BufferedWriter writer = null;
                try {
                    writer = getWriter(device);
                    // Each line is the timestamp in sDateFormat's pattern, a colon, then the RSSI,
                    // e.g. "...ss.SSS:-70". The text stays in the buffer until flush or close.
                    writer.append(sDateFormat.format(new Date(time)) + ":" +  rssi + '\n');
                } catch (IOException e) {
                    MyLog.tr(e);
                    // A null writer means opening the file failed, so nothing is cached to drop.
                    // Otherwise the failing writer is removed, so the next record for this device
                    // opens the file again, and FileWriter without append truncates it.
                    if (writer != null) {
                        mWriterMap.remove(device.getAddress());
                        try {
                            writer.close();
                        } catch (IOException e1) {
                            MyLog.tr(e1);
                        }
                    }   
                }
            }
        });
    }
    
    public void flush() {
        SERIAL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                Set<Entry<String, BufferedWriter>> set = mWriterMap.entrySet();
                Iterator<Entry<String, BufferedWriter>> it = set.iterator();
                while (it.hasNext()) {
                    Entry<String, BufferedWriter> entry = it.next();
                    BufferedWriter writer = entry.getValue();
                    try {
                        writer.flush();
                    } catch (IOException e) {
                        MyLog.tr(e);
                    }
                }
            }
        });
    }
    
    public void close() {
        SERIAL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                Set<Entry<String, BufferedWriter>> set = mWriterMap.entrySet();
                Iterator<Entry<String, BufferedWriter>> it = set.iterator();
                while (it.hasNext()) {
                    Entry<String, BufferedWriter> entry = it.next();
                    BufferedWriter writer = entry.getValue();
                    try {
                        writer.close();
                    } catch (IOException e) {
                        MyLog.tr(e);
                    }
                }
                // Emptied after closing so that later record calls open new writers instead of
                // reusing closed ones.
                mWriterMap.clear();
            }
        });
    }
    
    private BufferedWriter getWriter(BluetoothDevice device) throws IOException {
        BufferedWriter writer = mWriterMap.get(device.getAddress());
        if (writer == null) {
            // Colons in the device address become dashes in the file name, giving one .txt file
            // per device under the prefix directory.
            String file = mRecordFilePrefix+"/"+device.getAddress().replace(":", "-")+".txt";
            writer = new BufferedWriter(new FileWriter(file));
            mWriterMap.put(device.getAddress(), writer);
        }
        return writer;
    }
}
