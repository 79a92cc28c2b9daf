/*
 * Manages daily step targets in the daily target table, plus a sleep target read from the same
 * table. Inserts and updates set is_submit to 0; getNoSubmitData reads rows still at 0, and
 * updateSubmitData sets the given rows to 1, both on a database the caller supplies. Target
 * lookups return the latest value dated on or before a given date, with a default when none is
 * positive. Methods without a database argument take and release their own reference, directly or
 * through the methods they call.
 */
package com.yf.gattlib.db.daliy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.yf.gattlib.db.daliy.modes.DailyTargetModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DailyTargetDataBaseUtil {

	private static final String TAG = DailyTargetDataBaseUtil.class.getSimpleName();
	private DataBaseHelper dbHelper;
	/**
	 * 默认的睡眠目标值，主要用在当读取数据库缺省的时候使用
	 */
	private final static int DEFAULT_TARGET_SLEEP = 7 * 60 + 30;

	public DailyTargetDataBaseUtil(Context context) {
		super();
		this.dbHelper = DataBaseHelper.getSingleDbHelper(context);
	}

	/**
	 * 插入每日目标值
	 * 
	 * @param dailyTargetModel
	 *            model实体类
	 * @return 成功返回true，失败false
	 */
	public boolean insertTarget(DailyTargetModel dailyTargetModel) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.acquireReference();
		ContentValues values = new ContentValues();
		values.put(DBConstant.POINT_COUNT, dailyTargetModel.getPointCount());
		values.put(DBConstant.HAPPEN_DATE, dailyTargetModel.getHappenDate());
		// Every inserted row starts with is_submit 0, so getNoSubmitData returns it on the next
		// pass.
		values.put(DBConstant.IS_SUBMIT, 0);
		long row = db.insert(DBConstant.TABLE_DAILY_TARGET, null, values);
		db.close();
		return row > -1 ? true : false;
	}

	/** 删除所有记录 */
	public boolean removeAll() {
		boolean bResult = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.acquireReference();
		int rows = db.delete(DBConstant.TABLE_DAILY_TARGET, null, null);
		// delete returns the number of removed rows, so an already empty table yields false even
		// though nothing failed.
		bResult = (rows > 0);
		db.close();
		return bResult;
	}

	/**
	 * 更新为最新的值
	 * 
	 * @param dailyTargetModel
	 *            model实体类
	 * @return 成功返回true，失败false
	 */
	public boolean updateTarget(DailyTargetModel dailyTargetModel) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.acquireReference();
		ContentValues values = new ContentValues();
		values.put(DBConstant.POINT_COUNT, dailyTargetModel.getPointCount());
		values.put(DBConstant.HAPPEN_DATE, dailyTargetModel.getHappenDate());
		values.put(DBConstant.IS_SUBMIT, 0);
		// With no where clause, every row in the table receives this point count and date, so
		// after addTarget all rows carry the latest target.
		int row = db.update(DBConstant.TABLE_DAILY_TARGET, values, null, null);
		db.close();
		return row > 0 ? true : false;

	}

	/**
	 * 添加一条Target数据，判断有无数据，有数据则直接更新数据，没有数据则新增一条数据
	 * 
	 * @param dailyTargetModel
	 * @return
	 */
	public boolean addTarget(DailyTargetModel dailyTargetModel) {
		// Chooses on whether the table has any row at all, not on the model's date.
		if (isExistData()) {
			return updateTarget(dailyTargetModel);
		} else {
			return insertTarget(dailyTargetModel);
		}

	}

	/**
	 * 判断数据库中是否存在数据
	 * 
	 * @return 存在返回true，不存在false
	 */
	public boolean isExistData() {
		boolean isExist = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.acquireReference();
		String sql = "select * from " + DBConstant.TABLE_DAILY_TARGET;
		Cursor cursor = db.rawQuery(sql, null);
		if (null != cursor && cursor.getCount() > 0) {
			isExist = true;
		}
		cursor.close();
		db.close();
		return isExist;
	}

	/***
	 * 获取未上传到服务器的每日目标步数
	 * 
	 * @param db
	 * @return
	 */
	public List<DailyTargetModel> getNoSubmitData(SQLiteDatabase db) {
		// Uses the caller's open database and leaves it open, closing only its cursor; the caller
		// owns the database's lifetime.
		List<DailyTargetModel> list = new ArrayList<DailyTargetModel>();

		String sql = "select * from " + DBConstant.TABLE_DAILY_TARGET + " where is_submit=0";
		Cursor cursor = db.rawQuery(sql, null);
		if (null != cursor && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				DailyTargetModel dailyTargetModel = new DailyTargetModel();
				dailyTargetModel.setId(cursor.getInt(cursor.getColumnIndex(DBConstant.ID)));
				dailyTargetModel.setPointCount(cursor.getInt(cursor.getColumnIndex(DBConstant.POINT_COUNT)));
				dailyTargetModel.setHappenDate(cursor.getString(cursor.getColumnIndex(DBConstant.HAPPEN_DATE)));
				dailyTargetModel.setIsSubmit(cursor.getInt(cursor.getColumnIndex(DBConstant.IS_SUBMIT)));
				list.add(dailyTargetModel);
			}
		}

		Log.e(TAG, "DailyTarget count=" + cursor.getCount());
		cursor.close();
		return list;

	}

	/***
	 * 上传服务器成功（数据上传到服务器）后将标志位更新为1 ，表示上传成功
	 * 
	 * @param db
	 * @param list
	 */
	public void updateSubmitData(SQLiteDatabase db, List<DailyTargetModel> list) {
		DailyTargetModel iets;
		ContentValues values;
		Iterator<DailyTargetModel> it = list.iterator();
		while (it.hasNext()) {
			iets = it.next();
			values = new ContentValues();
			values.put(DBConstant.IS_SUBMIT, 1);
			// Each model is matched by the id filled in by getNoSubmitData; an empty list issues
			// no update, and the int id is concatenated straight into the where clause.
			db.update(DBConstant.TABLE_DAILY_TARGET, values, "id=" + iets.getId(), null);
		}
	}

	/**
	 * 通过日期查询目标值，如果没有找到，按照距离在这天之前最近的一天返回
	 * 
	 * @param date
	 *            需要查询的日期
	 * @return 目标值. 默认1000, 如果查找的数据目标值为0，则默认返回1000
	 */
	public int getTargetPoint(String date) {
		int targetPoint = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.acquireReference();

		// With targets stored for days D1 < D2 and a query date between them, the single row
		// returned is D1's; a query date before D1 finds nothing and falls through to the default.
		String sql = "select " + DBConstant.POINT_COUNT + "," + "datetime(" + DBConstant.HAPPEN_DATE
				+ ") as happen_date from table_daily_target where datetime(" + DBConstant.HAPPEN_DATE + ") <= datetime(?) order by "
				+ DBConstant.HAPPEN_DATE + " desc limit 1 offset 0"; // 查询不晚于查询日期的最近一天
		Cursor cursor = db.rawQuery(sql, new String[] { date });

		if (cursor != null && cursor.getCount() > 0) {
			// Because of limit 1, this loop runs at most once.
			while (cursor.moveToNext()) {
				targetPoint = cursor.getInt(cursor.getColumnIndex(DBConstant.POINT_COUNT));
			}
		}

		// Covers both no matching row and a stored value of zero or less, so callers never see a
		// non-positive target.
		if (0 >= targetPoint) // 数据不可能是0，默认为1000
			targetPoint = 1000;

		cursor.close();
		db.close();
		return targetPoint;
	}

	/**
	 * 通过日期查询目标值，如果没有找到，按照距离在这天之前最近的一天返回
	 * （与上一个函数差异，只是为该函数传入了一个 已经打开了的数据库对象，以减少操作）
	 * 
	 * @param date
	 *            需要查询的日期
	 * @return 目标值. 默认1000, 如果查找的数据目标值为0，则默认返回1000
	 */
	public int getTargetPoint(String date, SQLiteDatabase db) {
		int targetPoint = 0;

		// 查询不晚于查询日期的最近一天
		String sql = "select " + DBConstant.POINT_COUNT + "," + "datetime(" + DBConstant.HAPPEN_DATE
				+ ") as happen_date from table_daily_target where datetime(" + DBConstant.HAPPEN_DATE + ") <= datetime(?) order by "
				+ DBConstant.HAPPEN_DATE + " desc limit 1 offset 0";
		// Same lookup as the one-argument version, but on the caller's open database, which is
		// left open.
		Cursor cursor = db.rawQuery(sql, new String[] { date });

		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				targetPoint = cursor.getInt(cursor.getColumnIndex(DBConstant.POINT_COUNT));
			}
		}

		if (0 >= targetPoint) // 数据不可能是0，默认为1000
			targetPoint = 1000;

		cursor.close();
		return targetPoint;
	}

	/**
	 * 更新或插入某天的目标步数
	 * 
	 * @param dailyTargetModel
	 *            目标值
	 * @param happenDate
	 *            日期
	 * @return
	 */
	public boolean insertOneDayTargetPoint(DailyTargetModel dailyTargetModel, String happenDate) {
		boolean isSuccess = true;
		// Existence is tested on the exact happen_date text, so a date written in another format
		// counts as absent and leads to an insert.
		if (!this.isExitOneDay(happenDate)) {
			isSuccess = this.insertTarget(dailyTargetModel);
		} else {
			isSuccess = this.updataOneDayTargetPoint(dailyTargetModel, happenDate);
		}
		return isSuccess;
	}

	/**
	 * 判断该日期，是否存在数据
	 * 
	 * @param happenDate
	 * @return
	 */
	public boolean isExitOneDay(String happenDate) {
		boolean isExit = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.acquireReference();
		String sql = "select * from " + DBConstant.TABLE_DAILY_TARGET + " where happen_date = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { happenDate });
		if (cursor != null && cursor.getCount() > 0) {
			isExit = true;
		}
		cursor.close();
		db.close();
		return isExit;
	}

	/**
	 * 更新某天的目标值
	 * 
	 * @param dailyTargetModel
	 *            目标的数据实体
	 * @return 是否成功
	 */
	public boolean updataOneDayTargetPoint(DailyTargetModel dailyTargetModel, String happenDate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.acquireReference();
		ContentValues values = new ContentValues();
		values.put(DBConstant.POINT_COUNT, dailyTargetModel.getPointCount());
		// The date written comes from the model, while the row is chosen by the happenDate
		// argument; if the two differ, the row moves to the model's date.
		values.put(DBConstant.HAPPEN_DATE, dailyTargetModel.getHappenDate());
		values.put(DBConstant.IS_SUBMIT, 0);
		int row = db.update(DBConstant.TABLE_DAILY_TARGET, values, "happen_date = ? ", new String[] { happenDate });
		db.close();
		return row > 0 ? true : false;
	}

	/**
	 * 通过日期查询睡眠目标值，如果没有找到，按照距离在这天之前最近的一天返回
	 * （传入一个已经打开了的数据库对象，以减少操作）
	 * 
	 * @param date
	 *            需要查询的日期
	 * @return 目标值. 默认7 * 60 + 30, 如果查找的数据目标值为0，则默认返回7 * 60 + 30
	 */
	public int getSleepTarget(String date, SQLiteDatabase db) {
		int targetSleep = 0;
		// 查询不晚于查询日期的最近一天
		String sql = "select target_value," + "datetime(" + DBConstant.HAPPEN_DATE
				 + ") as " + DBConstant.HAPPEN_DATE + " from "+DBConstant.TABLE_DAILY_TARGET 
				 + " where target_type = 2"
				 + " and datetime(" + DBConstant.HAPPEN_DATE
				+ ") <= datetime(?) order by " + DBConstant.HAPPEN_DATE + " desc limit 1 offset 0";
		Cursor cursor = db.rawQuery(sql, new String[] { date });

		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				targetSleep = cursor.getInt(cursor.getColumnIndex("target_value"));
			}
		}

		if (0 >= targetSleep) // 数据不可能小于等于0，默认为DEFAULT_TARGET_SLEEP
			targetSleep = DEFAULT_TARGET_SLEEP; // 7 * 60 + 30

		cursor.close();
		return targetSleep;
	}

}
