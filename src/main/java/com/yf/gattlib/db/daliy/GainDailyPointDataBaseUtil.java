/*
 * Records daily points in table_gain_daily_point and reads them back, either row by row or summed
 * per day. The first insert overload always starts a row as unsent (is_submit 0); the second takes
 * the flag from its caller. getNoSubmitSumData collapses unsent rows into one model per
 * happen_date, and updateSubmitData flips unsent rows to 1 by id. Methods that take a
 * SQLiteDatabase work on the caller's database and never close it, so a caller can group several
 * of them. The other methods fetch the shared database and pair acquireReference with close.
 */
package com.yf.gattlib.db.daliy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.yf.gattlib.db.daliy.modes.GainDailyPointModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分明细数据库操作类
 */

public class GainDailyPointDataBaseUtil {
    private static final String TAG = GainDailyPointDataBaseUtil.class.getSimpleName();
    private DataBaseHelper dbHelper;
    /**
     * Kept to build a DailyTargetDataBaseUtil when the second insert overload looks up a day's
     * target.
     */
    private Context context;

    public GainDailyPointDataBaseUtil(Context context) {
        dbHelper = DataBaseHelper.getSingleDbHelper(context);
        this.context = context;
    }


    /**
     * Stores the model's gain and target points, date and mid as a new unsent row. step_count is
     * not set here, so that column stays NULL. Returns true when insert gives a row id, because
     * insert reports failure as -1.
     */
    public boolean addGainDailyPoint(GainDailyPointModel gainDailyPointModel) {
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.acquireReference();
        ContentValues values = new ContentValues();
        values.put("gain_point", gainDailyPointModel.getGainPoint());
        values.put("target_point", gainDailyPointModel.getTargetPoint());
        values.put("happen_date", gainDailyPointModel.getHappenDate());
        values.put("is_submit", 0);
        values.put("mid", gainDailyPointModel.getMid());
        long analyzerId = sqLiteDatabase.insert("table_gain_daily_point", null, values);
        if (analyzerId > -1) {
            result = true;
        }
        sqLiteDatabase.close();
        return result;
    }

    /**
     * Unlike the other overload, the target is looked up for the date through
     * DailyTargetDataBaseUtil on the same database, and step_count and the caller's submit flag
     * are stored. sqLiteDatabase is left open.
     */
    public boolean addGainDailyPoint(SQLiteDatabase sqLiteDatabase, int point, String date, String mid, int totalStep, int isSubmit) {
        boolean result = false;
        DailyTargetDataBaseUtil targetDataBaseUtil = new DailyTargetDataBaseUtil(context);
        ContentValues values = new ContentValues();
        values.put("gain_point", point);
        values.put("target_point", targetDataBaseUtil.getTargetPoint(date, sqLiteDatabase));
        values.put("happen_date", date);
        values.put("step_count", totalStep);
        values.put("is_submit", isSubmit);
        values.put("mid", mid);
        long analyzerId = sqLiteDatabase.insert("table_gain_daily_point", null, values);
        if (analyzerId > -1) {
            result = true;

        }
        return result;
    }

    /**
     * Removes every row with that exact happen_date text and returns true only when at least one
     * row was removed. The caller's database stays open.
     */
    public boolean deleteByDay(SQLiteDatabase sqLiteDatabase, String date) {
        boolean result = false;
        String where = "happen_date=?";
        String[] whereValue = {date};
        int count = sqLiteDatabase.delete("table_gain_daily_point", where,
                whereValue);
        if (count > 0) {
            result = true;
        }
        return result;
    }


    /**
     * Empties the table. An already empty table returns false, because delete reports zero rows.
     */
    public boolean removeAll() {
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.acquireReference();
        int number = sqLiteDatabase.delete("table_gain_daily_point", null,
                null);
        if (number > 0) {
            result = true;
        }
        sqLiteDatabase.close();
        return result;
    }

