/*
 * Gives the SQLite table and column names as string constants so DBOpenHelper's create and drop
 * statements use a single spelling. Each group starts with a table name, followed by its columns,
 * which share a short table tag such as Prf, Atv or Slp. Changing a value affects only databases
 * created afterwards. An existing file keeps its schema until DBOpenHelper's version rises and
 * onUpgrade rebuilds every table.
 */
package com.quadador.magellanactive.data;

public class DBConstant {
    public static final String PROFILE_TABLE = "profile";
    /**
     * Other tables' userId columns reference this integer id column, not colPrfUserId, which is
     * created as unique text.
     */
    public static final String colPrfId = "id";
    public static final String colPrfUserId = "userId";
    public static final String colPrfUserName = "userName";
    public static final String colPrfEmail = "email";
    public static final String colPrfGender = "gender";
    public static final String colPrfBirthday = "birthday";
    public static final String colPrfHeight = "height";
    public static final String colPrfHeightUnit = "heightUnit";
    public static final String colPrfWeight = "weight";
    public static final String colPrfWeightUnit = "weightUnit";
    public static final String colPrfStepGoal = "stepGoal";
    public static final String colPrfDistanceGoal = "distanceGoal";
    public static final String colPrfDistanceUnit = "distanceUnit";
    public static final String colPrfCalorieGoal = "calorieGoal";
    public static final String colPrfSleepGoal = "sleepGoal";
    public static final String colPrfSetTime = "setTime";

    /**
     * The goal table allows one row per (setTime, userId) pair, and its rows are deleted with
     * their profile row.
     */
    public static final String GOAL_TABLE = "goal";
    public static final String colGolId = "id";
    public static final String colGolStepGoal = "stepGoal";
    public static final String colGolDistanceGoal = "distanceGoal";
    public static final String colGolDistanceUnit = "distanceUnit";
    public static final String colGolCalorieGoal = "calorieGoal";
    public static final String colGolSleepGoal = "sleepGoal";
    public static final String colGolSetTime = "setTime";
    public static final String colGolUserId = "userId";

    /**
     * An active row is unique per (startTime, userId), so one user cannot store two sessions with
     * the same start time.
     */
    public static final String ACTIVE_TABLE = "active";
    public static final String colAtvId = "id";
    public static final String colAtvStartTime = "startTime";
    public static final String colAtvElapsedTime = "elapsedTime";
    public static final String colAtvRecordedTime = "recordedTime";
    public static final String colAtvTotalSteps = "totalSteps";
    public static final String colAtvTotalCalories = "totalCalories";
    public static final String colAtvTotalDistance = "totalDistance";
    public static final String colAtvUserId = "userId";

    /**
     * A lap belongs to an active row through activeId rather than to a user, and is unique per
     * (startTime, activeId).
     */
    public static final String LAP_TABLE = "lap";
    public static final String colLapId = "id";
    public static final String colLapStartTime = "startTime";
    public static final String colLapElapsedTime = "elapsedTime";
    public static final String colLapRecordedTime = "recordedTime";
    public static final String colLapSteps = "steps";
    public static final String colLapCalories = "calories";
    public static final String colLapDistance = "distance";
    public static final String colLapActiveId = "activeId";

    /**
     * The passive table holds one row per (time, userId) pair.
     */
    public static final String PASSIVE_TABLE = "passive";
    public static final String colPsvId = "id";
    public static final String colPsvTime = "time";
    public static final String colPsvSteps = "steps";
    public static final String colPsvCalories = "calories";
    public static final String colPsvDistance = "distance";
    public static final String colPsvUserId = "userId";

    /**
     * Besides the numeric summary columns, sleep rows keep a blob in the data column.
     */
    public static final String SLEEP_TABLE = "sleep";
    public static final String colSlpId = "id";
    public static final String colSlpStartTime = "startTime";
    public static final String colSlpEndTime = "endTime";
    public static final String colSlpTotalTime = "totalTime";
    public static final String colSlpSleepPeriod = "sleepPeriod";
    public static final String colSlpAwakePeriod = "awakePeriod";
    public static final String colSlpLatency = "latency";
    public static final String colSlpUserId = "userId";
    public static final String colSlpData = "data";

    /**
     * userId is declared unique here, so each profile has at most one best row.
     */
    public static final String BEST_TABLE = "best";
    public static final String colBstId = "id";
    public static final String colBstSteps = "steps";
    public static final String colBstDistance = "distance";
    public static final String colBstPassiveTime = "passiveTime";
    public static final String colBstCalories = "calories";
    public static final String colBstSleepPeriod = "sleepPeriod";
    public static final String colBstSleepTime = "sleepTime";
    public static final String colBstSetTime = "setTime";
    public static final String colBstUserId = "userId";

    /**
     * repeatDays is stored as text, and an alarm has no uniqueness rule beyond its id, so a user
     * can hold several alarms.
     */
    public static final String ALARM_TABLE = "alarm";
    public static final String colAlmId = "id";
    public static final String colAlmEnabled = "enabled";
    public static final String colAlmHour = "hour";
    public static final String colAlmMinute = "minute";
    public static final String colAlmRepeatDays = "repeatDays";
    public static final String colAlmUserId = "userId";

    /**
     * These four tables have no column constants; their columns are written literally in
     * DBOpenHelper and carry no userId foreign key.
     */
    public static final String YFPASSIVE_TABLE = "yfpassive";
    public static final String YFSLEEP_TABLE = "yfsleep";

    public static final String GLORYPASSIVE_TABLE = "glorypassive";
    public static final String GLORYSLEEP_TABLE = "glorysleep";
}
