/*
 * Level-gated wrappers around android.util.Log, plus optional debug dumpers. init sets a minimum
 * level and recomputes one boolean per level, which each log method checks before forwarding.
 * Dumpers share the IDumper interface: getDumper returns one DumperChain whose open picks file and
 * logcat dumpers by whether marker files exist, and getBroadcastDumper returns a dumper that sends
 * intents. Dumps go nowhere until open has been called.
 */
package com.yf.gattlib.utils;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.yf.gattlib.application.GattAppInstance;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class MyLog {
    private static final String OTAG = "mobile";
    /**
     * Android levels rise from VERBOSE (2) to ERROR (6); a flag is true when LOG_LEVEL is at or
     * below its level, so the default ERROR leaves only the e methods active.
     */
    private static int LOG_LEVEL = Log.ERROR;

    private static boolean LOG_VEBOSE = LOG_LEVEL <= Log.VERBOSE;
    private static boolean LOG_DEBUG = LOG_LEVEL <= Log.DEBUG;
    private static boolean LOG_INFO = LOG_LEVEL <= Log.INFO;
    private static boolean LOG_WARN = LOG_LEVEL <= Log.WARN;
    private static boolean LOG_ERROR = LOG_LEVEL <= Log.ERROR;

    /**
     * The flags are copied once at class load and do not follow LOG_LEVEL on their own, so the
     * level must change through here. Example: init(Log.INFO) enables i, w and e but not d, v or
     * tr.
     */
    public static void init(int level) {
        LOG_LEVEL = level;

        LOG_VEBOSE = LOG_LEVEL <= Log.VERBOSE;
        LOG_DEBUG = LOG_LEVEL <= Log.DEBUG;
        LOG_INFO = LOG_LEVEL <= Log.INFO;
        LOG_WARN = LOG_LEVEL <= Log.WARN;
        LOG_ERROR = LOG_LEVEL <= Log.ERROR;
    }

    public static void tr(Throwable e) {
        if (LOG_DEBUG) {
            e.printStackTrace();
        }
    }

    public static void d(String tag, String msg) {
        if (LOG_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_INFO) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (LOG_WARN) {
            Log.w(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (LOG_VEBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void i(String msg) {
        if (LOG_INFO) {
            Log.i(OTAG, msg);
        }
    }

    public static void e(String msg) {
        if (LOG_ERROR) {
            Log.e(OTAG, msg);
        }
    }

    /**
     * Throws and catches an exception only to print the current call stack; this ignores the log
     * level.
     */
    public static void printStack() {
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void printStack(String msg) {
        try {
            throw new Exception(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each byte becomes two lower-case hex digits and a comma, so {10, -1} gives "[0a,ff,]"; a
     * null array gives the text null.
     */
    public static String byteArrayToHex(byte[] a) {
        if (a == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (byte b : a) {
            sb.append(String.format("%02x,", b & 0xff));
        }
        sb.append("]");
        return sb.toString();
    }

    public interface IDumper {
        void open();
        void close();
        void dump(String content);
        void dump(String address, String mac, String type, String data);
    }

    /**
     * Holds the dumpers chosen at open time; dump forwards to each in turn, while the
     * four-argument dump does nothing here.
     */
    public static class DumperChain implements IDumper {
        private List<IDumper> mIDumpers = new ArrayList<>();

        /**
         * Rebuilds the list from scratch: file and logcat dumpers are added only when their marker
         * files exist in the Download folder, so creating or deleting a marker takes effect on the
         * next open.
         */
        private void setDump() {
            mIDumpers.clear();

            File file = new File("/sdcard/Download/yfababab-file.txt");
            if (file.exists()) {
                mIDumpers.add(new FileDumper());
            }
            file = new File("/sdcard/Download/yfababab-logcat.txt");
            if (file.exists()) {
                mIDumpers.add(new LogcatDumper());
            }

        }

        @Override
        public void open() {
            // Closing first releases any writer from a previous open before the list is rebuilt.
            close();
            setDump();

            for (IDumper iDumper : mIDumpers) {
                iDumper.open();
            }
        }

        @Override
        public void close() {
            if (mIDumpers != null) {
                for (IDumper iDumper : mIDumpers) {
                    iDumper.close();
                }

                mIDumpers.clear();
            }
        }

        @Override
        public void dump(String content) {
            if (mIDumpers != null) {
                for (IDumper iDumper : mIDumpers) {
                    iDumper.dump(content);
                }
            }
        }

        @Override
        public void dump(String address, String mac, String type, String data) {

        }
    }

    /**
     * Holder class: the JVM runs this initialiser once, on the first getDumper call, even under
     * concurrent calls.
     */
    private static class SingletonDumper {
        private static final IDumper sDumper = new DumperChain();
    }

    private static class BroadcastDumper implements IDumper {
        private boolean mDump = false;

        @Override
        public void open() {
            // The marker is checked only at open time; deleting it later has no effect until close
            // and a new open.
            File file = new File("/sdcard/Download/yfababab-broadcast.txt");
            if (file.exists()) {
                mDump = true;
            }
        }

        @Override
        public void close() {
            mDump = false;
        }

        @Override
        public void dump(String content) {
            if (mDump) {
                Intent intent = new Intent("com.yf.smart.ACTION_DUMP");
                intent.putExtra("value", content);
                GattAppInstance.instance().getBroadcastProxy().sendBroadcastGlobal(intent);
            }
        }

        @Override
        public void dump(String address, String mac, String type, String data) {
            if (mDump) {
                Intent intent = new Intent("com.yf.smart.ACTION_DUMP");
                intent.putExtra("value", data);
                intent.putExtra("address", address);
                intent.putExtra("type", type);
                // The mac argument travels under the characteristic extra and data under value.
                intent.putExtra("characteristic", mac);
                GattAppInstance.instance().getBroadcastProxy().sendBroadcastGlobal(intent);
            }
        }
    }

    private static class SingletonBroadcastDumper {
        private static final IDumper sDumper = new BroadcastDumper();
    }

    private static class FileDumper implements IDumper {
        private OutputStreamWriter mOutputStreamWriter;

        @Override
        public void open() {
            // A second open keeps the existing writer; if the file cannot be opened the writer
            // stays null and later dumps are skipped.
            if (mOutputStreamWriter == null) {
                try {
                    File df = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File file = new File(df, "YFLog.txt");
                    // Opens in append mode, so earlier log lines in YFLog.txt are kept.
                    mOutputStreamWriter = new OutputStreamWriter(new FileOutputStream(file, true));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void close() {
            if (mOutputStreamWriter != null) {
                try {
                    mOutputStreamWriter.flush();
                    mOutputStreamWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Cleared so that a later open creates a fresh writer.
                mOutputStreamWriter = null;
            }
        }

        @Override
        public void dump(String content) {
            if (mOutputStreamWriter != null) {
                if (!TextUtils.isEmpty(content)) {
                    try {
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        String datatime = df.format(new Date());
                        // Each line gets a bracketed millisecond timestamp and CRLF and is flushed
                        // at once, so it is written out even if close is never called.
                        mOutputStreamWriter.write("[" + df.format(new Date()) + "]" + content + "\r\n");
                        mOutputStreamWriter.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void dump(String address, String mac, String type, String data) {

        }
    }

    private static class LogcatDumper implements IDumper {
        private static final String OTAG = "YFLog";

        @Override
        public void open() {
        }

        @Override
        public void close() {

        }

        @Override
        public void dump(String content) {
            // Writes at info level under its own tag, whatever LOG_LEVEL is.
            Log.i(OTAG, content);
        }

        @Override
        public void dump(String address, String mac, String type, String data) {

        }
    }

    public static IDumper getDumper() {
        return SingletonDumper.sDumper;
    }

    public static IDumper getBroadcastDumper() {
        return SingletonBroadcastDumper.sDumper;
    }
}
