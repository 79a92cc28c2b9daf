/*
 * Reads and writes one SQLite database for an activity-tracking app, mapping rows of the best,
 * active, lap, passive, sleep, yfpassive, yfsleep, glorypassive, glorysleep, profile, goal and
 * alarm tables to and from model objects. All methods are static and share one lazily created
 * DBOpenHelper. Each database operation opens the database through that helper, runs its statement
 * or query, copies rows into new objects and closes the database before it returns. Most tables
 * store times as whole seconds since the epoch, while the yf and glory tables store local-time
 * text in yyyy-MM-dd HH:mm:ss form. Failures come back as false or null plus a log line, and
 * several operations build on others, such as profile lookups attaching the latest goal and
 * updates falling back to inserts.
 */
package com.quadador.magellanactive.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every public database operation is either synchronized on the class or delegates to one that is,
 * so calls from different threads take turns. Nested calls, such as selectActiveData loading laps
 * through selectLapData or selectProfileDataInternal loading a goal, re-enter the same lock on the
 * calling thread.
 */
public class DBAdapter {

    ///////////////////////////////////////////
    //
    // Private
    //
    ///////////////////////////////////////////
    private static final String TAG = "ActiveAdapter";
    /**
     * Shared formatter that writes and parses the text timestamps of the yf and glory tables. It
     * uses the device's default time zone, so the stored strings are local wall-clock times.
     * Because the pattern is fixed-width and zero-padded, comparing these strings as text gives
     * the same order as comparing the times they stand for, which the range queries below depend
     * on.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Created on first database access and then kept for the life of the process. Every operation
     * goes through this one helper, which is what lets the synchronized methods take turns on a
     * single database.
     */
    private static DBOpenHelper gHelper = null;

    /**
     * Drops the milliseconds by integer division, which truncates toward zero: 12,345 ms becomes
     * 12 s. Every seconds column in this class is written through this method, so range queries
     * compare whole seconds, and a Date read back always has zero milliseconds.
     */
    private static long convertLocalDateToUTCTimeSeconds(Date date){
        return date.getTime() / 1000L;
    }

    /**
     * Inverse of the conversion above: 12 s becomes 12,000 ms. The multiplication is done in long
     * arithmetic because the parameter is a long, so realistic times do not overflow.
     */
    private static Date convertUTCTimeToDate(long utcTime_s){
        return new Date(utcTime_s*1000);
    }

    /**
     * Builds a YFPassive from the current row of a SELECT * over yfpassive. It reads positions 1
     * to 5 in table column order and never reads column 0. The text date is parsed with the shared
     * formatter, so a stored string in any other shape raises ParseException to the caller.
     * Reordering the table's columns would shift every value read here.
     */
    private static YFPassive CursorToYFPassive(Cursor cur) throws ParseException {
        YFPassive p = new YFPassive();

        p.setDate(sdf.parse(cur.getString(1)));
        p.setSteps(cur.getInt(2));
        p.setCalories(cur.getInt(3));
        p.setDistance(cur.getFloat(4));
        p.setUserId(cur.getString(5));

        return p;
    }

    /**
     * Same positional mapping for a SELECT * row of yfsleep, reading positions 1 to 6. The sleep
     * data column is read as a raw blob and stored on the object unchanged.
     */
    private static YFSleep CursorToYFSleep(Cursor cur) throws ParseException {
        YFSleep s = new YFSleep();

        s.setDate(sdf.parse(cur.getString(1)));
        s.setTotaltime(cur.getInt(2));
        s.setSleepTime(cur.getInt(3));
        s.setSleepLatency(cur.getInt(4));
        s.setSleepData(cur.getBlob(5));
        s.setUserId(cur.getString(6));

        return s;
    }

    /**
     * Positional mapping for a SELECT * row of glorypassive, reading positions 1 to 5 in the same
     * order as the yfpassive mapping.
     */
    private static GloryPassive CursorToGloryPassive(Cursor cur) throws ParseException {
        GloryPassive p = new GloryPassive();

        p.setDate(sdf.parse(cur.getString(1)));
        p.setSteps(cur.getInt(2));
        p.setCalories(cur.getInt(3));
        p.setDistance(cur.getFloat(4));
        p.setUserId(cur.getString(5));

        return p;
    }

    /**
     * Positional mapping for a SELECT * row of glorysleep. Both the start and end times are text
     * parsed with the shared formatter, and either one failing to parse raises ParseException.
     */
    private static GlorySleep CursorToGlorySleep(Cursor cur) throws ParseException {
        GlorySleep s = new GlorySleep();

        s.setStartTime(sdf.parse(cur.getString(1)));
        s.setEndTime(sdf.parse(cur.getString(2)));
        s.setTotalTime(cur.getInt(3));
        s.setSleepPeriod(cur.getInt(4));
        s.setAwakePeriod(cur.getInt(5));
        s.setSleepLatency(cur.getInt(6));
        s.setUserId(cur.getString(7));

        return s;
    }

    /**
     * Creates the shared helper on first use and returns a writable handle. The Context is used
     * only the first time; later calls ignore it.
     */
    private static SQLiteDatabase getWritableDatabase(Context app){
        if(gHelper == null)
            gHelper = new DBOpenHelper(app, null);

        return gHelper.getWritableDatabase();
    }

    /**
     * Used by the best, active and lap readers. It shares the lazy helper creation with
     * getWritableDatabase, so whichever is called first creates the helper.
     */
    private static SQLiteDatabase getReadableDatabase(Context app){
        if(gHelper == null)
            gHelper = new DBOpenHelper(app, null);

        SQLiteDatabase db = gHelper.getWritableDatabase();
        if(db == null)
            gHelper.getReadableDatabase();

        return db;
    }

    /**
     * Accepts null so that failure paths can call it without checking first. Every database
     * operation calls it before returning, so the next call reopens the database through the
     * helper.
     */
    private static void closeDatabase(SQLiteDatabase db){
        if(db != null)
            db.close();
    }

    ///////////////////////////////////////////
    //
    // For Best data:
    // - insert
    // - select data: if not found, return NULL
    // - delete
    //
    ///////////////////////////////////////////
    public synchronized static boolean insertBest(Context app, Best best){
        boolean ret = true;
        // REPLACE behaves like INSERT unless the new row clashes with a uniqueness constraint on
        // the best table; in that case SQLite deletes the clashing row first. The eight
        // placeholders are filled in column order below.
        String insertSQL = "replace into best (passiveTime,steps,calories,distance,sleepTime,sleepPeriod,setTime,userId" +
                ") values (?,?,?,?,?,?,?,?)";
        SQLiteDatabase db = getWritableDatabase(app);

        if(db != null) {
            int index = 1;
            SQLiteStatement insertStmt = db.compileStatement(insertSQL);

            // Output the DB column
            insertStmt.bindLong(index++, convertLocalDateToUTCTimeSeconds(best.getPassiveTime()));
            // The index counter must advance in the same order as the column list; binding one
            // field out of place would store it under the wrong column without any error.
            insertStmt.bindLong(index++, best.getSteps());
            insertStmt.bindLong(index++, best.getCalories());
            insertStmt.bindDouble(index++, best.getDistance());
            // Passive and sleep times are stored as whole seconds through the shared converter,
            // which is the same encoding selectBestData decodes.
            insertStmt.bindLong(index++, convertLocalDateToUTCTimeSeconds(best.getSleepTime()));
            insertStmt.bindLong(index++, best.getSleepPeriod());
            // The getSyncTime value goes into the setTime column. selectBestData reads setTime
            // back into setSyncTime, so the two names refer to one stored value.
            insertStmt.bindLong(index++, convertLocalDateToUTCTimeSeconds(best.getSyncTime()));
            insertStmt.bindLong(index++, best.getUserId());


            // executeInsert returns -1 when SQLite adds no row, and that becomes a false result.
            // The database is closed before the result is computed, so both outcomes release it.
            long rowId = insertStmt.executeInsert();
            closeDatabase(db);
            ret = (rowId == -1 ? false : true);
        }
        else{
            Log.e(TAG, "DB was not open while inserting Best data!");
            ret = false;
        }

        return ret;
    }

    ///////////////////////////////////////////
    // Select the Best infomations
    ///////////////////////////////////////////
    public synchronized static Best selectBestData(Context app, int userId){
        Best best = null;
        SQLiteDatabase db = getReadableDatabase(app);

        if(db == null){
            Log.e(TAG, "Database is not open when getting Best.");
            return best;
        }

        // The int userId is concatenated into the SQL. The userId column itself is not selected,
        // so the argument is copied onto the result at the end.
        String sql = "select passiveTime,steps,calories,distance,sleepTime,sleepPeriod,setTime from best where userId == " + userId;
        Cursor cur = db.rawQuery(sql, null);
        if(cur == null){
            Log.e(TAG, "Failed to exec sql: " + sql);
            closeDatabase(db);
            return best;
        }

        // Only the first row is read; any further rows for the same user are ignored. With no rows
        // the method returns null.
        if(cur.getCount() > 0) {
            int index = 0;
            cur.moveToFirst();
            best = new Best();

            // index walks the selected columns 0 through 6 in select-list order. Adding or
            // reordering a selected column needs the same change here.
            best.setPassiveTime(convertUTCTimeToDate(cur.getLong(index++)));
            best.setSteps(cur.getInt(index++));
            best.setCalories(cur.getInt(index++));
            best.setDistance(cur.getFloat(index++));
            best.setSleepTime(convertUTCTimeToDate(cur.getLong(index++)));
            best.setSleepPeriod(cur.getInt(index++));
            best.setSyncTime(convertUTCTimeToDate(cur.getLong(index++)));
            best.setUserId(userId);
        }

        cur.close();
        closeDatabase(db);

        return best;
    }

    ///////////////////////////////////////////
    // Update Best data, returns:
    //
    //   - true -
    //         * if there is one row updated for the input parameters
    //         * if no row was updated and no best data exists, but it inserts a new row succeeded.
    //
    //   - false -
    //         * if no profile is found for the user id
    //         * if the DB was not open or the insert failed
    //
    ///////////////////////////////////////////
    public synchronized static boolean UpdateBestData(Context app, Best best){
        // Starts as true; each branch below overwrites it.
        boolean ret = true;  // Don't know whether the operation is success now

        // Current profile data
        Profile profile = selectProfileData(app, best.getUserId());
        // A best row is written only for a user whose profile exists. The lookup uses the
        // profile's primary id column, so best.getUserId() has to hold that id, not the profile's
        // text userId.
        if(profile == null){
            Log.e(TAG, "Failed to find user id: " + best.getUserId() + ", no data update");
            return false;
        }

        // Update best table
        String updateSQL =  "update best set passiveTime=?,steps=?,calories=?,distance=?,sleepTime=?,sleepPeriod=?,setTime=? where userId == " + best.getUserId();
        // The update touches every row with this userId. The userId column is not in the SET list,
        // so seven values are bound here, against eight in insertBest.
        SQLiteDatabase db = getWritableDatabase(app);
        if (db != null) {
            int index = 1;
            SQLiteStatement updateStmt = db.compileStatement(updateSQL);

            updateStmt.bindLong(index++, convertLocalDateToUTCTimeSeconds(best.getPassiveTime()));
            updateStmt.bindLong(index++, best.getSteps());
            updateStmt.bindLong(index++, best.getCalories());
            updateStmt.bindDouble(index++, best.getDistance());
            updateStmt.bindLong(index++, convertLocalDateToUTCTimeSeconds(best.getSleepTime()));
            updateStmt.bindLong(index++, best.getSleepPeriod());
            updateStmt.bindLong(index++, convertLocalDateToUTCTimeSeconds(best.getSyncTime()));

            // Result
            int n = updateStmt.executeUpdateDelete();
            // The database is closed before any fallback runs, because selectBestData and
            // insertBest each open and close it themselves.
            closeDatabase(db);
            // Example: for user 7 with no best row yet, the update changes 0 rows, selectBestData
            // returns null, and insertBest creates the row and supplies the result. With a row
            // present, n is 1, so && short-circuits and true is returned without a second query.
            ret = (n==0 && selectBestData(app, best.getUserId())==null ? insertBest(app, best) : true);
        } else {
            Log.d(TAG, "DB was not open while update Best data!");
            ret = false;
        }

        return ret;
    }

