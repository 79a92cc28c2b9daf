/*
 * Creates and opens the app's SQLite file "active.db" through SQLiteOpenHelper and builds twelve
 * tables from DBConstant names when the file is first created. onOpen turns on foreign-key
 * enforcement for writable connections. That is what makes the "on delete cascade" clauses remove
 * a profile's goal, active, passive, sleep, best and alarm rows, and an active row's laps. Raising
 * the version drops and rebuilds every table, discarding stored data. dumpDatabase copies the raw
 * database file to a folder on external storage.
 */
package com.quadador.magellanactive.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "DataBase";

    private static final String DATABASE_NAME = "active.db";
    /**
     * When this number rises above the version stored in an existing file, SQLiteOpenHelper calls
     * onUpgrade, which here wipes all tables.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Folder created directly under the external storage root to hold copies made by dumpDatabase.
     */
    private static final String DUMPDB_DIR = "magellan_active";

    /**
     * The file is not opened here; SQLiteOpenHelper opens it, and runs onCreate or onUpgrade, on
     * the first getReadableDatabase or getWritableDatabase call.
     */
    public DBOpenHelper(Context context, SQLiteDatabase.CursorFactory factory){
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    /**
     * SQLite keeps foreign-key enforcement off per connection by default, so it is switched on at
     * every open; read-only connections cannot delete rows, so cascades do not arise there.
     */
    @Override
    public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
        if(!db.isReadOnly()){
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Runs once, when the database file does not yet exist, and again from onUpgrade after every
     * table has been dropped.
     */
    @Override
    public void onCreate(SQLiteDatabase db){

        // Profile is the parent table; birthday and setTime are stored as integers, and userId
        // here is text with a unique constraint.
        String create_profile = "create table if not exists "
                + DBConstant.PROFILE_TABLE + "("
                + DBConstant.colPrfId + " integer primary key autoincrement,"
                + DBConstant.colPrfUserId + " text unique,"
                + DBConstant.colPrfUserName + " text,"
                + DBConstant.colPrfEmail + " text,"
                + DBConstant.colPrfGender + " integer,"
                + DBConstant.colPrfBirthday + " integer,"
                + DBConstant.colPrfHeight + " integer,"
                + DBConstant.colPrfHeightUnit + " integer,"
                + DBConstant.colPrfWeight + " float,"
                + DBConstant.colPrfWeightUnit + " integer,"
                + DBConstant.colPrfSetTime + " integer"
                +")";
        db.execSQL(create_profile);

        // The unique pair rejects a second goal for the same user with the same setTime; userId
        // must match an existing profile id.
        String create_goal = "create table if not exists "
                + DBConstant.GOAL_TABLE + "("
                + DBConstant.colGolId + " integer primary key autoincrement,"
                + DBConstant.colGolStepGoal + " integer,"
                + DBConstant.colGolDistanceGoal + " float,"
                + DBConstant.colGolDistanceUnit + " integer,"
                + DBConstant.colGolCalorieGoal + " integer,"
                + DBConstant.colGolSleepGoal + " float,"
                + DBConstant.colGolSetTime + " integer,"
                + DBConstant.colGolUserId + " integer not null, "
                + "unique (" + DBConstant.colGolSetTime+ ", "+ DBConstant.colGolUserId+ "), "
                + "foreign key (" + DBConstant.colGolUserId+ ") references "
                + DBConstant.PROFILE_TABLE+ " (" + DBConstant.colPrfId+ ")"
                + " on delete cascade"
                +")";
        db.execSQL(create_goal);

        // startTime is an integer column, and the (startTime, userId) pair is unique, so inserting
        // the same session twice for one user fails.
        String create_active = "create table if not exists "
                + DBConstant.ACTIVE_TABLE+ "("
                + DBConstant.colAtvId+ " integer primary key autoincrement,"
                + DBConstant.colAtvStartTime+ " integer,"
                + DBConstant.colAtvElapsedTime+ " integer,"
                + DBConstant.colAtvRecordedTime+ " integer,"
                + DBConstant.colAtvTotalSteps + " integer,"
                + DBConstant.colAtvTotalCalories+ " integer,"
                + DBConstant.colAtvTotalDistance + " float,"
                + DBConstant.colAtvUserId + " integer not null, "
                + "unique (" + DBConstant.colAtvStartTime+ ", "
                + DBConstant.colAtvUserId + "), "
                + "foreign key (" + DBConstant.colAtvUserId+ ") references "
                + DBConstant.PROFILE_TABLE+ " (" + DBConstant.colPrfId+ ")"
                + " on delete cascade"
                +")";
        db.execSQL(create_active);

        // Laps reference active.id, so deleting an activity deletes its laps while enforcement is
        // on, and deleting a profile cascades through active down to lap.
        String create_lap = "create table if not exists "
                + DBConstant.LAP_TABLE+ "("
                + DBConstant.colLapId+ " integer primary key autoincrement,"
                + DBConstant.colLapStartTime+ " integer,"
                + DBConstant.colLapElapsedTime+ " integer,"
                + DBConstant.colLapRecordedTime+ " integer,"
                + DBConstant.colLapSteps+ " integer,"
                + DBConstant.colLapCalories+ " integer,"
                + DBConstant.colLapDistance+ " float,"
                + DBConstant.colLapActiveId+ " integer not null, "
                + "unique (" + DBConstant.colLapStartTime+ ", "
                + DBConstant.colLapActiveId+ "), "
                + "foreign key (" + DBConstant.colLapActiveId+ ") references "
                + DBConstant.ACTIVE_TABLE+ " (" + DBConstant.colAtvId+ ") "
                + " on delete cascade"
                +")";
        db.execSQL(create_lap);

        // One passive row per (time, userId); a repeated insert for the same time and user
        // violates the unique pair.
        String create_passive = "create table if not exists "
                + DBConstant.PASSIVE_TABLE+ "("
                + DBConstant.colPsvId+ " integer primary key autoincrement,"
                + DBConstant.colPsvTime+ " integer,"
                + DBConstant.colPsvSteps+ " integer,"
                + DBConstant.colPsvCalories+ " integer,"
                + DBConstant.colPsvDistance+ " float,"
                + DBConstant.colPsvUserId+ " integer not null, "
                + "unique (" + DBConstant.colPsvTime+ ", "
                + DBConstant.colPsvUserId+ "), "
                + "foreign key (" + DBConstant.colPsvUserId+ ") references "
                + DBConstant.PROFILE_TABLE+ " (" + DBConstant.colPrfId+ ") "
                + "on delete cascade"
                +")";
        db.execSQL(create_passive);

        // The data column is a blob; each user can have one sleep record per start time.
        String create_sleep = "create table if not exists "
                + DBConstant.SLEEP_TABLE+ "("
                + DBConstant.colSlpId+ " integer primary key autoincrement,"
                + DBConstant.colSlpStartTime+ " integer,"
                + DBConstant.colSlpEndTime+ " integer,"
                + DBConstant.colSlpTotalTime+ " integer,"
                + DBConstant.colSlpSleepPeriod+ " integer,"
                + DBConstant.colSlpAwakePeriod+ " integer,"
                + DBConstant.colSlpLatency+ " integer,"
                + DBConstant.colSlpData+ " blob,"
                + DBConstant.colSlpUserId+ " integer not null, "
                + "unique (" + DBConstant.colSlpStartTime + ", "
                + DBConstant.colSlpUserId + "), "
                + "foreign key (" + DBConstant.colSlpUserId+ ") references "
                + DBConstant.PROFILE_TABLE+ " (" + DBConstant.colPrfId+ ") "
                + "on delete cascade"
                +")";
        db.execSQL(create_sleep);

        // userId is both unique and not null, so a second insert for the same profile fails unless
        // it replaces the existing row.
        String create_best = "create table if not exists "
                + DBConstant.BEST_TABLE+ "("
                + DBConstant.colBstId+ " integer primary key autoincrement,"
                + DBConstant.colBstPassiveTime+ " integer,"
                + DBConstant.colBstSteps+ " integer,"
                + DBConstant.colBstCalories+ " integer,"
                + DBConstant.colBstDistance+ " float,"
                + DBConstant.colBstSleepTime+ " integer,"
                + DBConstant.colBstSleepPeriod+ " integer,"
                + DBConstant.colBstSetTime+ " integer,"
                + DBConstant.colBstUserId+ " integer unique not null, "
                + "foreign key (" + DBConstant.colBstUserId+ ") references "
                + DBConstant.PROFILE_TABLE+ " (" + DBConstant.colPrfId+ ") "
                + "on delete cascade"
                +")";
        db.execSQL(create_best);

        // An alarm row has no unique pair, so duplicate alarms for one user are accepted.
        String create_alarm = "create table if not exists "
                + DBConstant.ALARM_TABLE + "("
                + DBConstant.colAlmId + " integer primary key autoincrement,"
                + DBConstant.colAlmEnabled + " integer,"
                + DBConstant.colAlmHour + " integer,"
                + DBConstant.colAlmMinute + " integer,"
                + DBConstant.colAlmRepeatDays + " text,"
                + DBConstant.colAlmUserId + " integer not null, "
                + "foreign key (" + DBConstant.colAlmUserId + ") references "
                + DBConstant.PROFILE_TABLE + " (" + DBConstant.colPrfId + ")"
                + " on delete cascade"
                + ")";
        db.execSQL(create_alarm);

        // Column names are written literally here rather than taken from DBConstant; date and
        // userid are text, and there is no foreign key, so these rows survive deletion of a
        // profile.
        String create_yfpassive = "create table if not exists "
                + DBConstant.YFPASSIVE_TABLE + "(id integer primary key autoincrement,"
                + "date varchar(19),steps integer,calories integer,distance float,"
                + "userid varchar(19)"
                + ")";
        db.execSQL(create_yfpassive);
        // The index covers date alone, not userid, so only one row per date is accepted across all
        // users.
        db.execSQL("create unique index unique_yfpassive_date on "
                + DBConstant.YFPASSIVE_TABLE +"(date)");

        String create_yfssleep = "create table if not exists "
                + DBConstant.YFSLEEP_TABLE + "(id integer primary key autoincrement,"
                + "date varchar(19),totaltime integer,sleeptime integer,"
                + "sleep_latency integer,sleep_data varbinary(64),"
                + "userid varchar(19)"
                + ")";
        db.execSQL(create_yfssleep);
        db.execSQL("create unique index unique_yfsleep_date on "
                + DBConstant.YFSLEEP_TABLE +"(date)");

        // Same layout and rules as the yfpassive table, including text date and userid and no link
        // to profile.
        String create_gloypassive = "create table if not exists "
                + DBConstant.GLORYPASSIVE_TABLE + "(id integer primary key autoincrement,"
                + "date varchar(19),steps integer,calories integer,distance float,"
                + "userid varchar(19)"
                + ")";
        db.execSQL(create_gloypassive);
        db.execSQL("create unique index unique_glorypassive_date on "
                + DBConstant.GLORYPASSIVE_TABLE +"(date)");

        // Start and end times are stored as text, and the unique index covers starttime alone,
        // again regardless of userid.
        String create_glorysleep = "create table if not exists "
                + DBConstant.GLORYSLEEP_TABLE + "(id integer primary key autoincrement,"
                + "starttime varchar(19),endtime varchar(19),totaltime integer,"
                + "sleep_period integer,awake_period integer,sleep_latency integer,"
                + "userid varchar(19)"
                + ")";
        db.execSQL(create_glorysleep);
        db.execSQL("create unique index unique_glorysleep_starttime on "
                + DBConstant.GLORYSLEEP_TABLE + "(starttime)");

    }

    /**
     * No migration is attempted; oldVersion and newVersion are only logged, and every table is
     * dropped before the schema is rebuilt empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade called: " + oldVersion + "to" + newVersion);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.PROFILE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.GOAL_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.ACTIVE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.LAP_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.PASSIVE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.SLEEP_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.BEST_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.ALARM_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.YFPASSIVE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.YFSLEEP_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.GLORYPASSIVE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.GLORYSLEEP_TABLE);
        // Dropping a table also drops its indexes, so the unique indexes, which lack "if not
        // exists", can be created again here.
        onCreate(db);
    }

    /**
     * Copies the database file byte for byte to external storage under magellan_active/active.db,
     * overwriting any earlier copy. The context supplies the package name used to find the source
     * file. Any exception, such as a missing file or a denied permission, is caught and printed,
     * so the caller gets no sign of failure.
     */
    public void dumpDatabase(Context context){
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            // If the storage root is not writable, nothing is copied and only a warning is logged.
            if (sd.canWrite()) {
                File dumpPath = new File(sd, DUMPDB_DIR);
                if (!dumpPath.exists()) {
                    // Only this one folder level is created; if creation fails, opening the output
                    // stream below throws, and the outer catch reports it.
                    dumpPath.mkdir();
                }

                // Resolved against getDataDirectory(), this gives
                // /data/data/<package>/databases/active.db, since getDatabaseName returns the name
                // passed to the superclass.
                String curDBPath = "/data/" + context.getPackageName() +
                        "/databases/" + getDatabaseName();
                String backupDBPath = "/" + DUMPDB_DIR + "/" + getDatabaseName();

                File currentDB = new File(data, curDBPath);
                File backupDB = new File(sd, backupDBPath);

                // The nested try/finally blocks close the output channel first and the input
                // channel last, even when the transfer throws.
                FileChannel src = new FileInputStream(currentDB).getChannel();
                try {
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    try {
                        // Copies from position 0 up to the source's current size in bytes.
                        dst.transferFrom(src, 0, src.size());
                    } finally {
                        dst.close();
                    }
                } finally {
                    src.close();
                }
                Log.d(TAG, "Dump database successfully");
            }else{
                Log.w(TAG, "sd can't write: " + sd.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