    /**
     * Includes row ids, so a caller can mark exactly these rows.
     */
    public List<GainDailyPointModel> getNoSubmitData() {
        List<GainDailyPointModel> noSubmitData = new ArrayList<GainDailyPointModel>();
        // Unlike the summing readers, this returns one model per stored row with its id, submit
        // flag and mid, but without step_count.
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        readableDatabase.acquireReference();
        String sql = "select * from table_gain_daily_point where is_submit=0";
        Cursor cursor = readableDatabase.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                GainDailyPointModel gainDailyPointModel = new GainDailyPointModel();
                gainDailyPointModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                gainDailyPointModel.setGainPoint(cursor.getInt(cursor.getColumnIndex("gain_point")));
                gainDailyPointModel.setTargetPoint(cursor.getInt(cursor.getColumnIndex("target_point")));
                gainDailyPointModel.setHappenDate(cursor.getString(cursor.getColumnIndex("happen_date")));
                gainDailyPointModel.setIsSubmit(cursor.getInt(cursor.getColumnIndex("is_submit")));
                gainDailyPointModel.setMid(cursor.getString(cursor.getColumnIndex("mid")));
                noSubmitData.add(gainDailyPointModel);
            }

        }
        Log.e(TAG, "GainDailyPoint count=" + cursor.getCount());
        cursor.close();
        readableDatabase.close();
        return noSubmitData;
    }

    /**
     * Groups unsent rows by happen_date: gain points are summed, while target and step count take
     * the day's largest value. Example: unsent rows for one date with gains 5 and 3, targets 10
     * and 12, and steps 2000 and 3500 become one model with gain 8, target 12 and steps 3500. Ids
     * are not read, so these models cannot mark their own rows.
     */
    public List<GainDailyPointModel> getNoSubmitSumData() {
        List<GainDailyPointModel> noSubmitData = new ArrayList<GainDailyPointModel>();
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        readableDatabase.acquireReference();
        String sql = "select g.happen_date as happen_date," +
                "max(g.target_point) as target_point," +
                "sum(g.gain_point) as gain_point," +
                "max(g.step_count) as step_count " +
                "from table_gain_daily_point g where is_submit=0" +
                " group by g.happen_date";
        Cursor cursor = readableDatabase.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                GainDailyPointModel gainDailyPointModel = new GainDailyPointModel();
                gainDailyPointModel.setGainPoint(cursor.getInt(cursor.getColumnIndex("gain_point")));
                gainDailyPointModel.setTargetPoint(cursor.getInt(cursor.getColumnIndex("target_point")));
                gainDailyPointModel.setHappenDate(cursor.getString(cursor.getColumnIndex("happen_date")));
                gainDailyPointModel.setStepCount(cursor.getInt(cursor.getColumnIndex("step_count")));
                // Rows of one day may carry different mid values, so the grouped model takes none
                // of them.
                gainDailyPointModel.setMid("");
                noSubmitData.add(gainDailyPointModel);
            }

        }
        Log.e(TAG, "GainDailyPoint count=" + cursor.getCount());
        cursor.close();
        readableDatabase.close();
        return noSubmitData;
    }

    /**
     * Same grouping as the overload above, but run on the caller's database without closing it. It
     * can therefore run in the same sequence as updateSubmitData.
     */
    public List<GainDailyPointModel> getNoSubmitSumData(SQLiteDatabase sqLiteDatabase) {
        List<GainDailyPointModel> noSubmitData = new ArrayList<GainDailyPointModel>();
        String sql = "select g.happen_date as happen_date," +
                "max(g.target_point) as target_point," +
                "sum(g.gain_point) as gain_point," +
                "max(g.step_count) as step_count " +
                "from table_gain_daily_point g where is_submit=0" +
                " group by g.happen_date";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                GainDailyPointModel gainDailyPointModel = new GainDailyPointModel();
                gainDailyPointModel.setGainPoint(cursor.getInt(cursor.getColumnIndex("gain_point")));
                gainDailyPointModel.setTargetPoint(cursor.getInt(cursor.getColumnIndex("target_point")));
                gainDailyPointModel.setHappenDate(cursor.getString(cursor.getColumnIndex("happen_date")));
                gainDailyPointModel.setStepCount(cursor.getInt(cursor.getColumnIndex("step_count")));
                gainDailyPointModel.setMid("");
                noSubmitData.add(gainDailyPointModel);
            }

        }
        Log.e(TAG, "GainDailyPoint count=" + cursor.getCount());
        cursor.close();
        return noSubmitData;
    }

    /**
     * Marks as sent every row still at is_submit 0 when this runs, one update per id on the
     * caller's database. Rows added between a caller's earlier read and this call are included.
     * With no unsent rows, nothing changes.
     */
    public void updateSubmitData(SQLiteDatabase sqLiteDatabase) {
        List<GainDailyPointModel> noSubmitData = getNoSubmitData(sqLiteDatabase);
        for (GainDailyPointModel g : noSubmitData) {
            ContentValues values = new ContentValues();
            values.put("is_submit", 1);
            sqLiteDatabase.update("table_gain_daily_point", values,
                    "id=" + g.getId(), null);
        }
    }

    /**
     * Ids of unsubmitted rows, read on the caller's database, which is left open.
     */
    private List<GainDailyPointModel> getNoSubmitData(SQLiteDatabase sqLiteDatabase) {
        List<GainDailyPointModel> noSubmitData = new ArrayList<GainDailyPointModel>();
        Cursor cursor = sqLiteDatabase.rawQuery("select id from table_gain_daily_point where is_submit=0", null);
        while (cursor.moveToNext()) {
            GainDailyPointModel gainDailyPointModel = new GainDailyPointModel();
            gainDailyPointModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
            noSubmitData.add(gainDailyPointModel);
        }
        cursor.close();
        return noSubmitData;
    }

    /**
     * Largest single stored gain_point across all rows and dates, not the largest daily sum. Rows
     * of 5 and 3 on one day and 6 on another give 6. The aggregate yields one row, so the loop
     * keeps that value.
     */
    public int getMaxPoint() {
        int result = 0;
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        readableDatabase.acquireReference();
        String sql = "select max(g.gain_point) as gainPoint from table_gain_daily_point g";
        Cursor cursor = readableDatabase.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex("gainPoint"));
            }
        }
        cursor.close();
        readableDatabase.close();
        return result;
    }

    /**
     * Largest target_point stored in any row, whether submitted or not.
     */
    public int getMaxTarget() {
        int result = 0;
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        readableDatabase.acquireReference();
        String sql = "select max(g.target_point) as targetPoint from table_gain_daily_point g";
        Cursor cursor = readableDatabase.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex("targetPoint"));
            }
        }
        cursor.close();
        readableDatabase.close();
        return result;

    }

    /**
     * Sums gain_point over all rows for the date, sent or not. The aggregate yields one row, so
     * the loop adds once; rows of 5 and 3 for the date give 8.
     */
    public int getCurDatePoint(String beginDate) {
        int gain_point = 0;
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        readableDatabase.acquireReference();
        String sql = "select sum(gain_point) as allCurPoint from table_gain_daily_point" +
                " where happen_date = ? ";
        Cursor cursor = readableDatabase.rawQuery(sql, new String[]{beginDate});
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                gain_point += cursor.getInt(cursor.getColumnIndex("allCurPoint"));
            }
        }
        cursor.close();
        readableDatabase.close();
        return gain_point;
    }
}