    ///////////////////////////////////////////
    // Delete Best data according to the user id
    //
    // false will be returned if:
    //    - DB was not open
    //
    ///////////////////////////////////////////
    public synchronized static boolean deleteBestData(Context app, int userId){
        boolean ret = false;
        SQLiteDatabase db = getWritableDatabase(app);
        if (db != null) {
            // Delete All
            String where = "userId == " + userId;
            // The number of deleted rows is ignored, so true is returned even when the user had no
            // best row.
            db.delete("best", where, null);
            closeDatabase(db);
            ret = true;
        } else {
            Log.d(TAG, "DB was not open while delete Best data!");
            ret = false;
        }
        return ret;
    }

    ///////////////////////////////////////////
    //
    // For Active data:
    // - insert
    // - select:
    //   if not found, return NULL
    //
    ///////////////////////////////////////////
    public static boolean insertActive(Context app, List<Active> array){
        // Stops at the first item that fails and returns false. Items stored before it stay
        // stored, because each insertActiveData call commits its own transaction. An empty list
        // returns true without opening the database.
        for(Active av : array){
             if(!insertActiveData(app, av))
                 return false;
        }

        return true;
    }

    public synchronized static boolean insertActiveData(Context app, Active act){
        SQLiteDatabase db = getWritableDatabase(app);
        // REPLACE replaces an existing row only if the new one clashes with a uniqueness
        // constraint on the active table; otherwise it adds a row.
        String active = "replace into active (startTime,elapsedTime,recordedTime,totalSteps,totalCalories,totalDistance,userId" +
                ") values (?,?,?,?,?,?,?)";
        if (db == null) {
            Log.e(TAG, "DB was not open while inserting Active data!");
            return false;
        }
        // The activity row and all of its laps are written in one transaction. Any return before
        // setTransactionSuccessful ends the transaction without success, so SQLite rolls back the
        // activity row as well as any laps already written.
        db.beginTransaction();

        //
        // Active data
        //
        SQLiteStatement insertStmt = db.compileStatement(active);
        int index = 1;
        insertStmt.bindLong(index++, convertLocalDateToUTCTimeSeconds(act.getStartTime()));
        insertStmt.bindLong(index++, act.getElapsedTime());
        insertStmt.bindLong(index++, act.getRecordedTime());
        insertStmt.bindLong(index++, act.getTotalSteps());
        insertStmt.bindLong(index++, act.getTotalCalories());
        insertStmt.bindDouble(index++, act.getTotalDistance());
        insertStmt.bindLong(index++, act.getUserId());
        // executeInsert returns the SQLite rowid of the new row, or -1 on failure.
        long rowId = insertStmt.executeInsert();
        if(rowId == -1){
            Log.e(TAG, "Insert activity error");
            db.endTransaction();
            closeDatabase(db);
            return false;
        }

        // The laps refer to the table's id column, while executeInsert returns the rowid. The id
        // is therefore fetched by rowid inside the same transaction, where the uncommitted row is
        // visible.
        long activeId = getActivityIdByRowId(db, rowId);
        if(activeId == -1){
            db.endTransaction();
            closeDatabase(db);
            return false;
        }

        //
        // Lap data
        //
        List<Lap> laps = act.getLap();
        // getLap() has to return a list. An empty list commits the activity with no laps. The lap
        // statement is compiled again on each pass, which is also why index is reset.
        for(Lap lap : laps) {
            String insertLap = "replace into lap (startTime,elapsedTime,recordedTime,steps,calories,distance,activeId) values (?,?,?,?,?,?,?)";
            index = 1;
            insertStmt = db.compileStatement(insertLap);
            insertStmt.bindLong(index++, convertLocalDateToUTCTimeSeconds(lap.getStartTime()));
            insertStmt.bindLong(index++, lap.getElapsedTime());
            insertStmt.bindLong(index++, lap.getRecordedTime());
            insertStmt.bindLong(index++, lap.getSteps());
            insertStmt.bindLong(index++, lap.getCalories());
            insertStmt.bindDouble(index++, lap.getDistance());
            // activeId links each lap to its activity; selectLapData later reads the laps back by
            // this value.
            insertStmt.bindLong(index++, activeId);
            rowId = insertStmt.executeInsert();
            if (rowId == -1) {
                Log.e(TAG, "Insert lap error");
                db.endTransaction();
                closeDatabase(db);
                return false;
            }
        }

        // Marking success before endTransaction is what commits. endTransaction alone would
        // discard every row written above.
        db.setTransactionSuccessful();
        db.endTransaction();
        closeDatabase(db);

        return true;
    }

    /**
     * Maps a rowid returned by executeInsert to the row's id column. It returns -1 when the handle
     * is null, the query fails or no row matches, and the caller treats -1 as a reason to roll
     * back. It closes its cursor but not the database, because the caller still holds the open
     * transaction.
     */
    private static long getActivityIdByRowId(SQLiteDatabase db, long rowId){
        if(db == null){
            Log.e(TAG, "DB was not open while inserting Active data!");
            return -1;
        }

        Cursor cursor = db.query("active", new String[]{"id"}, "rowId == ?", new String[]{"" + rowId}, null, null, null);
        if(cursor == null){
            Log.e(TAG, "Failed to query active table for rowId: " + rowId);
            return -1;
        }

        long activeId = -1;
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            activeId = cursor.getLong(0);
        }
        else{
            Log.w(TAG, "Failed to find active table rowId: " + rowId);
        }

