/*
 * Totals one day's activity rows into a PedometerDataMode. Steps, calories and distance from every
 * row with the given happen_date are summed, then calories and distance are scaled.
 */
package com.yf.gattlib.db.daliy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yf.gattlib.db.daliy.modes.PedometerDataMode;
import com.yf.gattlib.utils.MyLog;

public class DailyDataBaseUtilOneMethod {

	private static final String TAG = DailyDataBaseUtilOneMethod.class.getSimpleName();
	private DataBaseHelper dbHelper;


	public DailyDataBaseUtilOneMethod(Context context) {
		super();
		this.dbHelper = DataBaseHelper.getSingleDbHelper(context);
	}
	
	/**
	 * 根据日期获取当天的累计步数、卡路里、里程
	 * 
	 * @param date
	 *            日期
	 */
	public PedometerDataMode getActivityByDate(String date) {
		// Starts at zeros, so a date with no rows returns zero totals instead of null.
		PedometerDataMode p = new PedometerDataMode(0, 0, 0, date);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.acquireReference();
		String sql = "select * from " + DBConstant.TABLE_ACTIVITY + " where " + DBConstant.HAPPEN_DATE + "=?";
		Cursor cursor = db.rawQuery(sql, new String[] { date });
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				p.stepCount += cursor.getInt(cursor.getColumnIndex(DBConstant.STEP_COUNT));
				p.calories += cursor.getInt(cursor.getColumnIndex(DBConstant.CALORIES));
				p.distance += cursor.getInt(cursor.getColumnIndex(DBConstant.DISTANCE));
				// mid is overwritten on each row, so the result carries the mid of the last row
				// returned.
				p.mid = cursor.getString(cursor.getColumnIndex(DBConstant.MID));
			}
			// Scaling happens once after the loop: rows of 50 and 30 sum to 80 and become 800.
			p.calories *= 10; // 卡路里实际为 cal*10
			p.distance *= 100; // 米实际为 米*100
		}

		cursor.close();
		db.close();
		MyLog.i(" getActivityByDate p.stepcount  = " + p.stepCount + ", p.distance = " + p.distance + ", p.calories = " + p.calories);
		return p;
	}

}
