/*
 * Central names for the SQLite database: its file name, the table names, and the column names that
 * the utility classes concatenate into SQL and use as ContentValues keys.
 */
package com.yf.gattlib.db.daliy;

public final class DBConstant {

	public static final String DATA_BASE_NAME = "watch_db";
	public static final String TABLE_SLEEP = "table_sleep";
	public static final String TABLE_ACTIVITY = "table_activity";
	public static final String TABLE_LOCUS = "table_locus";
	public static final String TABLE_DAILY_TARGET = "table_daily_target";
	public static final String TABLE_SLEEP_ORIGINAL_DATA = "table_sleep_original_data";
	public static final String TABLE_ORIGINAL_DATA = "table_original_data";
	public final static String TABLE_RUN = "table_run";
	public final static String TABLE_SPORT = "table_sport";
	public final static String TABLE_FOOD = "table_food";
	public final static String TABLE_GAIN_DAILY_POINT = "table_gain_daily_point";
	public static final String TABLE_ALARM = "table_alarm";

	/**
	 * Column strings are raw SQL identifiers, so each must stay a valid unquoted name that matches
	 * the table schema; changing one changes every query built from it.
	 */
	public static final String ID = "id";
	public static final String DATA_TYPE = "data_type";
	public static final String MID = "mid";
	public static final String CONTENT = "content";
	public static final String IS_SUBMIT = "is_submit";
	public static final String STEP_COUNT = "step_count";
	public static final String CALORIES = "calories";
	public static final String DISTANCE = "distance";
	/**
	 * happen_date is compared through SQLite datetime() in the daily target queries, so values
	 * written to it must be in a form datetime() can parse.
	 */
	public static final String HAPPEN_DATE = "happen_date";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String ANGLE = "angle";
	public static final String SPEED = "speed";
	public static final String ALTITUDE = "altitude";
	public static final String BEGIN_TIME = "begin_time";
	public static final String END_TIME = "end_time";
	public static final String DEEP_SLEEP_TIME = "deep_sleep_time";
	public static final String SHALLOW_SLEEP_TIME = "shallow_sleep_time";
	public static final String CLEAR_TIME = "clear_time";
	public static final String POINT_COUNT = "point_count";
	public static final String STEP = "step";
	public static final String LEVEL = "level";
	public static final String GAIN_POINT = "gain_point";
	public static final String FOOD_PIC = "food_pic";
	public static final String FOOD_TYPE = "food_type";
	public static final String RUN_TYPE = "run_type";
	public static final String LOCUS_TYPE = "locus_type";
	public static final String KM_TIME = "km_time";
	public static final String TARGET_POINT = "target_point";
	public static final String SPORT_TYPE = "sport_type";
	public static final String SLEEP_TYPE = "sleep_type";
	public static final String TOTAL_TIME = "total_time";

	/**
	 * These are the alarm columns AlarmDBUtil uses for every alarm read and write; ALARM_ID is the
	 * key its update and delete statements filter on.
	 */
	public static final String ALARM_ID = "alarm_id";
	public static final String ALARM_TIME = "alarm_time";
	public static final String ALARM_HOUR = "alarm_hour";
	/**
	 * The values are the real column names and do not mirror the constant names: ALARM_MINTURE is
	 * alarm_min and ALARM_WEEK is alarm_weeek. Keep them as spelled, since queries address the
	 * columns by these exact strings.
	 */
	public static final String ALARM_MINTURE = "alarm_min";
	public static final String ALARM_WEEK = "alarm_weeek";
	public static final String ALARM_IS_RUN = "alarm_is_run";
	
	
	
	
	/**
	 * The watch table constants use camelCase and the same text for constant name and column name,
	 * unlike the upper-case block above.
	 */
	public static final String watchTableName="table_watch";
	public static final String watchNo="watchNo";
	public static final String watchfaceName="watchfaceName";
	public static final String watchfaceImageURL="watchfaceImageURL";
	public static final String watchfaceBinURL="watchfaceBinURL";
	public static final String watchfaceBinLocalPaht="watchfaceBinLocalPaht";
	public static final String watchfaceUploadFileURL="watchfaceUploadFileURL";
	public static final String watchType ="watchType";
}
