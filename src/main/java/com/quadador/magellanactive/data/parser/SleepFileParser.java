/*
 * Reads a binary sleep file on a background thread, checks its checksum, and stores one sleep
 * record built from it. parseFile and stopParse manage a single ParseThread in the same way as the
 * passive parser, using the path queue shared through DataParser. parseFileInternal treats all
 * bytes except the final INFO_BYTES_LEN as a bit stream of activity samples, packs each 15 bits
 * into a level from 0 to 4, and then reads the start and end times and summary figures from the
 * trailing info block.
 */
package com.quadador.magellanactive.data.parser;

import android.content.Context;
import android.util.Log;

import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Sleep;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SleepFileParser extends DataParser {
    private static final String TAG = "echo_SlpParser";

    public static final String SLPFILE_DIR = "sleepfile";

    /**
     * Trailing info block: two 9-byte timestamps (int year, then month, day, hour, minute and
     * second bytes), five 4-byte floats, one 4-byte int, and the 4-byte checksum.
     */
    public static final int INFO_BYTES_LEN = 46;

    private ParseThread mParseThrd = null;
    private volatile boolean mIsAbort = false;

    public SleepFileParser(Context context) {
        super(context);
    }

    /**
     * Starts the worker only when no parse is running, otherwise queues the path; an old finished
     * thread is joined first.
     */
    public void parseFile(String filepath) {
        if (isParsing()) {
            queueFile(filepath);
        } else {
            try {
                if (mParseThrd != null) {
                    mParseThrd.join();
                    mParseThrd = null;
                }
                mIsAbort = false;
                mCurParsingFilePath = filepath;
                mParseThrd = new ParseThread();
                mParseThrd.start();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopParse() {
        try {
            if (mParseThrd != null) {
                mIsAbort = true;
                mParseThrd.join();
                mParseThrd = null;
            }
            clearParsing();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private class ParseThread extends Thread {
        public void run() {
            // Stops on abort, a null path or a user id of zero or less; after each file,
            // dequeueFile decides which path the next pass handles.
            while (true) {
                if (mIsAbort || mCurParsingFilePath == null
                        || CommProfileUIActivity.user <= 0) {
                    break;
                }
                notifyParseStart();

                Sleep sleepRec = parseFileInternal();
                notifyDoingParse(50.f);

                // A null result covers open failure, a file shorter than the info block, a
                // checksum mismatch, and any error thrown while reading, because the record is
                // built only after every field has been read.
                if (sleepRec != null) {
                    insertSleepResult(sleepRec);
                    notifyParseFinish();
                    Log.d(TAG,
                            "Insert sleep into database: "
                                    + sleepRec.getStartTime());
                } else {
                    notifyParseFailure();
                    Log.w(TAG, "no sleep insert into database");
                }
                dequeueFile();
            }
            mCurParsingFilePath = null;
        }

        private FileInputStream openSleepFile(String filepath) {
            return (FileInputStream) openFile(filepath);
        }

        private void closeSleepFile(FileInputStream is) {
            closeFile(is);
        }

        /**
         * Makes three passes over the mapped buffer: one to verify the checksum, one to reduce the
         * sample bits, and one that reads the info block that follows them.
         */
        private Sleep parseFileInternal() {
            if (mCurParsingFilePath == null) {
                return null;
            }
            FileInputStream is = openSleepFile(mCurParsingFilePath);
            if (is == null) {
                Log.e(TAG, "Can't open file: " + mCurParsingFilePath);
                return null;
            }
            Sleep result = null;

            FileChannel ch = null;
            try {
                ch = is.getChannel();
                int length = (int) ch.size();
                MappedByteBuffer bb = ch.map(FileChannel.MapMode.READ_ONLY, 0,
                        length);
                ByteBuffer pbb = bb.order(ByteOrder.LITTLE_ENDIAN);

                // check sum
                int total_bytes = pbb.remaining();
                // Anything shorter than the info block cannot hold the timestamps and checksum, so
                // it is rejected before any read.
                if (total_bytes < INFO_BYTES_LEN) {
                    Log.e(TAG, "sleep file is too short: " + total_bytes);
                    return result;
                }
                // The checksum is the unsigned sum of every byte except the last four, compared
                // with those four read as a little-endian unsigned value. For example, bytes
                // summing to 300 must end with 2C 01 00 00.
                long sum = 0;
                for (long i = 0; i < (total_bytes - 4); i++) {
                    long temp = pbb.get() & 0xff;
                    sum += temp;
                }
                long checksum = pbb.get() & 0xff;
                long temp = pbb.get() & 0xff;
                checksum += temp << 8;
                temp = pbb.get() & 0xff;
                checksum += temp << 16;
                temp = pbb.get() & 0xff;
                checksum += temp << 24;
                if (sum != checksum) {
                    Log.e(TAG, "sleep file checksum error!");
                    return result;
                }
                // The position goes back to the start because the checksum pass moved it to the
                // end.
                pbb.position(0);

                // The array holds one slot per full 15-bit group plus one spare. For example, 30
                // data bytes give 240 bits, 16 full groups and an array of 17, whose last slot
                // stays 0 because no bits remain.
                float total_sleepbits = (total_bytes - INFO_BYTES_LEN) * 8;
                byte[] sleepBytes = new byte[(int) (total_sleepbits / 15) + 1];
                byte src = 0;
                byte result_bit = 0;
                int index_sleepBytes = 0;
                int counter = 0;
                for (long i = 0; i < total_bytes - INFO_BYTES_LEN; i++) {
                    src = pbb.get();

                    // Bits are taken from the least significant end of each byte first, and a
                    // group of 15 may span byte boundaries.
                    for (int j = 0; j < 8; j++) {
                        result_bit += (src & 1);
                        src >>>= 1;
                        counter++;
                        if (counter >= 15) {
                            counter = 0;

                            // The count of set bits in a group maps to a level: 0 stays 0, 1–3
                            // gives 1, 4–7 gives 2, 8–11 gives 3, and 12–15 gives 4.
                            if (result_bit > 11) {
                                result_bit = 4;
                            } else if (result_bit > 7) {
                                result_bit = 3;
                            } else if (result_bit > 3) {
                                result_bit = 2;
                            } else if (result_bit > 0) {
                                result_bit = 1;
                            }
                            sleepBytes[index_sleepBytes] = result_bit;
                            index_sleepBytes++;
                            result_bit = 0;
                        }
                    }
                }
                // A final partial group is graded by its share of set bits instead of a count. For
                // example, 6 of 10 bits gives 0.6 and level 3, while 0 set bits leaves level 0.
                if (counter > 0) {
                    if (index_sleepBytes < total_sleepbits) {
                        float result_float = (float) result_bit / counter;
                        if (result_float > 0.75) {
                            result_float = 4;
                        } else if (result_float > 0.5) {
                            result_float = 3;
                        } else if (result_float > 0.25) {
                            result_float = 2;
                        } else if (result_float > 0) {
                            result_float = 1;
                        }
                        sleepBytes[index_sleepBytes] = (byte) result_float;
                    }
                }

                SimpleDateFormat formater = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                formater.setTimeZone(TimeZone.getTimeZone("UTC"));
                // After the bit loop the position sits at the start of the info block, so the
                // timestamps are read straight from there and parsed as UTC.
                Date start_time = formater.parse(String.format(
                        "%4d-%2d-%2d %2d:%2d:%2d", pbb.getInt(), pbb.get(),
                        pbb.get(), pbb.get(), pbb.get(), pbb.get()));
                Date end_time = formater.parse(String.format(
                        "%4d-%2d-%2d %2d:%2d:%2d", pbb.getInt(), pbb.get(),
                        pbb.get(), pbb.get(), pbb.get(), pbb.get()));
                float total_bed_time = pbb.getFloat();
                float sleep_latency = pbb.getFloat();
                // skip an unused field
                pbb.getFloat();
                float sleep_peroid = pbb.getFloat();
                float sleep_awake = pbb.getFloat();
                // skip an unused field
                pbb.getInt();

                // The float durations are cut down to whole numbers when they are stored in the
                // record.
                result = new Sleep();
                result.setSleep(start_time, end_time, CommProfileUIActivity.user,
                        (int) total_bed_time, (int) sleep_latency,
                        (int) sleep_peroid, (int) sleep_awake, sleepBytes);
            } catch (IOException e) {
                // An exception here leaves result null, so the thread reports a failure rather
                // than storing part of a record.
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (BufferUnderflowException e) {
                e.printStackTrace();
            } finally {
                if (ch != null) {
                    try {
                        ch.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            closeSleepFile(is);

            return result;
        }

        /**
         * The record is written only when the user id is above zero.
         */
        private void insertSleepResult(Sleep sleepRec) {
            if (CommProfileUIActivity.user > 0) {
                DBAdapter.insertSleepData(mContext, sleepRec);
            }
        }
    }
}
