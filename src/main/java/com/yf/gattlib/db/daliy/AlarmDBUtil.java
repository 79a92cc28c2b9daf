/*
 * Reads and writes alarm rows in the alarm table through the database helper. Each alarm is copied
 * column by column between an AlarmModel and either ContentValues or a Cursor, with values read
 * back as strings and rows keyed by the alarm id. addAlarm, delAlarm, updataAlarm and getAllAlarm
 * each take an extra reference on the database and close it after their single statement.
 */
package com.yf.gattlib.db.daliy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yf.gattlib.db.daliy.modes.AlarmModel;
import com.yf.gattlib.utils.MyLog;

import java.util.ArrayList;

/**
 * 闹钟的数据库操作工具类
 * 
 */
public class AlarmDBUtil {

	/**
	 * Queries and writes go through the shared helper from getSingleDbHelper, and each method
	 * releases its own reference to the database when done.
	 */
	private static final String TAG = "mobile";
	private DataBaseHelper dbHelper;
	private Context context;

	public AlarmDBUtil(Context context) {
		super();
		this.dbHelper = DataBaseHelper.getSingleDbHelper(context);
		this.context = context;
	}

	/**
	 * 添加一条闹钟的数据
	 */
	public boolean addAlarm(AlarmModel alarm) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// acquireReference raises the reference count, so the close below only releases this
		// method's own reference instead of dropping the one the helper holds.
		db.acquireReference();
		ContentValues values = new ContentValues();
		values.put(DBConstant.ALARM_ID, alarm.getALARM_ID());
		values.put(DBConstant.ALARM_TIME, alarm.getALARM_TIME());
		values.put(DBConstant.ALARM_HOUR, alarm.getALARM_HOUR());
		values.put(DBConstant.ALARM_MINTURE, alarm.getALARM_MINTURE());
		values.put(DBConstant.ALARM_WEEK, alarm.getALARM_WEEK());
		values.put(DBConstant.ALARM_IS_RUN, alarm.getALARM_IS_RUN());

		// insert returns the new rowid, or -1 on error, which is why success is tested as greater
		// than -1.
		long row = db.insert(DBConstant.TABLE_ALARM, null, values);
		db.close();
		return row > -1 ? true : false;
	}

	/**
	 * 删除一条闹钟数据
	 */
	public boolean delAlarm(String alarmID) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.acquireReference();
		// Removes every row whose alarm id equals the argument; an id with no row deletes nothing.
		int row = db.delete(DBConstant.TABLE_ALARM, DBConstant.ALARM_ID + " = ? ", new String[] { alarmID });
		db.close();
		return row > -1 ? true : false;
	}

	/**
	 * 修改一条闹钟数据
	 */
	public boolean updataAlarm(AlarmModel alarm) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.acquireReference();
		ContentValues values = new ContentValues();
		// The alarm id is not written, so it stays the key and the row picked by the where clause
		// keeps its id.
		values.put(DBConstant.ALARM_TIME, alarm.getALARM_TIME());
		values.put(DBConstant.ALARM_HOUR, alarm.getALARM_HOUR());
		values.put(DBConstant.ALARM_MINTURE, alarm.getALARM_MINTURE());
		values.put(DBConstant.ALARM_WEEK, alarm.getALARM_WEEK());
		values.put(DBConstant.ALARM_IS_RUN, alarm.getALARM_IS_RUN());

		long row = db.update(DBConstant.TABLE_ALARM, values, DBConstant.ALARM_ID + " = ? ", new String[] { alarm.getALARM_ID() });
		db.close();
		// update returns the count of changed rows, so an id with no matching row gives 0 and the
		// method returns false.
		return row > 0 ? true : false;
	}

	/**
	 * 获得所有的闹钟数据
	 */
	public ArrayList<AlarmModel> getAllAlarm() {
		ArrayList<AlarmModel> totalAlarms = new ArrayList<AlarmModel>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.acquireReference();
		String sql = "select * from " + DBConstant.TABLE_ALARM + " ORDER BY " + DBConstant.ALARM_ID;
		Cursor cursor = db.rawQuery(sql, null);
		// An empty table skips the loop and returns an empty list, not null.
		if (null != cursor && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				AlarmModel alarm = new AlarmModel();
				alarm.setALARM_ID(cursor.getString(cursor.getColumnIndex(DBConstant.ALARM_ID)));
				alarm.setALARM_TIME(cursor.getString(cursor.getColumnIndex(DBConstant.ALARM_TIME)));
				alarm.setALARM_HOUR(cursor.getString(cursor.getColumnIndex(DBConstant.ALARM_HOUR)));
				alarm.setALARM_MINTURE(cursor.getString(cursor.getColumnIndex(DBConstant.ALARM_MINTURE)));
				alarm.setALARM_WEEK(cursor.getString(cursor.getColumnIndex(DBConstant.ALARM_WEEK)));
				alarm.setALARM_IS_RUN(cursor.getString(cursor.getColumnIndex(DBConstant.ALARM_IS_RUN)));
				totalAlarms.add(alarm);
			}
		}
		MyLog.i(TAG, "获得的数量 = " + totalAlarms.size());
		cursor.close();
		db.close();
		return totalAlarms;
	}

	/**
	 * 判断当前时间和星期在数据库中是否已经被设置需要闹钟提醒
	 * 
	 * @param alarmTime
	 * @param weekTime
	 * @return 返回 true 则说明了在数据中已经被设定了闹钟事件
	 */
	public boolean isRunAlarm(String alarmTime, String weekTime) {
		boolean isRun;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("select * from ");
		builder.append(DBConstant.TABLE_ALARM + " where ");
		builder.append(DBConstant.ALARM_TIME + " = ?");
		builder.append(" and ");
		// The week column is matched with LIKE '%weekTime%', so any stored week text containing
		// weekTime anywhere matches. The time must match exactly, and the alarm must be on (is_run
		// = '1').
		builder.append(DBConstant.ALARM_WEEK + " like ?");
		builder.append(" and ");
		builder.append(DBConstant.ALARM_IS_RUN + " = '1'");
		String sql = builder.toString();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(alarmTime), "%" + weekTime + "%" });
		// 查询到了数据
		if (null != cursor && cursor.getCount() > 0) {
			isRun = true;
		} else {
			isRun = false;
		}
		MyLog.i(TAG, "time = " + alarmTime + ", week = " + weekTime + ", 数量 = " + cursor.getCount());
		cursor.close();
		return isRun;
	}
}
