/*
 * Parses binary activity ("passive") files on a background thread and stores the resulting
 * 15-minute step, distance and calorie records in the database for the current user. parseFile
 * starts a ParseThread, or queues the path if a parse is already running. The thread works through
 * files until aborted, out of paths, or no user is set. For each file, parseFileInternal turns the
 * little-endian header and cumulative per-slot counters into per-slot deltas, dropping slots
 * already stored, before insertPSVResult writes them. mCurParsingFilePath and the queue from
 * DataParser are shared between the caller and the worker.
 */
package com.quadador.magellanactive.data.parser;

import android.content.Context;
import android.util.Log;

import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Passive;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class PassiveFileParser extends DataParser {

    private static final String TAG = "echo_PsvParser";

    public static final String PSVFILE_DIR  = "passivefile";

    /**
     * Besides bounding a day of 15-minute slots, a record count equal to this value also makes the
     * parser append one final slot built from the header totals.
     */
    private static final int PSVFILE_MAX_RECORDS = 96; // 24 * 60 / 15

    private PassiveFileParser.ParseThread mParseThrd = null;
    /**
     * Volatile because stopParse sets it on the calling thread while the worker thread reads it at
     * the top of each loop pass.
     */
    private volatile boolean mIsAbort = false;

    public PassiveFileParser(Context context) {
        super(context);
    }

    /**
     * A new thread is started only when no parse is in progress; an earlier finished thread is
     * joined first so at most one worker exists at a time.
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
                mParseThrd = new PassiveFileParser.ParseThread();
                mParseThrd.start();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Raising the abort flag lets the worker stop at its next loop check rather than mid-file, so
     * the join waits for the current file to finish before the queue is cleared.
     */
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
            // Each pass handles mCurParsingFilePath and then calls dequeueFile, so the loop goes
            // on with whatever path that call leaves and ends on abort, a null path or a user id
            // of zero or less.
            while (true) {
                if (mIsAbort || mCurParsingFilePath == null
                        || CommProfileUIActivity.user <= 0) {
                    break;
                }
                notifyParseStart();

                ArrayList<Passive> passiveList = parseFileInternal();
                notifyDoingParse(50.f);

                // A null list means the file could not be opened or parsed; an empty list still
                // counts as a finished parse, just with nothing to insert.
                if (passiveList != null) {
                    if (!passiveList.isEmpty()) {
                        insertPSVResult(passiveList);
                        Log.d(TAG, "Insert passive into database: "+passiveList.size()+" ["
                                +passiveList.get(0).getDatetime()+", "
                                +passiveList.get(passiveList.size()-1).getDatetime()+"]");
                    } else {
                        Log.w(TAG, "no passive insert into database");
                    }
                    notifyParseFinish();
                } else {
                    notifyParseFailure();
                    Log.e(TAG, "no passive insert into database!");
                }
                dequeueFile();
            }
            // Clearing the path after the loop marks the parser idle, so the next parseFile call
            // starts a fresh thread.
            mCurParsingFilePath = null;
        }

        private FileInputStream openPSVFile(String filepath) {
            return (FileInputStream)openFile(filepath);
        }

        private void closePSVFile(FileInputStream is) {
            closeFile(is);
        }

        /**
         * Returns null only when there is no path or the file cannot be opened; after that a list
         * is always returned, and an I/O, date or underflow error leaves it holding whatever
         * records were added before the error.
         */
        private ArrayList<Passive> parseFileInternal() {
            if (mCurParsingFilePath == null) {
                return null;
            }
            FileInputStream is = openPSVFile(mCurParsingFilePath);
            if (is == null) {
                Log.e(TAG, "Can't open file: " + mCurParsingFilePath);
                return null;
            }
            ArrayList<Passive> result = new ArrayList<Passive>();

            FileChannel ch = null;
            try {
                ch = is.getChannel();
                int length = (int) ch.size();
                MappedByteBuffer bb = ch.map(FileChannel.MapMode.READ_ONLY, 0,
                        length);
                ByteBuffer pbb = bb.order(ByteOrder.LITTLE_ENDIAN);

                SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formater.setTimeZone(TimeZone.getTimeZone("UTC"));

                // Header layout in read order: day and month bytes, year short, second and minute
                // bytes, hour short, then record count, total steps, total distance and total
                // calories as ints, 24 bytes in all.
                int passive_day = pbb.get(), passive_month = pbb.get();
                int passive_year = pbb.getShort(), passive_second = pbb.get();
                int passive_minute = pbb.get(), passive_hour = pbb.getShort();
                int passive_total_records = pbb.getInt();
                int total_steps = pbb.getInt(), total_distance = pbb.getInt();
                int total_calories = pbb.getInt();
                boolean is_start_timestamp_not_zero = false;
                String dateString = String.format("%4d-%02d-%02d %02d:%02d:%02d", passive_year,
                        passive_month, passive_day, passive_hour, passive_minute,
                        passive_second);
                // day month year, hour:minute:second
                if (passive_hour != 0 || passive_minute != 0 || passive_second != 0) {
                    is_start_timestamp_not_zero = true;

                    // A non-midnight start is snapped down to its 15-minute slot, e.g. 08:37:20
                    // becomes 08:30:00, so every record time falls on a slot boundary.
                    passive_minute = (passive_minute / 15) * 15;
                    passive_second = 0;
                    dateString = String.format("%4d-%02d-%02d %02d:%02d:%02d", passive_year,
                            passive_month, passive_day, passive_hour, passive_minute,
                            passive_second);
                }

                Date datetime = formater.parse(dateString);

                // A negative count means the count comes from the file size: each record takes 16
                // bytes, so 160 bytes left after the header gives 10 records.
                if (passive_total_records < 0) {
                    passive_total_records = ((int) pbb.remaining()) / (4 * 4);
                }

                if (passive_total_records == 0) {
                    Log.w(TAG, "Passive total records is 0, don't pares");
                    return result;
                }

                boolean perform_timestamp_filter = false;

                Date dateLatest = null;
                // If the newest stored record lies 0 to 1439 minutes after the file start, only
                // records strictly later than it are kept. For example, a file starting 00:00 with
                // a stored record at 06:00 gives 360 minutes, so slots up to 06:00 are skipped.
                Passive passiveLatest = DBAdapter.selectLatestPassiveData(mContext, CommProfileUIActivity.user);
                if (passiveLatest != null) {
                    dateLatest = passiveLatest.getDatetime();

                    int minutes_since_latestRec = (int) ((dateLatest.getTime() - datetime.getTime()) / (60 * 1000));

                    if (minutes_since_latestRec >= 0 && minutes_since_latestRec < 24 * 60) { // latestRec exists within the range of the passive file records.
                        perform_timestamp_filter = true;
                    }
                }

                // Records hold running totals plus 4 ignored bytes; the first one seeds the
                // previous values that later records are subtracted from.
                int prev_steps = pbb.getInt(), prev_distance = pbb.getInt();

                int prev_calroies = pbb.getInt();
                pbb.position(pbb.position() + 4);
                // With a non-midnight start the first record is stored as is, as the counts for
                // the start slot, and later slots move 15 minutes on; from midnight it serves only
                // as the baseline.
                if (is_start_timestamp_not_zero) {
                    Passive pi = buildPassiveInfo(prev_steps, prev_distance, prev_calroies, datetime);
                    if (!perform_timestamp_filter || pi.getDatetime().after(dateLatest)) {
                        result.add(pi);
                    }
                    datetime.setTime(datetime.getTime() + 15 * 60 * 1000);
                }
                // Each later record becomes the difference from the one before it; the loop also
                // stops when fewer than 16 bytes remain, so a short file yields fewer slots than
                // the header count.
                for (int i = 1;
                     i < passive_total_records && pbb.remaining() >= (4 * 4); i++) {
                    int curr_steps = pbb.getInt(), curr_distance = pbb.getInt();

                    int curr_calroies = pbb.getInt();
                    Passive pi = buildPassiveInfo(curr_steps - prev_steps, curr_distance
                            - prev_distance, curr_calroies - prev_calroies,
                            datetime);
                    if (!perform_timestamp_filter || pi.getDatetime().after(dateLatest)) {
                        result.add(pi);
                    }
                    pbb.position(pbb.position() + 4);
                    datetime.setTime(datetime.getTime() + 15 * 60 * 1000);
                    prev_steps = curr_steps;
                    prev_distance = curr_distance;
                    prev_calroies = curr_calroies;
                }
                // The header totals minus the last running totals give one more slot at the next
                // 15-minute time, added only when none of the three would go negative.
                if (is_start_timestamp_not_zero
                        || passive_total_records == PSVFILE_MAX_RECORDS) { // if
                    // total
                    // of
                    // records
                    // is
                    // full
                    // (96),
                    // so
                    // add
                    // last
                    // record
                    if (total_steps >= prev_steps
                            && total_distance >= prev_distance
                            && total_calories >= prev_calroies) {
                        Passive pi = buildPassiveInfo(total_steps - prev_steps,
                                total_distance - prev_distance,
                                total_calories - prev_calroies, datetime);
                        if (!perform_timestamp_filter || pi.getDatetime().after(dateLatest)) {
                            result.add(pi);
                        }
                    } else {
                        Log.w(TAG,
                                "Passvie total steps/distance/calories are invalid value, don't insert the last item into database");
                    }
                }
            } catch (IOException e) {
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
            closePSVFile(is);
            return result;
        }

        private void insertPSVResult(ArrayList<Passive> passiveList) {
            // Records are written only for a user id above zero.
            if (CommProfileUIActivity.user > 0) {
                DBAdapter.insertPassive(mContext, passiveList);
            }
        }

        /**
         * Every record is tagged with the current user id at build time.
         */
        private Passive buildPassiveInfo(int steps, float distance,
                                                          int calories, Date date) {
            Passive passive = new Passive();
            passive.setPassive(steps, distance, calories, date, CommProfileUIActivity.user);
            return passive;
        }
    }
}
