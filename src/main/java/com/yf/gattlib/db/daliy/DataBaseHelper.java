/*
 * Opens one SQLite database file, watch_db, at schema version 3, and every table-access class in
 * this package reaches it through getSingleDbHelper. SQLiteOpenHelper runs onCreate when the file
 * is new, and onUpgrade when the stored version is lower than VERSION; onUpgrade then chains the
 * per-version steps in order. Because one helper is shared, getWritableDatabase and
 * getReadableDatabase give all callers the same cached database object. In these classes, every
 * method that closes that object first calls acquireReference on it, so its close only drops that
 * extra reference.
 */
package com.yf.gattlib.db.daliy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库建立表操作
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * One instance for the whole process. It keeps the Context from the first call, and later
	 * calls with another Context still get this same helper.
	 */
	private static DataBaseHelper dbHelper = null;

	/**
	 * Double-checked creation: the lock is taken only while the instance is still null. The second
	 * check inside the lock means threads racing on first use build at most one helper, and later
	 * calls skip the lock.
	 */
	public static DataBaseHelper getSingleDbHelper(Context context) {
		if (dbHelper == null) {
			synchronized (DataBaseHelper.class) {
				if (dbHelper == null) {
					dbHelper = new DataBaseHelper(context);
				}
			}
		}
		return dbHelper;
	}

	private static final SQLiteDatabase.CursorFactory FACTORY = null;
	/**
	 * Changing this makes SQLiteOpenHelper call onUpgrade on existing files, passing the stored
	 * version as oldVersion. onCreate runs only for a new file, so raising it also needs a
	 * matching branch in onUpgrade.
	 */
	private static final int VERSION = 3;

	private DataBaseHelper(Context context) {
		super(context, "watch_db", FACTORY, VERSION);
	}

	/**
	 * Runs only when watch_db does not exist yet and builds all twelve tables at the current
	 * schema, so a new install never passes through onUpgrade. Most tables carry an autoincrement
	 * id and an is_submit flag. table_alarm and table_watch have neither, and DialDBUtil finds
	 * watch rows by watchNo.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表locus
		db.execSQL("create table table_locus (id INTEGER PRIMARY KEY autoincrement,latitude double,longitude double,altitude double,angle double,speed double,locus_type INTEGER,happen_date varchar(30),is_submit INTEGER)");
		// 创建表sleep
		db.execSQL("create table table_sleep (id INTEGER PRIMARY KEY autoincrement,begin_time varchar(30),end_time varchar(30),deep_sleep_time INTEGER,shallow_sleep_time INTEGER,clear_time INTEGER,total_time INTEGER,happen_date varchar(30),mid varchar(30),is_submit INTEGER)");
		// 创建表sport
		db.execSQL("create table table_sport (id INTEGER PRIMARY KEY autoincrement,begin_time varchar(30),end_time varchar(30),step_count INTEGER,sport_type INTEGER,point_count INTEGER,total_time INTEGER,happen_date varchar(30),mid varchar(30),is_submit INTEGER)");
		// 创建表run
		db.execSQL("create table table_run (id INTEGER PRIMARY KEY autoincrement,begin_time varchar(30),end_time varchar(30),distance double,total_time INTEGER,point_count INTEGER,km_time INTEGER,level INTEGER,run_type INTEGER,happen_date varchar(30),is_submit INTEGER)");
		// 创建表food
		db.execSQL("create table table_food (id INTEGER PRIMARY KEY autoincrement,food_type varchar(50),food_pic varchar(50),happen_date varchar(30),is_submit INTEGER)");
		// 创建表gain_daily_point
		db.execSQL("create table table_gain_daily_point (id INTEGER PRIMARY KEY autoincrement,gain_point INTEGER,target_point INTEGER,happen_date varchar(30),step_count INTEGER,mid varchar(30),is_submit INTEGER)");
		// 创建表daily_target
		db.execSQL("create table table_daily_target (id INTEGER PRIMARY KEY autoincrement,point_count INTEGER,happen_date varchar(30),is_submit INTEGER)");
		// 创建表original_data
		db.execSQL("create table table_original_data (id INTEGER PRIMARY KEY autoincrement,content BLOB,data_type INTEGER,happen_date varchar(30),mid varchar(30),is_submit INTEGER)");
		// 创建闹钟表
		db.execSQL("create table table_alarm (alarm_id varchar(100),alarm_time varchar(20),alarm_hour varchar(10),alarm_min varchar(10),alarm_weeek varchar(60),alarm_is_run varchar(3))");

		//		添加每天活动表
		db.execSQL("create table table_activity (id INTEGER PRIMARY KEY autoincrement,step_count INTEGER,calories INTEGER,distance INTEGER,mid varchar(30),happen_date varchar(30),is_submit INTEGER)");
		// Keyed like table_sleep by happen_date and mid. Instead of deep, shallow and clear
		// totals, each row holds one begin/end span with its sleep_type.
		db.execSQL("create table table_sleep_original_data (id INTEGER PRIMARY KEY autoincrement,begin_time varchar(30),end_time varchar(30),sleep_type INTEGER,total_time INTEGER,happen_date varchar(30),mid varchar(30),is_submit INTEGER)");
		// 表盘网络地址
		db.execSQL("create table table_watch (watchfaceBinURL varchar(100),watchfaceImageURL varchar(100),watchfaceName varchar(50),watchfaceBinLocalPaht varchar(50),watchfaceUploadFileURL varchar(100),watchNo varchar(10),watchType varchar(2))");
	}

	/**
	 * oldVersion is the version stored in the file and newVersion is VERSION. Steps run in
	 * ascending order: a database at 1 opened at 3 runs upgradeVersion1To2 and then
	 * upgradeVersion2To3, while one at 2 runs only the second step.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch (oldVersion) {
			case 1:
				if (newVersion == 2) {
					upgradeVersion1To2(db);
				}

				if (newVersion == 3) {
					upgradeVersion1To2(db);
					upgradeVersion2To3(db);
				}
				break;
			case 2:
				if (newVersion == 3) {
					upgradeVersion2To3(db);
				}
				break;

		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// 每次成功打开数据库后首先被执行
		if (!db.isReadOnly()) {
		}
	}

	/**
	 * 从版本1升到版本2需要做的
	 *
	 * @param db
	 */
	private void upgradeVersion1To2(SQLiteDatabase db) {

	}

	private void upgradeVersion2To3(SQLiteDatabase db) {

	}

}