        cursor.close();
        return activeId;
    }

    public synchronized static List<Active> selectActiveData(Context app, Date startT, Date endT, int userId){
        List<Active> result = null;
        SQLiteDatabase db = getReadableDatabase(app);

        if(db == null){
            Log.e(TAG, "Database is not open when getting active.");
            return result;
        }

        // Both bounds are inclusive and compared in whole seconds. Example: startT at 100,500 ms
        // and endT at 200,900 ms keep startTime values 100 through 200 for the given user, oldest
        // first.
        String sql = "select startTime,elapsedTime,recordedTime,totalSteps,totalCalories,totalDistance,id from active where (startTime>= " +
                convertLocalDateToUTCTimeSeconds(startT) + " and startTime<= " + convertLocalDateToUTCTimeSeconds(endT) + " and userId== " + userId + ") order by startTime asc";
        Cursor cur = db.rawQuery(sql, null);
        if(cur == null){
            Log.e(TAG, "Failed to exec sql: " + sql);
            closeDatabase(db);
            return result;
        }

        // With no matching rows the result stays null rather than becoming an empty list; the
        // single-time overload relies on this.
        if(cur.getCount() > 0) {
            result = new ArrayList<Active>();

            cur.moveToFirst();
            int activeId = 0;
            do {
                int index = 0;
                Active main = new Active();
                main.setStartTime(convertUTCTimeToDate(cur.getLong(index++)));
                main.setElapsedTime(cur.getInt(index++));
                main.setRecordedTime(cur.getInt(index++));
                main.setTotalSteps(cur.getInt(index++));
                main.setTotalCalories(cur.getInt(index++));
                main.setTotalDistance(cur.getFloat(index++));
                main.setUserId(userId);
                // The id column is read last and used to load this activity's laps through
                // selectLapData, which re-enters the lock and opens the database again. A null lap
                // list means the activity has no laps.
                activeId = cur.getInt(index++);
                main.setLap(selectLapData(app, activeId));
                result.add(main);
            }while (cur.moveToNext());
        }

        cur.close();
        closeDatabase(db);

        return result;
    }

    ///////////////////////////////////////////////////
    // Lap data operation
    ///////////////////////////////////////////////////
    public synchronized static List<Lap> selectLapData(Context app, int activeId){
        List<Lap> result = null;

        SQLiteDatabase db = getReadableDatabase(app);
        if(db == null){
            Log.e(TAG, "Database is not open when getting lap.");
            return result;
        }

        // Laps come back ordered by startTime ascending. With no laps the result is null rather
        // than an empty list, and the caller stores that null on the Active unchanged.
        String sql = "select startTime,elapsedTime,recordedTime,steps,calories,distance from lap where activeId == " + activeId + " order by startTime asc";
        Cursor cur = db.rawQuery(sql, null);
        if(cur == null){
            Log.e(TAG, "Failed to exec sql: " + sql);
            closeDatabase(db);
            return result;
        }

        if(cur.getCount() > 0) {
            result = new ArrayList<Lap>();
            cur.moveToFirst();
            do {
                int index = 0;
                Lap lap = new Lap();
                lap.setStartTime(convertUTCTimeToDate(cur.getLong(index++)));
                lap.setElapsedTime(cur.getInt(index++));
                lap.setRecordedTime(cur.getInt(index++));
                lap.setSteps(cur.getInt(index++));
                lap.setCalories(cur.getInt(index++));
                lap.setDistance(cur.getFloat(index++));
                result.add(lap);
            } while (cur.moveToNext());
        }
        cur.close();
        closeDatabase(db);

        return result;
    }

    ///////////////////////////////////////////////////
    // Get the latest / earliest ActiveData. The method
    // only returns the main table information without
    // the lap sample data, null will be returned if
    // failed.
    ///////////////////////////////////////////////////
    private synchronized static Active selectMostActiveData(Context app, int userId, boolean latest){
        Active activeMain = null;
        SQLiteDatabase db = getReadableDatabase(app);

        if(db == null){
            Log.e(TAG, "Database is not open when getting active.");
            return activeMain;
        }

        // Start time
        String startTimeCol  = "startTime";
        // Sorting by startTime, descending or ascending, and keeping one row selects the latest or
        // the earliest activity. Laps are not loaded, and the id column is not selected.
        String sql = "select startTime,elapsedTime,recordedTime,totalSteps,totalCalories,totalDistance from active where userId == " +
                userId + " order by " + startTimeCol + (latest ? " desc" : " asc") + " limit 1";
        Cursor cur = db.rawQuery(sql, null);
        if(cur == null){
            Log.e(TAG, "Failed to exec sql: " + sql);
            closeDatabase(db);
            return activeMain;
        }

        if(cur.getCount() > 0) {
            int index = 0;
            cur.moveToFirst();
            activeMain = new Active();
            activeMain.setStartTime(convertUTCTimeToDate(cur.getLong(index++)));
            activeMain.setElapsedTime(cur.getInt(index++));
            activeMain.setRecordedTime(cur.getInt(index++));
            activeMain.setTotalSteps(cur.getInt(index++));
            activeMain.setTotalCalories(cur.getInt(index++));
            activeMain.setTotalDistance(cur.getFloat(index++));
            activeMain.setUserId(userId);
        }
        else
            Log.w(TAG, "Database has no record for latest active !");

        cur.close();
        closeDatabase(db);

        return activeMain;
    }

    public static Active selectLatestActiveData(Context app, int userId){
        return selectMostActiveData(app, userId, true);
    }

    public static Active selectEarliestActiveData(Context app, int userId){
        return selectMostActiveData(app, userId, false);
    }

    /**
     * Queries the range from time to time, so only activities whose startTime equals time,
     * truncated to seconds, match. When several share that second, the first in ascending order is
     * returned. selectActiveData returns null instead of an empty list, so get(0) runs only when
     * at least one row exists.
     */
    public static Active selectActiveData(Context app, Date time, int userId){
        List<Active> result = selectActiveData(app, time, time, userId);
        return (result == null ? null : result.get(0));
    }

    public synchronized static boolean deleteActiveData(Context app, Date startT, Date endT, int userId){
        boolean ret = true;
        SQLiteDatabase db = getWritableDatabase(app);

        if (db != null) {
            // The same inclusive whole-second range as selectActiveData, limited to one user. Only
            // the active table is named in this statement.
            String where = "(startTime >= " + convertLocalDateToUTCTimeSeconds(startT) + " and startTime <= " + convertLocalDateToUTCTimeSeconds(endT) + " and userId == " + userId + ")";
            // The deleted count is not checked, so true means only that the statement ran on an
            // open database.
            db.delete("active", where, null);
            closeDatabase(db);
        } else {
            Log.d(TAG, "DB was not open while delete active data!");
            ret = false;
        }
        return ret;
    }

    ///////////////////////////////////////////
    // en:   Insert passive if it doesn't exist,
    //      otherwise, do update
    // zh_Hant: 插入新紀錄。如果記錄已經存在，做更新。
    //
    // 1. Error condition will return false:
    //    - DB was not open
    //    - the insert failed
    // 2. true will be returned if:
    //    - all records are inserted successfully
    //    - data is empty.
    //
    ///////////////////////////////////////////
    public static boolean insertPassive(Context app, List<Passive> array){
        // Same contract as insertActive: it stops at the first failure, records already written
        // stay written, and an empty list returns true.
        for(Passive p : array){
            if(!insertPassiveData(app, p))
                return false;
        }
        return true;
    }

    public synchronized static boolean insertPassiveData(Context app, Passive passive){
        boolean ret = true;
        // REPLACE supplies the insert-or-update behaviour described above. When the row clashes
        // with a uniqueness constraint on passive, SQLite removes the old row and inserts this
        // one; without a clash it adds a row.
        String insPassive = "replace into passive(time,steps,calories,distance,userId) values (?,?,?,?,?)";
        SQLiteDatabase db = getWritableDatabase(app);

        if(db != null) {
            int index = 1;
            SQLiteStatement insertStmt = db.compileStatement(insPassive);

            // Output the DB column
            insertStmt.bindLong(index++, convertLocalDateToUTCTimeSeconds(passive.getDatetime()));
            insertStmt.bindLong(index++, passive.getSteps());
            insertStmt.bindLong(index++, passive.getCalories());
            insertStmt.bindDouble(index++, passive.getDistance());
            insertStmt.bindLong(index++, passive.getUserId());

            // -1 from executeInsert means no row was written and becomes a false result.
            long rowId = insertStmt.executeInsert();
            closeDatabase(db);
            ret = (rowId == -1 ? false : true);
        }
        else{
            Log.d(TAG, "DB was not open or data source is empty while inserting Passive data!");
            ret = false;
        }

        return ret;
    }

    ////////////////////////////////////////////////////
    // Select Passive data beteween start time and
    // end time
    ////////////////////////////////////////////////////
    public synchronized static List<Passive> selectPassiveData(Context app, Date start, Date end, int userId){
        List<Passive> result = null;
        SQLiteDatabase db = getWritableDatabase(app);

        if(db == null){
            Log.e(TAG, "Database is not open when getting Passive.");
            return result;
        }

        String timeFrom = "where (time >= " + convertLocalDateToUTCTimeSeconds(start);
        String timeTo = "time <= " + convertLocalDateToUTCTimeSeconds(end);
        // The WHERE clause is split across strings: timeFrom opens the parenthesis, and it is
        // closed after the userId test. Example: start 60,000 ms, end 120,000 ms and user 3 give
        // "where (time >= 60 and time <= 120 and userId == 3) order by time asc".
        String sql = "select time,steps,calories,distance from passive " + timeFrom + " and " + timeTo + " and userId == " + userId + ") order by time asc";
        Cursor cur = db.rawQuery(sql, null);

        if(cur == null){
            Log.e(TAG, "Failed to exec sql: " + sql);
            closeDatabase(db);
            return result;
        }

        int index = 0;
        // With no matching rows the result stays null, not an empty list.
        if(cur.getCount() > 0) {
            result = new ArrayList<Passive>();
            cur.moveToFirst();
            do{
                index = 0;
                Passive passive = new Passive();
                passive.setDatetime(convertUTCTimeToDate(cur.getLong(index++)));
                passive.setSteps(cur.getInt(index++));
                passive.setCalories(cur.getInt(index++));
                passive.setDistance(cur.getFloat(index++));
                // userId is not among the selected columns, so the argument is copied onto each
                // record.
                passive.setUserId(userId);
                result.add(passive);

            }while(cur.moveToNext());
        }

        cur.close();
        closeDatabase(db);

        return result;
    }

    ////////////////////////////////////////////////////
    // en:    Select the latest/earliest passive data, returns:
    //        - latest / earliest passive record successfully
    //        - null for data is empty, or DB access error.
    // zh_Hant: 選取最新或者最舊的資料，如果成功返回該 record；如果 DB access error 或者資料是空的返回 NULL
    ////////////////////////////////////////////////////
    private synchronized static Passive selectMostPassiveData(Context app, int userId, boolean latest){
        Passive passive = null;
        SQLiteDatabase db = getWritableDatabase(app);

        if(db == null){
            Log.e(TAG, "Database is not open when getting passive data.");
            return passive;
        }

        String timeCol = "time";
        // Ordering by time, descending for the latest and ascending for the earliest, with limit 1
        // returns a single record. An empty table for the user gives null.
        String sql = "select time,steps,calories,distance from passive where userId == " + userId + " order by " + timeCol + (latest ? " desc" : " asc") + " limit 1";
        Cursor cur = db.rawQuery(sql, null);
        if(cur == null){
            Log.e(TAG, "Failed to exec sql: " + sql);
            closeDatabase(db);
            return passive;
        }

        if(cur.getCount() > 0) {
            int index = 0;
            cur.moveToFirst();
            passive = new Passive();
            passive.setDatetime(convertUTCTimeToDate(cur.getLong(index++)));
            passive.setSteps(cur.getInt(index++));
            passive.setCalories(cur.getInt(index++));
            passive.setDistance(cur.getFloat(index++));
            passive.setUserId(userId);
        }
        else
            Log.w(TAG, "Database has no record for latest Passive !");
        cur.close();
        closeDatabase(db);

        return passive;
    }

    public static Passive selectLatestPassiveData(Context app, int userId){
        return selectMostPassiveData(app, userId, true);
    }

    public static Passive selectEarliestPassiveData(Context app, int userId){
        return selectMostPassiveData(app, userId, false);
    }

    ////////////////////////////////////////////////////
    //
    // en: Select one passive record according to time
    // zh_Hant: 選取指定“時間”的 passive data，
    //          如果成功返回該 record；如果 DB access error 或者資料是空的返回 NULL
    //
    ////////////////////////////////////////////////////
    public static Passive selectPassiveData(Context app, Date time, int userId){
        // Exact-second match on time. A null list from the range query short-circuits to null, so
        // get(0) only runs on a non-empty list.
        List<Passive> result = selectPassiveData(app, time, time, userId);
        return (result == null ? null : result.get(0));
    }

    public synchronized static boolean deletePassiveData(Context app, Date start, Date end, int userId){

        boolean ret = true;
        SQLiteDatabase db = getWritableDatabase(app);

        if (db != null) {
            // Inclusive whole-second bounds on time for one user; the deleted count is ignored.
            String where = "(time >= " + convertLocalDateToUTCTimeSeconds(start) + " and time <= " + convertLocalDateToUTCTimeSeconds(end) + " and userId == " + userId + ")";
            db.delete("passive", where, null);
            closeDatabase(db);
        } else {
            Log.d(TAG, "DB was not open while delete passive data!");
            ret = false;
        }
        return ret;
    }

    ///////////////////////////////////////////
    //
    // For Sleep data:
    // - insert
    // - select
    // - delete
    //
    ///////////////////////////////////////////
    public synchronized static boolean insertSleepData(Context app, Sleep sleep){
        boolean ret = false;
        SQLiteDatabase db = getWritableDatabase(app);
        String slSQL = "replace into sleep (startTime,endTime,totalTime,sleepPeriod,awakePeriod,latency,data,userId" +
                ") values (?,?,?,?,?,?,?,?)";
        if (db != null) {
            int index = 1;
            SQLiteStatement insertStmt = db.compileStatement(slSQL);
            // Start and end times are both stored as whole seconds, so a Date's milliseconds are
            // lost here.
            insertStmt.bindLong(index++, convertLocalDateToUTCTimeSeconds(sleep.getStartTime()));
            insertStmt.bindLong(index++, convertLocalDateToUTCTimeSeconds(sleep.getEndTime()));
            insertStmt.bindLong(index++, sleep.getTotalTime());
            insertStmt.bindLong(index++, sleep.getSleepPeriod());
            insertStmt.bindLong(index++, sleep.getAwakePeriod());
            insertStmt.bindLong(index++, sleep.getSleepLatency());
            // SQLiteStatement.bindBlob rejects a null array with IllegalArgumentException, so
            // getSleepData has to return an array; an empty array is accepted.
            insertStmt.bindBlob(index++, sleep.getSleepData());
            insertStmt.bindLong(index++, sleep.getUserId());
            // -1 from executeInsert becomes a false result; any other rowid means the row was
            // written.
            long rowId = insertStmt.executeInsert();
            closeDatabase(db);
            ret = (rowId == -1 ? false : true);
        }
        else{
            Log.d(TAG, "DB was not open while inserting Sleep data!");
            ret = false;
        }

        return ret;
    }

    public synchronized static List<Sleep> selectSleepData(Context app, Date sta, Date end, int userId){
        List<Sleep> result = null;
        SQLiteDatabase db = getWritableDatabase(app);

        if(db == null){
            Log.e(TAG, "Database is not open when getting Sleep.");
            return result;
        }

        String whereS = "(endTime >= " + convertLocalDateToUTCTimeSeconds(sta);
        String whereE = "endTime <= " + convertLocalDateToUTCTimeSeconds(end);
        // Sleep records are matched by endTime, not startTime. A sleep that started before sta but
        // ended inside the range is included; one that started inside but ended after end is not.
        // Both bounds are inclusive seconds.
        String sql = "select startTime,endTime,totalTime,sleepPeriod,awakePeriod,latency,data from sleep where " + whereS + " and " + whereE + " and userId == " + userId +
                ") order by endTime asc";
        Cursor cur = db.rawQuery(sql, null);
        if(cur == null){
            Log.e(TAG, "Failed to exec sql: " + sql);
            closeDatabase(db);
            return result;
        }

        if(cur.getCount() > 0) {
            result = new ArrayList<Sleep>();
            cur.moveToFirst();
            do{
                int index = 0;
                // The selected columns skip userId, so each record receives the argument's user
                // id.
                Sleep sl  = new Sleep();
                sl.setStartTime(convertUTCTimeToDate(cur.getLong(index++)));
                sl.setEndTime(convertUTCTimeToDate(cur.getLong(index++)));
                sl.setTotalTime(cur.getInt(index++));
                sl.setSleepPeriod(cur.getInt(index++));
                sl.setAwakePeriod(cur.getInt(index++));
                sl.setSleepLatency(cur.getInt(index++));
                sl.setSleepData(cur.getBlob(index++));
                sl.setUserId(userId);
                result.add(sl);
            }while (cur.moveToNext());
        }

        cur.close();
        closeDatabase(db);

        return result;
    }

    private synchronized static Sleep selectMostSleepData(Context app, int userId, boolean latest){
        Sleep sl = null;
        SQLiteDatabase db = getWritableDatabase(app);

        if(db == null){
            Log.e(TAG, "Database is not open when getting Sleep.");
            return sl;
        }

        // End time
        String endTimeCol   = "endTime";
        // The latest or earliest sleep is chosen by endTime, consistent with the range query
        // above, with limit 1 keeping a single row.
        String sql = "select startTime,endTime,totalTime,sleepPeriod,awakePeriod,latency,data from sleep where userId == " +
                        userId + " order by " + endTimeCol + (latest ? " desc" : " asc") + " limit 1";

        Cursor cur1 = db.rawQuery(sql, null);
        if(cur1 == null){
            Log.e(TAG, "Failed to exec sql: " + sql);
            closeDatabase(db);
            return sl;
        }

        if(cur1.getCount() > 0) {
            cur1.moveToFirst();
            int index = 0;
            sl = new Sleep();
            sl.setStartTime(convertUTCTimeToDate(cur1.getLong(index++)));
            sl.setEndTime(convertUTCTimeToDate(cur1.getLong(index++)));
            sl.setTotalTime(cur1.getInt(index++));
            sl.setSleepPeriod(cur1.getInt(index++));
            sl.setAwakePeriod(cur1.getInt(index++));
            sl.setSleepLatency(cur1.getInt(index++));
            sl.setSleepData(cur1.getBlob(index++));
            sl.setUserId(userId);
            cur1.close();
        }
        else
            Log.w(TAG, "Database has no record for latest Sleep !");

        cur1.close();
        closeDatabase(db);

        return sl;
    }

    public static Sleep selectLatestSleepData(Context app, int userId){
        return selectMostSleepData(app, userId, true);
    }

    public static Sleep selectEarliestSleepData(Context app, int userId){
        return selectMostSleepData(app, userId, false);
    }

    public static Sleep selectSleepData(Context app, Date time, int userId){
        // Matches sleeps whose endTime equals time to the second. The null check guards get(0),
        // because the range query returns null instead of an empty list.
        List<Sleep> result = selectSleepData(app, time, time, userId);
        return (result == null ? null : result.get(0));
    }

    public synchronized static boolean deleteSleepData(Context app, Date sta, Date end, int userId){
        boolean ret = true;
        SQLiteDatabase db = getWritableDatabase(app);

        if (db != null) {
            // Deletes by inclusive endTime range, the same rule selectSleepData uses to choose
            // records.
            String whereS = "(endTime >= " + convertLocalDateToUTCTimeSeconds(sta) + " and endTime <= " + convertLocalDateToUTCTimeSeconds(end) + " and userId == " + userId + ")";
            db.delete("sleep", whereS, null);
            closeDatabase(db);
        } else {
            Log.d(TAG, "DB was not open while delete sleep data!");
            ret = false;
        }
        return ret;
    }

    ///////////////////////////////////////////
    //
    // For YFPassive data:
    // - insert
    // - select data: if not found, return NULL
    // - update data
    // - delete data
    //
    ///////////////////////////////////////////
    public synchronized static boolean insertYFPassive(Context app, YFPassive yfPassive) {
        boolean ret = true;
        // A plain INSERT, unlike the REPLACE in UpdateYFPassiveData. If the row clashes with a
        // uniqueness constraint, execute throws an SQLException subtype instead of replacing the
        // row.
        String insertPassive = "INSERT INTO yfpassive " +
                "(date, steps, calories, distance, userid)" +
                "VALUES(?,?,?,?,?)";
        SQLiteDatabase db = getWritableDatabase(app);

        if (db != null) {
            // Query
            SQLiteStatement insertStmt = db.compileStatement(insertPassive);
            // PassiveTime
            insertStmt.bindString(1, sdf.format(yfPassive.getDate()));
            // Steps
            insertStmt.bindLong(2, yfPassive.getSteps());
            // Calories
            insertStmt.bindLong(3, yfPassive.getCalories());
            // Distance
            insertStmt.bindDouble(4, yfPassive.getDistance());
            // userid
            insertStmt.bindString(5, yfPassive.getUserId());

            // The date was bound as local-time text from the shared formatter and the user id as
            // text. execute() reports no row id, so true is returned whenever the database was
            // open, and statement errors reach the caller as exceptions.
            insertStmt.execute();

            closeDatabase(db);
            // true will be returned.
        } else {
            Log.d(TAG, "DB was not open while inserting YFPassive data!");
            ret = false;
        }
        return ret;
    }

    public synchronized static List<YFPassive> selectYFPassiveData(Context app, Date start, Date end, String id) throws ParseException
    {
        // The range is compared as text. The fixed-width format makes text order equal time order,
        // so both inclusive bounds act as time bounds. The dates are inlined, while the user id is
        // bound as a parameter.
        String selectYFPassive = "SELECT * from yfpassive where (date >= '" + sdf.format(start) +
                "' and date <= '" + sdf.format(end) + "' and userid == ?) ORDER BY date asc";

        SQLiteDatabase db = getWritableDatabase(app);

        List<YFPassive> listYFPassive = null;
        Cursor cur = null;

        if (db != null) {
            // String.valueOf returns the text "null" for a null id, and that literal text is then
            // bound as the user id.
            cur = db.rawQuery(selectYFPassive, new String[]{String.valueOf(id)});

            if (cur != null && cur.getCount() > 0) {
                listYFPassive = new ArrayList<YFPassive>();
                cur.moveToFirst();
                do {
                    // A malformed stored date throws ParseException out of this loop to the
                    // caller.
                    listYFPassive.add(CursorToYFPassive(cur));
                } while (cur.moveToNext());
            }
        } else {
            Log.e(TAG, "Database is not open when getting YFPassive.");
        }

        if (cur != null)
            cur.close();

        closeDatabase(db);
        // null, not an empty list, signals either no rows or a database that was not open.
        return listYFPassive;
    }

    public synchronized static YFPassive selectLatestYFPassiveData(Context app, String id) throws ParseException
    {
        // Descending text order on date, limited to one row, yields the newest record for this
        // user.
        String selectYFPassive = "SELECT * from yfpassive where userid == ? order by date desc limit 1";

        SQLiteDatabase db = getWritableDatabase(app);

        YFPassive yfPassive = null;
        Cursor cur = null;

        if (db != null) {
            cur = db.rawQuery(selectYFPassive, new String[]{String.valueOf(id)});
            if (cur != null && cur.getCount() > 0) {
                yfPassive = new YFPassive();
                cur.moveToFirst();
                // The object constructed just above is replaced by the one built from the row.
                yfPassive = CursorToYFPassive(cur);
                cur.close();
            } else
                Log.w(TAG, "Database has no record for latest YFPassive !");
        }
        else {
            Log.e(TAG, "Database is not open when getting YFPassive.");
        }

        if (cur != null)
            cur.close();

        closeDatabase(db);
        return yfPassive;
    }

    public synchronized static YFPassive selectYFPassiveData(Context app, Date sta, String id) throws ParseException
    {
        // A local formatter with the same pattern as sdf. The match is exact text equality, so sta
        // has to equal a stored date to the second.
        SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String selectYFPassive  = "SELECT * from yfpassive where (date == '" + formator.format(sta) + "' and userid == ?)";

        SQLiteDatabase db = getWritableDatabase(app);

        YFPassive yfPassive = null;
        Cursor cur = null;
        if (db != null) {
            cur = db.rawQuery(selectYFPassive, new String[]{String.valueOf(id)});

            if (cur != null && cur.getCount() > 0) {
                yfPassive = new YFPassive();
                cur.moveToFirst();
                yfPassive = CursorToYFPassive(cur);
                cur.close();
            } else
                Log.w(TAG, "Database has no record for latest YFPassive !");
        }
        else {
            Log.e(TAG, "Database is not open when getting YFPassive.");
        }

        if (cur != null)
            cur.close();

        closeDatabase(db);
        return yfPassive;
    }

    @SuppressLint("SimpleDateFormat")
    public synchronized static boolean UpdateYFPassiveData(Context app, YFPassive yfPassive)
    {
        boolean result = true;

        // REPLACE gives upsert behaviour. When the new row clashes with a uniqueness constraint on
        // yfpassive, SQLite deletes the clashing row first; with no clash it simply adds a row.
        String replacePassive = "REPLACE INTO yfpassive " +
                "(date, steps, calories, distance, userid)" +
                "VALUES(?,?,?,?,?)";
        SQLiteDatabase db = getWritableDatabase(app);

        if (db != null) {
            // Query
            SQLiteStatement insertStmt = db.compileStatement(replacePassive);
            // PassiveTime
            insertStmt.bindString(1, sdf.format(yfPassive.getDate()));
            // Steps
            insertStmt.bindLong(2, yfPassive.getSteps());
            // Calories
            insertStmt.bindLong(3, yfPassive.getCalories());
            // distance
            insertStmt.bindDouble(4, yfPassive.getDistance());
            // The text user id is bound last, matching the column list order.
            insertStmt.bindString(5, yfPassive.getUserId());

            // As with the insert, the result does not depend on what the statement changed; errors
            // surface as exceptions.
            insertStmt.execute();

            closeDatabase(db);
            // true will be returned.
        } else {
            Log.d(TAG, "DB was not open while update YFPassive data!");
            result = false;
        }
        return result;
    }

    public synchronized static boolean deleteYFPassiveData(Context app, Date time_start, Date time_end, String id)
    {
        boolean ret = true;
        SQLiteDatabase db = getWritableDatabase(app);

        if (db != null) {
            // The same inclusive text range on date as selectYFPassiveData, limited to one user;
            // the deleted count is ignored.
            String where = "(date >= '" + sdf.format(time_start) + "' and date <= '" + sdf.format(time_end) +
                    "' and userid == ?)";
            db.delete("yfpassive", where, new String[]{String.valueOf(id)});
            closeDatabase(db);
        } else {
            Log.d(TAG, "DB was not open while delete YFPassive data!");
            ret = false;
        }
        return ret;
    }

    ///////////////////////////////////////////
    //
    // For YFSleep data:
    // - insert
    // - select data: if not found, return NULL
    // - update data
    // - delete data
    //
    ///////////////////////////////////////////
    public synchronized static boolean insertYFSleep(Context app, YFSleep yfSleep) {
        boolean ret = true;
        // A plain INSERT into yfsleep. A clash with a uniqueness constraint throws instead of
        // replacing; UpdateYFSleepData is the REPLACE variant.
        String insertSleep = "INSERT INTO yfsleep " +
                "(date, totaltime, sleeptime, sleep_latency, sleep_data, userid)" +
                "VALUES(?,?,?,?,?,?)";
        SQLiteDatabase db = getWritableDatabase(app);

        if (db != null) {
            // Query
            SQLiteStatement insertStmt = db.compileStatement(insertSleep);
            // StartTime
            insertStmt.bindString(1, sdf.format(yfSleep.getDate()));
            // TotalTime
            insertStmt.bindLong(2, yfSleep.getTotaltime());
            // SleepTime
            insertStmt.bindLong(3, yfSleep.getSleepTime());
            // SleepLatency
            insertStmt.bindLong(4, yfSleep.getSleepLatency());
            // SleepData
            insertStmt.bindBlob(5, yfSleep.getSleepData());
            // UserId
            insertStmt.bindString(6, yfSleep.getUserId());

            // The sleep data is bound with bindBlob, which rejects null, so getSleepData has to
            // return an array. true is returned whenever the database was open.
            insertStmt.execute();

            closeDatabase(db);
            // true will be returned.
        } else {
            Log.d(TAG, "DB was not open while inserting YFSleep data!");
            ret = false;
        }
        return ret;
    }

    public synchronized static List<YFSleep> selectYFSleepData(Context app, Date start, Date end, String id) throws ParseException
    {
        // Inclusive text range on date for one user, oldest first, relying on the fixed-width
        // format for correct ordering.
        String selectSleep = "SELECT * from yfsleep where (date >= '" + sdf.format(start) +
                "' and date <= '" + sdf.format(end) + "' and userid == ?) ORDER BY date asc";

        SQLiteDatabase db = getWritableDatabase(app);

        List<YFSleep> listSleep = null;
        Cursor cur = null;

        if (db != null) {
            // A null id is bound as the text "null" through String.valueOf.
            cur = db.rawQuery(selectSleep, new String[]{String.valueOf(id)});

            if (cur != null && cur.getCount() > 0) {
                listSleep = new ArrayList<YFSleep>();
                cur.moveToFirst();
                do {
                    listSleep.add(CursorToYFSleep(cur));
                } while (cur.moveToNext());
            }
        } else {
            Log.e(TAG, "Database is not open when getting YFSleep.");
        }

        if (cur != null)
            cur.close();

        closeDatabase(db);
        // null signals no rows or a database that was not open; ParseException from a bad stored
        // date propagates instead.
        return listSleep;
    }

    public synchronized static YFSleep selectLatestYFSleepData(Context app, String id) throws ParseException
    {
        // The newest yfsleep record for the user, chosen by descending text order on date.
        String selectSleep = "SELECT * from yfsleep where userid == ? order by date desc limit 1";

        SQLiteDatabase db = getWritableDatabase(app);

        YFSleep sleep = null;
        Cursor cur = null;

        if (db != null) {
            cur = db.rawQuery(selectSleep, new String[]{String.valueOf(id)});
            if (cur != null && cur.getCount() > 0) {
                sleep = new YFSleep();
                cur.moveToFirst();
                sleep = CursorToYFSleep(cur);
                cur.close();
            } else
                Log.w(TAG, "Database has no record for latest YFSleep !");
        }
        else {
            Log.e(TAG, "Database is not open when getting YFSleep.");
        }

        if (cur != null)
            cur.close();

        closeDatabase(db);
        return sleep;
    }

    public synchronized static YFSleep selectYFSleepData(Context app, Date sta, String id) throws ParseException
    {
        SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Exact text match on date, so sta has to equal the stored value to the second.
        String selectSleep  = "SELECT * from yfsleep where (date == '" + formator.format(sta) + "' and userid == ?)";

        SQLiteDatabase db = getWritableDatabase(app);

        YFSleep sleep = null;
        Cursor cur = null;
        if (db != null) {
            cur = db.rawQuery(selectSleep, new String[]{String.valueOf(id)});

            if (cur != null && cur.getCount() > 0) {
                sleep = new YFSleep();
                cur.moveToFirst();
                sleep = CursorToYFSleep(cur);
                cur.close();
            } else
                Log.w(TAG, "Database has no record for latest YFSleep !");
        }
        else {
            Log.e(TAG, "Database is not open when getting YFSleep.");
        }

        if (cur != null)
            cur.close();

        closeDatabase(db);
        return sleep;
    }

    @SuppressLint("SimpleDateFormat")
    public synchronized static boolean UpdateYFSleepData(Context app, YFSleep yfSleep)
    {
        boolean result = true;

        // REPLACE upsert for yfsleep: a row clashing with a uniqueness constraint is deleted
        // before this one is inserted.
        String replaceSleep = "REPLACE INTO yfsleep " +
                "(date, totaltime, sleeptime, sleep_latency, sleep_data, userid)" +
                "VALUES(?,?,?,?,?,?)";
        SQLiteDatabase db = getWritableDatabase(app);

        if (db != null) {
            // Query
            SQLiteStatement insertStmt = db.compileStatement(replaceSleep);
            // StartTime
            insertStmt.bindString(1, sdf.format(yfSleep.getDate()));
            // TotalTime
            insertStmt.bindLong(2, yfSleep.getTotaltime());
            // SleepTime
            insertStmt.bindLong(3, yfSleep.getSleepTime());
            // SleepLatency
            insertStmt.bindLong(4, yfSleep.getSleepLatency());
            // SleepData
            insertStmt.bindBlob(5, yfSleep.getSleepData());
            // UserId
            insertStmt.bindString(6, yfSleep.getUserId());

            // The result does not depend on what the statement changed; errors propagate as
            // exceptions.
            insertStmt.execute();

            closeDatabase(db);
            // true will be returned.
        } else {
            Log.d(TAG, "DB was not open while update YFSleep data!");
            result = false;
        }
        return result;
    }

    public synchronized static boolean deleteYDSleepData(Context app, Date time_start, Date time_end, String id)
    {
        boolean ret = true;
        SQLiteDatabase db = getWritableDatabase(app);

        if (db != null) {
            // Deletes yfsleep rows whose date text lies in the inclusive range for this user; the
            // deleted count is ignored.
            String where = "(date >= '" + sdf.format(time_start) + "' and date <= '" + sdf.format(time_end) +
                    "' and userid == ?)";
            db.delete("yfsleep", where, new String[]{String.valueOf(id)});
            closeDatabase(db);
        } else {
            Log.d(TAG, "DB was not open while delete YFSleep data!");
            ret = false;
        }
        return ret;
    }

    ///////////////////////////////////////////
    //
    // For Glory Passive data:
    // - insert
    // - select data: if not found, return NULL
    // - update data
    // - delete data
    //
    ///////////////////////////////////////////
    public synchronized static boolean insertGloryPassive(Context app, GloryPassive gloryPassive) {
        boolean ret = true;
        // A plain INSERT into glorypassive with the same column layout as yfpassive. A uniqueness
        // clash throws instead of replacing.
        String insertPassive = "INSERT INTO glorypassive " +
                "(date, steps, calories, distance, userid)" +
                "VALUES(?,?,?,?,?)";
        SQLiteDatabase db = getWritableDatabase(app);

        if (db != null) {
            // Query
            SQLiteStatement insertStmt = db.compileStatement(insertPassive);
            // PassiveTime
            insertStmt.bindString(1, sdf.format(gloryPassive.getDate()));
            // Steps
            insertStmt.bindLong(2, gloryPassive.getSteps());
            // Calories
            insertStmt.bindLong(3, gloryPassive.getCalories());
            // Distance
            insertStmt.bindDouble(4, gloryPassive.getDistance());
            // userid
            insertStmt.bindString(5, gloryPassive.getUserId());

            // execute() reports no row id, so the method returns true whenever the database was
            // open.
            insertStmt.execute();

            closeDatabase(db);
            // true will be returned.
        } else {
            Log.d(TAG, "DB was not open while inserting GloryPassive data!");
            ret = false;
        }
        return ret;
    }

    public synchronized static List<GloryPassive> selectGloryPassiveData(Context app, Date start, Date end, String id) throws ParseException
    {
        // Inclusive text range on date, oldest first, read through CursorToGloryPassive.
        String selectGloryPassive = "SELECT * from glorypassive where (date >= '" + sdf.format(start) +
                "' and date <= '" + sdf.format(end) + "' and userid == ?) ORDER BY date asc";

        SQLiteDatabase db = getWritableDatabase(app);

        List<GloryPassive> listGloryPassive = null;
        Cursor cur = null;

        if (db != null) {
            cur = db.rawQuery(selectGloryPassive, new String[]{String.valueOf(id)});

            if (cur != null && cur.getCount() > 0) {
                listGloryPassive = new ArrayList<GloryPassive>();
                cur.moveToFirst();
                do {
                    listGloryPassive.add(CursorToGloryPassive(cur));
                } while (cur.moveToNext());
            }
        } else {
            Log.e(TAG, "Database is not open when getting GloryPassive.");
        }

        if (cur != null)
            cur.close();

        closeDatabase(db);
        return listGloryPassive;
    }

    public synchronized static GloryPassive selectLatestGloryPassiveData(Context app, String id) throws ParseException
    {
        // The newest glorypassive record for the user by descending date text, limited to one row.
        String selectGloryPassive = "SELECT * from glorypassive where userid == ? order by date desc limit 1";

        SQLiteDatabase db = getWritableDatabase(app);

        GloryPassive gloryPassive = null;
        Cursor cur = null;

        if (db != null) {
            cur = db.rawQuery(selectGloryPassive, new String[]{String.valueOf(id)});
            if (cur != null && cur.getCount() > 0) {
                gloryPassive = new GloryPassive();
                cur.moveToFirst();
                gloryPassive = CursorToGloryPassive(cur);
                cur.close();
            } else {
                Log.w(TAG, "Database has no record for latest GloryPassive !");
            }
        }
        else {
            Log.e(TAG, "Database is not open when getting GloryPassive.");
        }

        if (cur != null)
            cur.close();

        closeDatabase(db);
        return gloryPassive;
    }

    public synchronized static GloryPassive selectGloryPassiveData(Context app, Date sta, String id) throws ParseException
    {
        SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Exact text equality on date, so the stored value has to match sta to the second.
        String selectGloryPassive  = "SELECT * from glorypassive where (date == '" + formator.format(sta) + "' and userid == ?)";

        SQLiteDatabase db = getWritableDatabase(app);

        GloryPassive gloryPassive = null;
        Cursor cur = null;
        if (db != null) {
            cur = db.rawQuery(selectGloryPassive, new String[]{String.valueOf(id)});
            if (cur != null && cur.getCount() > 0) {
                gloryPassive = new GloryPassive();
                cur.moveToFirst();
                gloryPassive = CursorToGloryPassive(cur);
                cur.close();
            } else
                Log.w(TAG, "Database has no record for latest GloryPassive !");
        }
        else {
            Log.e(TAG, "Database is not open when getting GloryPassive.");
        }

        if (cur != null)
            cur.close();

        closeDatabase(db);
        return gloryPassive;
    }

    @SuppressLint("SimpleDateFormat")
    public synchronized static boolean UpdateGloryPassiveData(Context app, GloryPassive gloryPassive)
    {
        boolean result = true;

        // REPLACE upsert: a row clashing with a uniqueness constraint on glorypassive is deleted
        // and this one inserted.
        String replacePassive = "REPLACE INTO glorypassive " +
                "(date, steps, calories, distance, userid)" +
                "VALUES(?,?,?,?,?)";
        SQLiteDatabase db = getWritableDatabase(app);

        if (db != null) {
            // Query
            SQLiteStatement insertStmt = db.compileStatement(replacePassive);
            // PassiveTime
            insertStmt.bindString(1, sdf.format(gloryPassive.getDate()));
            // Steps
            insertStmt.bindLong(2, gloryPassive.getSteps());
            // Calories
            insertStmt.bindLong(3, gloryPassive.getCalories());
            // distance
            insertStmt.bindDouble(4, gloryPassive.getDistance());
            // userid
            insertStmt.bindString(5, gloryPassive.getUserId());

            insertStmt.execute();

            closeDatabase(db);
            // true will be returned.
        } else {
            Log.d(TAG, "DB was not open while update GloryPassive data!");
            result = false;
        }
        return result;
    }

    public synchronized static boolean deleteGloryPassiveData(Context app, Date time_start, Date time_end, String id)
    {
        boolean ret = true;
        SQLiteDatabase db = getWritableDatabase(app);

        if (db != null) {
            // Inclusive text range on date for one user; the deleted count is ignored.
            String where = "(date >= '" + sdf.format(time_start) + "' and date <= '" + sdf.format(time_end) +
                    "' and userid == ?)";
            db.delete("glorypassive", where, new String[]{String.valueOf(id)});
            closeDatabase(db);
        } else {
            Log.d(TAG, "DB was not open while delete GloryPassive data!");
            ret = false;
        }
        return ret;
    }

    ///////////////////////////////////////////
    //
    // For Glory Sleep data:
    // - insert
    // - select data: if not found, return NULL
    // - update data
    // - delete data
    //
    ///////////////////////////////////////////
    public synchronized static boolean insertGlorySleep(Context app, GlorySleep glorySleep) {
        boolean ret = true;
        // Start and end times are both stored as local-time text, unlike the seconds-based sleep
        // table. A uniqueness clash makes execute throw.
        String insertSleep = "INSERT INTO glorysleep " +
                "(starttime, endtime, totaltime, sleep_period, awake_period, sleep_latency, userid)" +
                "VALUES(?,?,?,?,?,?,?)";
        SQLiteDatabase db = getWritableDatabase(app);

        if (db != null) {
            // Query
            SQLiteStatement insertStmt = db.compileStatement(insertSleep);
            // StartTime
            insertStmt.bindString(1, sdf.format(glorySleep.getStartTime()));
            // EndTime
            insertStmt.bindString(2, sdf.format(glorySleep.getEndTime()));
            // TotalTime
            insertStmt.bindLong(3, glorySleep.getTotalTime());
            // SleepPeriod
            insertStmt.bindLong(4, glorySleep.getSleepPeriod());
            // AwakePeriod
            insertStmt.bindLong(5, glorySleep.getAwakePeriod());
            // SleepLatency
            insertStmt.bindLong(6, glorySleep.getSleepLatency());
            // UserId
            insertStmt.bindString(7, glorySleep.getUserId());

            // true is returned whenever the database was open; statement errors propagate as
            // exceptions.
            insertStmt.execute();

            closeDatabase(db);
            // true will be returned.
        } else {
            Log.d(TAG, "DB was not open while inserting GlorySleep data!");
            ret = false;
        }
        return ret;
    }

    public synchronized static List<GlorySleep> selectGlorySleepData(Context app, Date start, Date end, String id) throws ParseException
    {
        // Glory sleep records are chosen and ordered by starttime text. The seconds-based sleep
        // table uses endTime instead.
        String selectSleep = "SELECT * from glorysleep where (starttime >= '" + sdf.format(start) +
                "' and starttime <= '" + sdf.format(end) + "' and userid == ?) ORDER BY starttime asc";

        SQLiteDatabase db = getWritableDatabase(app);

        List<GlorySleep> listSleep = null;
        Cursor cur = null;

        if (db != null) {
            cur = db.rawQuery(selectSleep, new String[]{String.valueOf(id)});

            if (cur != null && cur.getCount() > 0) {
                listSleep = new ArrayList<GlorySleep>();
                cur.moveToFirst();
                do {
                    listSleep.add(CursorToGlorySleep(cur));
                } while (cur.moveToNext());
            }
        } else {
            Log.e(TAG, "Database is not open when getting GlorySleep.");
        }

        if (cur != null)
            cur.close();

        closeDatabase(db);
        return listSleep;
    }

    public synchronized static GlorySleep selectLatestGlorySleepData(Context app, String id) throws ParseException
    {
        // Newest by starttime text, limited to one row.
        String selectSleep = "SELECT * from glorysleep where userid == ? order by starttime desc limit 1";

        SQLiteDatabase db = getWritableDatabase(app);

        GlorySleep sleep = null;
        Cursor cur = null;

        if (db != null) {
            cur = db.rawQuery(selectSleep, new String[]{String.valueOf(id)});
            if (cur != null && cur.getCount() > 0) {
                sleep = new GlorySleep();
                cur.moveToFirst();
                sleep = CursorToGlorySleep(cur);
                cur.close();
            } else
                Log.w(TAG, "Database has no record for latest GlorySleep !");
        }
        else {
            Log.e(TAG, "Database is not open when getting GlorySleep.");
        }

        if (cur != null)
            cur.close();

        closeDatabase(db);
        return sleep;
    }

    public synchronized static GlorySleep selectGlorySleepData(Context app, Date sta, String id) throws ParseException
    {
        SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Exact text match on starttime, to the second.
        String selectSleep  = "SELECT * from glorysleep where (starttime == '" + formator.format(sta) + "' and userid == ?)";

        SQLiteDatabase db = getWritableDatabase(app);

        GlorySleep sleep = null;
        Cursor cur = null;
        if (db != null) {
            cur = db.rawQuery(selectSleep, new String[]{String.valueOf(id)});
            if (cur != null && cur.getCount() > 0) {
                sleep = new GlorySleep();
                cur.moveToFirst();
                sleep = CursorToGlorySleep(cur);
                cur.close();
            } else
                Log.w(TAG, "Database has no record for latest GlorySleep !");
        }
        else {
            Log.e(TAG, "Database is not open when getting GlorySleep.");
        }

        if (cur != null)
            cur.close();

        closeDatabase(db);
        return sleep;
    }

    @SuppressLint("SimpleDateFormat")
    public synchronized static boolean UpdateGlorySleepData(Context app, GlorySleep glorySleep)
    {
        boolean result = true;

        // REPLACE upsert for glorysleep with the same seven columns as insertGlorySleep.
        String replaceSleep = "REPLACE INTO glorysleep " +
                "(starttime, endtime, totaltime, sleep_period, awake_period, sleep_latency, userid)" +
                "VALUES(?,?,?,?,?,?,?)";
        SQLiteDatabase db = getWritableDatabase(app);

        if (db != null) {
            // Query
            SQLiteStatement insertStmt = db.compileStatement(replaceSleep);
            // StartTime
            insertStmt.bindString(1, sdf.format(glorySleep.getStartTime()));
            // EndTime
            insertStmt.bindString(2, sdf.format(glorySleep.getEndTime()));
            // TotalTime
            insertStmt.bindLong(3, glorySleep.getTotalTime());
            // SleepPeriod
            insertStmt.bindLong(4, glorySleep.getSleepPeriod());
            // AwakePeriod
            insertStmt.bindLong(5, glorySleep.getAwakePeriod());
            // SleepLatency
            insertStmt.bindLong(6, glorySleep.getSleepLatency());
            // UserId
            insertStmt.bindString(7, glorySleep.getUserId());

            insertStmt.execute();

            closeDatabase(db);
            // true will be returned.
        } else {
            Log.d(TAG, "DB was not open while update GlorySleep data!");
            result = false;
        }
        return result;
    }

    public synchronized static boolean deleteGlorySleepData(Context app, Date time_start, Date time_end, String id)
    {
        boolean ret = true;
        SQLiteDatabase db = getWritableDatabase(app);

        if (db != null) {
            // Deletes by inclusive starttime text range, the same rule selectGlorySleepData uses.
            String where = "(starttime >= '" + sdf.format(time_start) + "' and starttime <= '" + sdf.format(time_end) +
                    "' and userid == ?)";
            db.delete("glorysleep", where, new String[]{String.valueOf(id)});
            closeDatabase(db);
        } else {
            Log.d(TAG, "DB was not open while delete GlorySleep data!");
            ret = false;
        }
        return ret;
    }

    ///////////////////////////////////////////
    //
    // For Profile data:
    // - insert
    // - select
    // - delete
    // - update
    //
    ///////////////////////////////////////////
    public synchronized static boolean insertProfile(Context app, Profile profile){
        boolean ret = true;

        SQLiteDatabase db = getWritableDatabase(app);

        if (db != null) {
            int index = 1;
            // REPLACE: a profile row that clashes with a uniqueness constraint on the profile
            // table is removed and this one inserted; otherwise a new row is added.
            String insertSql = "replace into profile (userId,userName,email,gender,birthday,height,heightUnit,weight,weightUnit,setTime" +
                    ") values (?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement insertStmt = db.compileStatement(insertSql);
            // SQLiteStatement.bindString rejects null with IllegalArgumentException, so userId,
            // userName and email all have to be non-null.
            insertStmt.bindString(index++, profile.getUserId());
            insertStmt.bindString(index++, profile.getUserName());
            insertStmt.bindString(index++, profile.getEmail());
            insertStmt.bindLong(index++, profile.getGender());
            // Birthday and set time are stored as whole seconds; selectProfileDataInternal
            // converts them back.
            insertStmt.bindLong(index++, convertLocalDateToUTCTimeSeconds(profile.getBirthday()));
            insertStmt.bindLong(index++, profile.getHeight());
            insertStmt.bindLong(index++, profile.getHeightUnit());
            insertStmt.bindDouble(index++, profile.getWeight());
            insertStmt.bindLong(index++, profile.getWeightUnit());
            insertStmt.bindLong(index++, convertLocalDateToUTCTimeSeconds(profile.getSetTime()));

            // -1 from executeInsert becomes a false result.
            long rowId = insertStmt.executeInsert();
            closeDatabase(db);
            ret = (rowId == -1 ? false : true);
        } else {
            Log.d(TAG, "DB was not open while inserting Profile data!");
            ret = false;
        }

        return ret;
    }

    ///////////////////////////////////////////
    // Private method to select Profile data. If byUserId
    // is true, it looks up the "userId" column,
    // otherwise, it looks up the DB primary key ("id").
    ///////////////////////////////////////////
    private synchronized static Profile selectProfileDataInternal(Context app, String id, boolean byUserId){
        Profile profile = null;

        SQLiteDatabase db = getWritableDatabase(app);
        if (db == null) {
            Log.e(TAG, "Database is not open when getting Profile.");
            return profile;
        }

        String idCol  = "id";
        String uidCol = "userId";
        String uname  = "userName";
        String emCol  = "email";
        String gen    = "gender";
        String birth  = "birthday";
        String height = "height";
        String hUnit  = "heightUnit";
        String we     = "weight";
        String wUnit  = "weightUnit";
        String setTime= "setTime";
        // The column list starts with whichever identifier is not the lookup key: a lookup by
        // userId reads id, and a lookup by id reads userId. Either way, index 0 holds the other
        // identifier.
        String select = "select "        + (byUserId ? idCol : uidCol) + "," + uname + "," + emCol + "," + gen + "," + birth + "," + height + "," +
                hUnit + "," + we + "," + wUnit + "," + setTime;
        String fr     = " from "         + "profile";
        // Example: byUserId false with id "12" gives "where id == 12" inlined; byUserId true gives
        // "where userId == ?" with the text bound as a parameter.
        String where  = " where "        + (byUserId ? uidCol : idCol ) + " == " + (byUserId ? "?" : id);
        String sql = select + fr + where;

        // The user id string is passed as a bound argument
        Cursor cur = db.rawQuery(sql, byUserId ? new String[]{String.valueOf(id)} : null);
        if(cur == null){
            Log.e(TAG, "Failed to exec sql: " + sql);
            closeDatabase(db);
            return profile;
        }

        if(cur.getCount() > 0) {
            int index = 0;
            cur.moveToFirst();
            profile = new Profile();
            // Integer.parseInt succeeds here because the only caller on this path,
            // selectProfileData, builds id from an int.
            if(byUserId){
                profile.setId(cur.getInt(index++));
                profile.setUserId(id);
            } else {
                profile.setId(Integer.parseInt(id));
                profile.setUserId(cur.getString(index++));
            }
            profile.setUserName(cur.getString(index++));
            profile.setEmail(cur.getString(index++));
            profile.setGender(cur.getInt(index++));
            profile.setBirthday(convertUTCTimeToDate(cur.getLong(index++)));
            profile.setHeight(cur.getInt(index++));
            profile.setHeightUnit(cur.getInt(index++));
            profile.setWeight(cur.getFloat(index++));
            profile.setWeightUnit(cur.getInt(index++));
            profile.setSetTime(convertUTCTimeToDate(cur.getLong(index++)));

            // Goal data
            Goal goal = selectGoalData(app, profile.getId());
            // The goal comes from selectGoalData called with the profile's primary id, which picks
            // that user's goal with the latest setTime. Goal rows therefore carry the profile id
            // in their userId column, and a profile without goals gets null.
            profile.setGoal(goal);
        }

        cur.close();
        closeDatabase(db);

        return profile;
    }

    ///////////////////////////////////////////
    // Select Profile data according to the user id (primary id)
    //
    // null will be returned if: DB error or no data
    ///////////////////////////////////////////
    public static Profile selectProfileData(Context app, int id){
        // Looks up by the primary id column, converting the int to text for the shared internal
        // method.
        return selectProfileDataInternal(app, "" + id, false);
    }

    ///////////////////////////////////////////
    // Select Profile data according to the "userId" column
    //
    // null will be returned if: DB error or no data
    ///////////////////////////////////////////
    public static Profile selectProfileDataByUserId(Context app, String id){
        // Looks up by the text userId column, which is bound as a parameter.
        return selectProfileDataInternal(app, id, true);
    }

    ///////////////////////////////////////////
    // Update Profile, returns:
    //
    //   - true
    //         * if there is one row updated for the input parameters
    //         * if there is no row updated for the input parameters, but
    //           the row is newly inserted successfully.
    //
    //   - false
    //         * if DB was not open or the insert failed
    //
    ///////////////////////////////////////////
    public synchronized static boolean UpdateProfileData(Context app, Profile profile){
        boolean ret = true;

        SQLiteDatabase db = getWritableDatabase(app);

        if (db != null) {
            String idCol  = "id";
            String uid    = "userId";
            String uname  = "userName";
            String email  = "email";
            String gender = "gender";
            String birth  = "birthday";
            String height = "height";
            String hUnit  = "heightUnit";
            String weight = "weight";
            String wUnit  = "weightUnit";
            String stime  = "setTime";
            // The row is chosen by the primary id from profile.getId(). userId is among the
            // overwritten columns, so an update can change a profile's text user id.
            String sql = "update profile set " + uid + "=?," + uname + "=?," + email + "=?," +
                    gender + "=?," + birth + "=?," + height + "=?," + hUnit + "=?," + weight + "=?," + wUnit + "=?," + stime + "=? where " +
                    idCol + " == " + profile.getId();

            int index = 1;
            SQLiteStatement updateStmt = db.compileStatement(sql);
            updateStmt.bindString(index++ , profile.getUserId());
            updateStmt.bindString(index++ , profile.getUserName());
            updateStmt.bindString(index++ , profile.getEmail());
            updateStmt.bindLong(index++   , profile.getGender());
            updateStmt.bindLong(index++   , convertLocalDateToUTCTimeSeconds(profile.getBirthday()));
            updateStmt.bindLong(index++   , profile.getHeight());
            updateStmt.bindLong(index++   , profile.getHeightUnit());
            updateStmt.bindDouble(index++ , profile.getWeight());
            updateStmt.bindLong(index++   , profile.getWeightUnit());
            updateStmt.bindLong(index++   , convertLocalDateToUTCTimeSeconds(profile.getSetTime()));

            // Result
            //
            // If no row was updated and no profile exists for the user id,
            // a new record is inserted.
            //
            int n = updateStmt.executeUpdateDelete();
            closeDatabase(db);
            // After a zero-row update, a profile with the same text userId is looked up. If none
            // exists, insertProfile writes a new row. If one exists under another id, true is
            // returned without writing. With a row updated, && short-circuits and true is
            // returned.
            ret = (n==0 && selectProfileDataByUserId(app, profile.getUserId())==null ? insertProfile(app, profile) : true);
        } else {
            Log.d(TAG, "DB was not open while update Profile data!");
            ret = false;
        }

        return ret;
    }

    ///////////////////////////////////////////
    // Delete Profile data according to the user
    // id (primary id)
    //
    // false will be returned if:
    //    - DB was not open.
    //
    ///////////////////////////////////////////
    public synchronized static boolean deleteProfileData(Context app, int id){
        boolean ret = false;
        SQLiteDatabase db = getWritableDatabase(app);
        if (db != null) {
            // Delete All
            String idCol = "id";
            String where = idCol + " == " + id;
            // The number of deleted rows is ignored, so true is returned for an id that had no
            // profile.
            db.delete("profile", where, null);
            closeDatabase(db);
            ret = true;
        } else {
            Log.d(TAG, "DB was not open while delete profile data!");
            ret = false;
        }
        return ret;
    }

    ///////////////////////////////////////////
    //
    // For Goal data:
    // - insert
    // - select data: if not found, return NULL
    // - No delete
    //
    ///////////////////////////////////////////
    public synchronized static boolean insertGoal(Context app, Goal goal){
        boolean ret = true;
        SQLiteDatabase db = getWritableDatabase(app);
        // Each call normally adds a goal row (unless it clashes with a uniqueness constraint),
        // building a history ordered by setTime that selectGoalDataBeforeTimeInternal searches.
        String insGoal = "replace into goal (stepGoal,distanceGoal,distanceUnit,calorieGoal,sleepGoal,setTime,userId" +
                ") values (?,?,?,?,?,?,?)";
        if (db != null) {
            int index = 1;
            SQLiteStatement insertStmt = db.compileStatement(insGoal);
            insertStmt.bindLong(index++, goal.getStepGoal());
            // distanceGoal and sleepGoal are bound as doubles and read back as floats.
            insertStmt.bindDouble(index++, goal.getDistanceGoal());
            insertStmt.bindLong(index++, goal.getDistanceUnit());
            insertStmt.bindLong(index++, goal.getCaloriesGoal());
            insertStmt.bindDouble(index++, goal.getSleepGoal());
            insertStmt.bindLong(index++, convertLocalDateToUTCTimeSeconds(goal.getSetTime()));
            insertStmt.bindLong(index++, goal.getUserId());
            long rowId = insertStmt.executeInsert();
            closeDatabase(db);
            ret = (rowId == -1 ? false : true);
        }
        else{
            Log.d(TAG, "DB was not open while inserting Goal data!");
            ret = false;
        }

        return ret;
    }

    ///////////////////////////////////////////
    //
    // Select the latest / latest before input time,
    // entry in the database.
    //
    // null will be returned if no data or error occurs.
    //
    ///////////////////////////////////////////
    public static Goal selectGoalData(Context app, int userId){
        // No time filter and latest=true: the goal with the greatest setTime for this user, or
        // null if there are none.
        return selectGoalDataBeforeTimeInternal(app, null, userId, true);
    }

    public static Goal selectGoalDataBeforeTime(Context app, Date time, int userId){
        // First tries the latest goal set strictly before time; if the user had none then, falls
        // back to the earliest goal ever set. Example: with goals set at 100 s and 500 s, a time
        // of 300 s returns the 100 s goal, and a time of 50 s finds nothing earlier, so it returns
        // the 100 s goal as the earliest.
        Goal goal = selectGoalDataBeforeTimeInternal(app, time, userId, true);

        if(goal == null)
            goal = selectGoalDataBeforeTimeInternal(app, null, userId, false);

        return goal;
    }

    private synchronized static Goal selectGoalDataBeforeTimeInternal(Context app, Date time, int userId, boolean latest){
        Goal goal = null;

        SQLiteDatabase db = getWritableDatabase(app);
        if (db == null) {
            Log.e(TAG, "Database is not open when getting Profile.");
            return goal;
        }

        String stepGoal  = "stepGoal";
        String disGoal   = "distanceGoal";
        String disUnit   = "distanceUnit";
        String calorGoal = "calorieGoal";
        String slepGoal  = "sleepGoal";
        String setTime   = "setTime";
        String uid       = "userId";
        String select    = "select " + stepGoal + "," + disGoal + "," + disUnit + "," + calorGoal + "," + slepGoal + "," + setTime;
        String fr        = " from " + "goal";
        // With a time, the extra condition is strictly less-than in whole seconds, so a goal set
        // in the same second as time is excluded.
        String where     = (time == null ? "" : " and " + setTime + " < " + convertLocalDateToUTCTimeSeconds(time));
        // Example: user 4, time at 300,000 ms and latest=true give "... from goal where (userId ==
        // 4 and setTime < 300) order by setTime desc limit 1".
        String sql       = select + fr + " where (" + uid + " == " + userId + where + ") order by " + setTime + (latest ? " desc" : " asc") + " limit 1";

        Cursor cur = db.rawQuery(sql, null);
        if(cur == null) {
            Log.e(TAG, "Failed to exec sql: " + sql);
            closeDatabase(db);
            return goal;
        }

        if(cur.getCount() > 0) {
            int index = 0;
            cur.moveToFirst();
            goal = new Goal();
            goal.setStepGoal(cur.getInt(index++));
            goal.setDistanceGoal(cur.getFloat(index++));
            goal.setDistanceUnit(cur.getInt(index++));
            goal.setCaloriesGoal(cur.getInt(index++));
            goal.setSleepGoal(cur.getFloat(index++));
            goal.setSetTime(convertUTCTimeToDate(cur.getLong(index++)));
            // userId is not selected, so the argument is copied onto the goal.
            goal.setUserId(userId);
        }

        cur.close();
        closeDatabase(db);

        return goal;
    }

    /**
     * Compares calendar days in the default time zone by formatting both dates as yyyy-MM-dd and
     * comparing the strings. Two minutes apart across midnight counts as different days, while
     * morning and evening of the same day match.
     */
    private static boolean isOneDay(Date d, Date goal){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String ds = sdf.format(d);
        String gs = sdf.format(goal);

        return ds.equals(gs);
    }

    ///////////////////////////////////////////
    // Update Goal data, returns:
    //
    //   - true -
    //         * if there is one row updated for the input parameters
    //         * if there is no goal data or the latest goal was not set today, but it inserts a new row succeeded.
    //
    //   - false -
    //         * if no row was updated
    //         * if DB was not open or the insert failed
    //
    ///////////////////////////////////////////
    public synchronized static boolean UpdateGoalData(Context app, Goal goal){
        boolean ok = false;
        Date now = new Date();

        // Query current goal data
        Goal currentGoal = selectGoalData(app, goal.getUserId());

        // It needs to add new goal data
        if(currentGoal == null || !isOneDay(now, currentGoal.getSetTime())){
            // A goal is edited in place only when the latest one was set on today's local date;
            // otherwise a new row is inserted, so earlier days keep the goal that applied to them.
            // Example: a latest goal set yesterday leads to an insert, while one set this morning
            // is updated below.
            ok = insertGoal(app, goal);
        }
        // It needs to update the current goal data.
        else{
            SQLiteDatabase db = getWritableDatabase(app);
            if (db != null) {
                String stepGoal   = "stepGoal";
                String distGoal   = "distanceGoal";
                String distUnit   = "distanceUnit";
                String calorGoal   = "calorieGoal";
                String slepGoal   = "sleepGoal";
                String st         = "setTime";
                String uId        = "userId";
                // The target row is identified by the user and the current goal's setTime in
                // seconds. setTime is itself overwritten with the incoming goal's time, so
                // afterwards that row is found under the new time.
                String sql =  "update goal set " + stepGoal + "=?," + distGoal + "=?," + distUnit + "=?," +
                        calorGoal + "=?," + slepGoal + "=?," + st + "=? where " + uId + " == " + goal.getUserId()
                        + " and " + st + " == " + convertLocalDateToUTCTimeSeconds(currentGoal.getSetTime());
                int index = 1;
                SQLiteStatement updateStmt = db.compileStatement(sql);
                updateStmt.bindLong(index++ , goal.getStepGoal());
                updateStmt.bindDouble(index++ , goal.getDistanceGoal());
                updateStmt.bindLong(index++   , goal.getDistanceUnit());
                updateStmt.bindLong(index++   , goal.getCaloriesGoal());
                updateStmt.bindDouble(index++ , goal.getSleepGoal());
                updateStmt.bindLong(index++   , convertLocalDateToUTCTimeSeconds(goal.getSetTime()));

                // Result
                int n = updateStmt.executeUpdateDelete();
                closeDatabase(db);
                // There is no insert fallback here, unlike the profile and best updates: zero rows
                // changed returns false.
                ok = n != 0;
            } else {
                Log.d(TAG, "DB was not open while update Profile data!");
                ok = false;
            }
        }

        return ok;
    }

    ///////////////////////////////////////////
    //
    // en
    // time to set: Returns the “time to set user profile” ( generated by user)
    //
    ///////////////////////////////////////////
    public static Date selectSetTime(Context app, int userId) {
        // Requires a profile with this primary id. selectProfileData returns null otherwise, and
        // the getter call then throws NullPointerException. The same holds for every profile field
        // getter below.
        Profile p = DBAdapter.selectProfileData(app, userId);
        return p.getSetTime();
    }

    ///////////////////////////////////////////
    //
    // en: Gender: Returns the gender value
    //
    ///////////////////////////////////////////
    public static int selectGender(Context app, int userId)
    {
        Profile p = DBAdapter.selectProfileData(app, userId);
        return p.getGender();
    }

    ///////////////////////////////////////////
    //
    // en: Update gender (only gender will be changed, other profile
    //     information will not be modified)
    //
    ///////////////////////////////////////////
    public static void updateGender(Context app, int userId, int gender)
    {
        // Read-modify-write of the whole profile: every field is written back by
        // UpdateProfileData, with setTime moved to now. Its boolean result is discarded, so a
        // failure shows only in the log. A missing profile throws NullPointerException here.
        Profile p = DBAdapter.selectProfileData(app, userId);
        p.setGender(gender);
        p.setSetTime(new Date());    // Update the set time to now
        DBAdapter.UpdateProfileData(app, p);
    }

    ///////////////////////////////////////////
    //
    // en: birthday: Returns: Birthday
    //
    ///////////////////////////////////////////
    public static Date selectBirthday(Context app, int userId)
    {
        // Returns the birthday decoded from whole seconds, so its milliseconds are zero.
        Profile p = DBAdapter.selectProfileData(app, userId);
        return p.getBirthday();
    }

    ///////////////////////////////////////////
    //
    // en: Update birthday (only birthday will be changed, other profile
    //     information will not be modified)
    //
    ///////////////////////////////////////////
    public static void updateBirthday(Context app, int userId, Date birthday)
    {
        // Same read-modify-write as updateGender: all profile fields are rewritten and setTime
        // becomes now.
        Profile p = DBAdapter.selectProfileData(app, userId);
        p.setBirthday(birthday);
        p.setSetTime(new Date());    // Update the set time to now
        DBAdapter.UpdateProfileData(app, p);
    }

    ///////////////////////////////////////////
    //
    // en: height: Returns: height value
    //
    ///////////////////////////////////////////
    public static  int selectHeight(Context app, int userId)
    {
        // Throws NullPointerException if no profile exists for this id.
        Profile p = DBAdapter.selectProfileData(app, userId);
        return p.getHeight();
    }

    ///////////////////////////////////////////
    //
    // en: Update height:(only height will be changed, other profile
    //     information will not be modified)
    //
    ///////////////////////////////////////////
    public static void updateHeight(Context app, int userId, int height)
    {
        // Rewrites the whole profile with the new height and a fresh setTime; the update's result
        // is not returned.
        Profile p = DBAdapter.selectProfileData(app, userId);
        p.setHeight(height);
        p.setSetTime(new Date());    // Update the set time to now
        DBAdapter.UpdateProfileData(app, p);
    }

    ///////////////////////////////////////////
    //
    // en: Height unit: Returns the height unit value
    //
    ///////////////////////////////////////////
    public static int selectHeightUnit(Context app, int userId)
    {
        // Throws NullPointerException if no profile exists for this id.
        Profile p = DBAdapter.selectProfileData(app, userId);
        return p.getHeightUnit();
    }

    ///////////////////////////////////////////
    //
    // en: Update height unit (only height unit will be changed, other profile
    //     information will not be modified)
    //
    ///////////////////////////////////////////
    public static void updateHeightUnit(Context app, int userId, int iHUnit)
    {
        // Rewrites the whole profile with the new height unit and a fresh setTime.
        Profile p = DBAdapter.selectProfileData(app, userId);
        p.setHeightUnit(iHUnit);
        p.setSetTime(new Date());    // Update the set time to now
        DBAdapter.UpdateProfileData(app, p);
    }

    ///////////////////////////////////////////
    //
    // en: weight: Returns: weight value
    //
    ///////////////////////////////////////////
    public static float selectWeight(Context app, int userId)
    {
        // Throws NullPointerException if no profile exists for this id.
        Profile p = DBAdapter.selectProfileData(app, userId);
        return p.getWeight();
    }

    ///////////////////////////////////////////
    //
    // en: Update weight: (only weight will be changed, other profile
    //     information will not be modified)
    //
    ///////////////////////////////////////////
    public static void updateWeight(Context app, int userId, float fWeight)
    {
        // Rewrites the whole profile with the new weight and a fresh setTime.
        Profile p = DBAdapter.selectProfileData(app, userId);
        p.setWeight(fWeight);
        p.setSetTime(new Date());    // Update the set time to now
        DBAdapter.UpdateProfileData(app, p);
    }

    ///////////////////////////////////////////
    //
    // en: Weight unit: Returns the weight unit value
    //
    ///////////////////////////////////////////
    public static int selectWeightUnit(Context app, int userId)
    {
        // Throws NullPointerException if no profile exists for this id.
        Profile p = DBAdapter.selectProfileData(app, userId);
        return p.getWeightUnit();
    }

    ///////////////////////////////////////////
    //
    // en: Update weight unit (only weight unit will be changed, other profile
    //     information will not be modified)
    //
    ///////////////////////////////////////////
    public static void updateWeightUnit(Context app, int userId, int iWUnit)
    {
        // Rewrites the whole profile with the new weight unit and a fresh setTime.
        Profile p = DBAdapter.selectProfileData(app, userId);
        p.setWeightUnit(iWUnit);
        p.setSetTime(new Date());    // Update the set time to now
        DBAdapter.UpdateProfileData(app, p);
    }


    ///////////////////////////////////////////
    //
    // en: step goal: Returns:
    //     The step numbers goal
    //
    ///////////////////////////////////////////
    public static int selectStepGoal(Context app, int userId)
    {
        // Reads the goal with the latest setTime. With no goal rows the result is null and the
        // getter throws NullPointerException; the same holds for the other goal getters below.
        Goal iGoal = DBAdapter.selectGoalData(app, userId);
        return iGoal.getStepGoal();
    }

    ///////////////////////////////////////////
    //
    // en: Update step goal (only step goal will be changed)
    //
    ///////////////////////////////////////////
    public static void updateStepGoal(Context app, int userId, int iGoal)
    {
        // Copies the latest goal, changes one field and stamps it with now. UpdateGoalData then
        // edits that row if it was set today, or inserts a new row carrying all the copied fields
        // otherwise. Without an existing goal this throws NullPointerException, and the update's
        // result is discarded.
        Goal g = DBAdapter.selectGoalData(app, userId);
        g.setStepGoal(iGoal);
        g.setSetTime(new Date());    // Update set time to now
        DBAdapter.UpdateGoalData(app, g);
    }

    ///////////////////////////////////////////
    //
    // en: distance goal: Returns:
    //     The distance goal
    //
    ///////////////////////////////////////////
    public static float selectDistanceGoal(Context app, int userId)
    {
        // Returns the latest goal's distance target as stored, with no unit conversion.
        Goal iGoal = DBAdapter.selectGoalData(app, userId);
        return iGoal.getDistanceGoal();
    }

    ///////////////////////////////////////////
    //
    // en: Update distance goal (only distance goal will be changed)
    //
    ///////////////////////////////////////////
    public static void updateDistanceGoal(Context app, int userId, float fGoal)
    {
        // Same copy, change and stamp sequence as updateStepGoal, for the distance target.
        Goal g = DBAdapter.selectGoalData(app, userId);
        g.setDistanceGoal(fGoal);
        g.setSetTime(new Date());    // Update set time to now
        DBAdapter.UpdateGoalData(app, g);
    }

    ///////////////////////////////////////////
    //
    // en: distance unit: Returns:
    //     distance unit
    //
    ///////////////////////////////////////////
    public static int selectDistanceUnit(Context app, int userId)
    {
        // Returns the unit code stored with the latest goal.
        Goal iGoal = DBAdapter.selectGoalData(app, userId);
        return iGoal.getDistanceUnit();
    }

    ///////////////////////////////////////////
    //
    // en: Update distance unit (only distance unit will be changed)
    //
    ///////////////////////////////////////////
    public static void updateDistanceUnit(Context app, int userId, int iUnit)
    {
        // Same copy, change and stamp sequence, for the distance unit.
        Goal g = DBAdapter.selectGoalData(app, userId);
        g.setDistanceUnit(iUnit);
        g.setSetTime(new Date());    // Update set time to now
        DBAdapter.UpdateGoalData(app, g);
    }

    ///////////////////////////////////////////
    //
    // en: calories goal: value
    //
    ///////////////////////////////////////////
    public static int selectCaloriesGoal(Context app, int userId)
    {
        // Returns the latest goal's calorie target.
        Goal iGoal = DBAdapter.selectGoalData(app, userId);
        return iGoal.getCaloriesGoal();
    }

    ///////////////////////////////////////////
    //
    // en: Update calories goal (only calories goal will be changed)
    //
    ///////////////////////////////////////////
    public static void updateCaloriesGoal(Context app, int userId, int iGoal)
    {
        // Same copy, change and stamp sequence, for the calorie target.
        Goal g = DBAdapter.selectGoalData(app, userId);
        g.setCaloriesGoal(iGoal);
        g.setSetTime(new Date());    // Update set time to now
        DBAdapter.UpdateGoalData(app, g);
    }

    ///////////////////////////////////////////
    //
    // en: sleep goal: Returns
    //     the sleep goal value
    //
    ///////////////////////////////////////////
    public static float selectSleepGoal(Context app, int userId)
    {
        // Returns the latest goal's sleep target as a float.
        Goal iGoal = DBAdapter.selectGoalData(app, userId);
        return iGoal.getSleepGoal();
    }

    ///////////////////////////////////////////
    //
    // en: Update sleep goal (only sleep goal will be changed)
    //
    ///////////////////////////////////////////
    public static void updateSleepGoal(Context app, int userId, float fGoal)
    {
        // Same copy, change and stamp sequence, for the sleep target.
        Goal g = DBAdapter.selectGoalData(app, userId);
        g.setSleepGoal(fGoal);
        g.setSetTime(new Date());    // Update set time to now
        DBAdapter.UpdateGoalData(app, g);
    }

    ///////////////////////////////////////////
    //
    // For Alarm data:
    // - insert
    // - query
    // - update
    // - delete
    //
    ///////////////////////////////////////////
    public synchronized static boolean insertAlarm(Context app, Alarm alarm){
        boolean ret = false;
        SQLiteDatabase db = getWritableDatabase(app);
        // REPLACE adds a row, or swaps out one that clashes with a uniqueness constraint on the
        // alarm table. enabled is stored as an integer and repeatDays as text.
        String insSql = "replace into alarm (hour,minute,enabled,repeatDays,userId) values (?,?,?,?,?)";
        if(db != null){
            int index = 1;
            SQLiteStatement insertStmt = db.compileStatement(insSql);
            insertStmt.bindLong(index++, alarm.getHour());
            insertStmt.bindLong(index++, alarm.getMinute());
            insertStmt.bindLong(index++, alarm.getEnabled());
            // bindString rejects null, so getRepeatdays has to return text.
            insertStmt.bindString(index++, alarm.getRepeatdays());
            insertStmt.bindLong(index++, alarm.getUserId());

            // -1 from executeInsert becomes a false result.
            long rowId = insertStmt.executeInsert();
            closeDatabase(db);
            ret = rowId == -1 ? false : true;
        } else {
            Log.d(TAG, "DB was not open or data source is empty while inserting Alarm data!");
            ret = false;
        }
        return ret;
    }

    public synchronized static int selectAlarmNumberforUser(Context app, int userId){
        int count = 0;

        SQLiteDatabase db = getWritableDatabase(app);
        if (db == null) {
            Log.e(TAG, "Database is not open when getting Alarm.");
            return count;
        }

        // count() with no argument counts all rows like count(*). An aggregate without GROUP BY
        // returns exactly one row, so count is 0 when the user has no alarms.
        String sql = "select count() " + " from alarm where userId == " + userId;

        Cursor cur = db.rawQuery(sql, null);
        if(cur == null){
            Log.e(TAG, "Failed to exec sql: " + sql);
            closeDatabase(db);
            return count;
        }

        if(cur.getCount() > 0) {
            cur.moveToFirst();
            count = cur.getInt(0);
        } else
            Log.w(TAG, "No data in alarm table");

        cur.close();
        closeDatabase(db);

        return count;
    }

    public synchronized static List<Alarm> selectAlarmDataforUser(Context app, int userId){
        List<Alarm> list = null;

        SQLiteDatabase db = getWritableDatabase(app);
        if (db == null) {
            Log.e(TAG, "Database is not open when getting Alarm.");
            return list;
        }

        String select = "select " + "hour,minute,enabled,repeatDays";
        String fr     = " from alarm";
        String where  = " where userId == " + userId;

        // Sorted by hour, then minute, both ascending. The result stays null, not an empty list,
        // when the user has no alarms.
        String sql = select + fr + where + " order by hour,minute asc";

        Cursor cur = db.rawQuery(sql, null);
        if(cur == null){
            Log.e(TAG, "Failed to exec sql: " + sql);
            closeDatabase(db);
            return list;
        }

        if(cur.getCount() > 0) {
            list = new ArrayList<Alarm>();

            int index = 0;
            cur.moveToFirst();
            do {
                index = 0;
                Alarm alarm = new Alarm();
                alarm.setHour(cur.getInt(index++));
                alarm.setMinute(cur.getInt(index++));
                alarm.setEnabled(cur.getInt(index++));
                alarm.setRepeatdays(cur.getString(index++));
                // userId is not selected, so the argument is copied onto each alarm.
                alarm.setUserId(userId);
                list.add(alarm);
            } while (cur.moveToNext());
        }

        cur.close();
        closeDatabase(db);

        return list;
    }

    public synchronized static Alarm selectAlarmData(Context app, int hour, int minute, int userId){
        Alarm alarm = null;
        SQLiteDatabase db = getWritableDatabase(app);
        if (db == null) {
            Log.e(TAG, "Database is not open when getting Alarm.");
            return alarm;
        }

        String select = "select " + "enabled,repeatDays";
        String fr     = " from "  + "alarm";
        // Matches alarms at this exact hour and minute for the user. If several exist, only the
        // first row returned is read.
        String where  = " where " + "hour == " + hour + " and minute == " + minute + " and userId == " + userId;
        String sql = select + fr + where;

        Cursor cur = db.rawQuery(sql, null);
        if(cur == null){
            Log.e(TAG, "Failed to exec sql: " + sql);
            closeDatabase(db);
            return alarm;
        }

        if(cur.getCount() > 0) {
            int index = 0;
            cur.moveToFirst();
            alarm = new Alarm();
            alarm.setEnabled(cur.getInt(index++));
            alarm.setRepeatdays(cur.getString(index++));
            // Hour, minute and user are not selected, so the arguments are copied onto the alarm.
            alarm.setHour(hour);
            alarm.setMinute(minute);
            alarm.setUserId(userId);
        }

        cur.close();
        closeDatabase(db);

        return alarm;
    }

    public synchronized static boolean UpdateAlarmData(Context app, int hour, int minute, int enable, String repeatdays, Alarm alarm)
    {
        boolean ret = true;

        // The parameters describe the old alarm and the alarm argument is the new one; the user id
        // comes from the new alarm. deleteAlarmData returns true even when nothing matched, in
        // which case the net effect is a plain insert. The two steps are separate statements, so a
        // failed insert leaves the old alarm deleted.
        if(!deleteAlarmData(app, hour, minute, enable, repeatdays, alarm.getUserId())){
            Log.d(TAG, "DB -Alarm update: delete old Alarm data failed!");
            ret = false;
        }

        else if(!insertAlarm(app, alarm)){
            ret = false;
            Log.d(TAG, "DB -Alarm update: insert Alarm data failed !");
        }

        return ret;
    }

    public synchronized static boolean deleteAlarmData(Context app, int hour, int minute, int enable, String repeatdays, int userId){
        boolean ret = true;
        SQLiteDatabase db = getWritableDatabase(app);
        if (db != null) {
            // The numeric fields are inlined, while repeatDays is bound as a parameter.
            String where = "hour == " + hour + " and minute == " + minute + " and enabled == " + enable + " and " + "repeatDays == ? and " + "userId == " + userId;
            // The inner select picks at most one rowid, so when identical alarms exist, only one
            // is deleted per call.
            db.execSQL("DELETE FROM alarm WHERE rowid in ( select rowid from alarm where (" + where + ") LIMIT 1)",
                    new Object[]{String.valueOf(repeatdays)});
            closeDatabase(db);
        } else {
            Log.d(TAG, "DB was not open while delete Alarm data!");
            ret = false;
        }
        return ret;
    }

    /**
     * Does nothing until some database operation has created the helper; after that it delegates
     * to the helper's own dump.
     */
    public synchronized static void dumpDatabase(Context app){
        if(gHelper != null)
            gHelper.dumpDatabase(app);
    }
}
