/*
 * Loads one user's per-day goal, passive, active and sleep records from DBAdapter by building
 * OneDayData objects, and turns them into day graphs, month graphs, active lists and square data.
 * The user is always CommProfileUIActivity.user. Most single-day lookups go through getOneDayData,
 * which keeps up to 60 recently built days in a synchronized buffer. The range methods
 * getDayDataArray and both getActiveArray methods build fresh OneDayData objects without using
 * that buffer. The last Location is shared so that buffered days carry sunrise and sunset times.
 * updateBestInfo fills mBest, which getSquareData hands on, so squares built before it runs
 * receive null.
 */
package com.quadador.magellanactive.data;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.quadador.magellanactive.ui.bottompage.DayPassiveGraphData;
import com.quadador.magellanactive.ui.bottompage.DaySleepGraphData;
import com.quadador.magellanactive.ui.bottompage.GraphData;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;
import com.quadador.magellanactive.ui.views.SquareData;
import com.quadador.magellanactive.utilities.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * manager to load and cache Data from the local database
 */
public class DataLoadingManager {
    /**
     * Days covered by the month graph, ending on the requested date.
     */
    private static final int MONTH_GRAPH_DAYS = 30;
    /**
     * One day in seconds, the step passed to DateFormatter.dateByAddingInterval in
     * getMonthGraphData.
     */
    private static final int SECONDS_ON_DAY = 24*60*60;
    /**
     * Cap on buffered days; once it is reached, each new day evicts the entry added earliest.
     */
    private static final int MAX_BUFFERED_SIZE = 60;
    public static final String TAG = "DataLoadingManager";

    /**
     * Single shared instance, created by the first get call and returned by every later call.
     */
    private static DataLoadingManager sDataLoadingManager;
    private Context mAppContext;

    /**
     * Days in insertion order, so index 0 is the oldest entry and the one evicted first.
     */
    private ArrayList<OneDayData> mBufferedOneDayDataList;
    /**
     * Record values from the last updateBestInfo call; null until that call.
     */
    private Best mBest;
    /**
     * Last location given to updateLocation; while it is null, newly built days get no sunrise or
     * sunset.
     */
    private Location mLocation;

    /**
     * Only the Context from the first call is kept; Contexts passed in later calls are ignored.
     */
    public static DataLoadingManager get(Context c) {
        if (sDataLoadingManager == null) {
            sDataLoadingManager = new DataLoadingManager(c);
        }
        return sDataLoadingManager;
    }

    private DataLoadingManager(Context appContext) {
        mAppContext = appContext;
        assert mAppContext != null;
        mBufferedOneDayDataList = new ArrayList<OneDayData>();
    }

    /**
     * Empties the day cache so the next getOneDayData rereads the database; mLocation and mBest
     * are kept.
     */
    public synchronized void clearBuffer() {
        if (mBufferedOneDayDataList != null) {
            mBufferedOneDayDataList.clear();
        }
    }

    /**
     * A hit is any buffered day that DateFormatter.isSameDay matches, so any time within a day
     * returns the same entry. On a miss the day is built from the database, the oldest entry is
     * evicted if the buffer is full, sunrise and sunset are applied when a location is known, and
     * the day is appended.
     */
    public synchronized OneDayData getOneDayData(Date date) {
        OneDayData oneDayData = null;
        for (OneDayData odd : mBufferedOneDayDataList) {
            if (DateFormatter.isSameDay(odd.getDate(), date)) {
                oneDayData = odd;
                break;
            }
        }

        if (oneDayData == null) {
            oneDayData = new OneDayData(mAppContext, date, CommProfileUIActivity.user);
            // Eviction is first-in first-out, because a hit never moves an entry. With 60 days
            // buffered, the 61st distinct day removes index 0 and the size stays at 60.
            if (mBufferedOneDayDataList.size() >= MAX_BUFFERED_SIZE) {
                mBufferedOneDayDataList.remove(0);
            }
            if (mLocation != null) {
                oneDayData.updateSunriseSunsetTime(mLocation.getLatitude(), mLocation.getLongitude());
            }
            mBufferedOneDayDataList.add(oneDayData);
        }

        return oneDayData;
    }

    /**
     * Setting DAY_OF_MONTH to one less relies on the lenient default Calendar rolling over, so day
     * 1 becomes day 0, the last day of the previous month. The time of day is kept.
     */
    private Date getPreviousDay(Date d1) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(d1);
        int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        calendar.set(Calendar.DAY_OF_MONTH, day);

        return calendar.getTime();
    }

    /**
     * Uses the same lenient rollover as getPreviousDay: 30 January plus 5 becomes day 35, which
     * resolves to 4 February. The time of day is kept.
     */
    private Date getAfterDays(Date d1, int day) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(d1);
        int tdate = calendar.get(Calendar.DAY_OF_MONTH) + day;
        calendar.set(Calendar.DAY_OF_MONTH, tdate);

        return calendar.getTime();
    }

    /**
     * Walks back from endDate one day at a time, so the list runs newest first. The loop stops
     * once curDate falls before the startDate instant, so the start day is included only when
     * endDate's time of day is not earlier than startDate's. The list is empty when endDate is
     * before startDate.
     */
    public ArrayList<OneDayData> getDayDataArray(Date startDate, Date endDate) {
        ArrayList<OneDayData> onedayDataArray = new ArrayList<>();

        Date curDate = endDate;
        while (!curDate.before(startDate)) {
            OneDayData oneDayData = new OneDayData(mAppContext, curDate, CommProfileUIActivity.user);
            onedayDataArray.add(oneDayData);

            curDate = this.getPreviousDay(curDate);
        }
        return onedayDataArray;
    }

    /**
     * Collects active sessions newest day first and adds whole days, so the result can exceed
     * number. For example, with number 3 and days holding 2 and 2 sessions, 4 are returned. The
     * walk also stops before earliestDate, and number <= 0 gives an empty list.
     */
    public ArrayList<Active> getActiveArrayByEndDate(Date endDate, Date earliestDate, int number) {
        ArrayList<Active> tempArray = new ArrayList<Active>();

        int tempNumber = 0;
        Date curDate = endDate;
        while (tempNumber < number && !curDate.before(earliestDate)) {
            OneDayData oneDayData = new OneDayData(mAppContext, curDate, CommProfileUIActivity.user);
            if (oneDayData != null) {
                List<Active> activeDataResult = oneDayData.getActiveList();
                if (activeDataResult != null && activeDataResult.size() > 0) {
                    tempNumber += activeDataResult.size();
                    for (int i = 0; i < activeDataResult.size(); i++) {
                        tempArray.add(activeDataResult.get(i));
                    }
                }
            }
            curDate = this.getPreviousDay(curDate);
        }

        return tempArray;
    }

    /**
     * Begins number days after startDate and walks back, stopping before startDate's own day (the
     * day reached after number steps equals startDate, which is not after it). If that first day
     * lies after now, the condition fails at once and the list is empty. number is used both as
     * the day span and as the session count.
     */
    public ArrayList<Active> getActiveArrayByStartDate(Date startDate, int number) {
        ArrayList<Active> tempArray = new ArrayList<Active>();

        int tempNumber = 0;
        Date curDate = getAfterDays(startDate, number);
        while (tempNumber < number && !curDate.after(new Date()) && curDate.after(startDate)) {
            OneDayData oneDayData = new OneDayData(mAppContext, curDate, CommProfileUIActivity.user);
            if (oneDayData == null) {
                Log.e("elz", "There is no more DayData");
            } else {
                List<Active> activeDataResult = oneDayData.getActiveList();
                if (activeDataResult != null && activeDataResult.size() > 0) {
                    tempNumber += activeDataResult.size();
                    for (int i = 0; i < activeDataResult.size(); i++) {
                        tempArray.add(activeDataResult.get(i));
                    }
                }
            }
            curDate = this.getPreviousDay(curDate);
        }

        return tempArray;
    }

    /**
     * Built from the buffered day, so repeated calls for one date reuse one OneDayData.
     */
    public DayPassiveGraphData getDayPassiveGraphData(Date date, int type) {
        OneDayData oneDayData = getOneDayData(date);
        DayPassiveGraphData graphData = new DayPassiveGraphData(mAppContext, oneDayData, type);
        return graphData;
    }

    public DaySleepGraphData getDaySleepGraphData(Date date) {
        OneDayData oneDayData = getOneDayData(date);
        DaySleepGraphData graphData = new DaySleepGraphData(mAppContext, oneDayData);
        return graphData;
    }

    /**
     * Fills two 30-entry lists, oldest day first, through the buffer. A full month therefore
     * occupies 30 of its 60 slots. A type outside 0 to 3 leaves 0 for both the value and the goal
     * of every day.
     */
    public GraphData getMonthGraphData(Date date,int type) {
        Log.d(TAG, "month_data start:");
        GraphData monthGraphData = new GraphData(mAppContext, date, 1, type);
        List<Float> setofData = new ArrayList<>();
        List<Float> sectionData = new ArrayList<>();
        for (int i = 1; i <= MONTH_GRAPH_DAYS; i++) {
            // Offset is -(30 - i) days in seconds. i = 1 gives -29 × 86400, which is 29 days back,
            // and i = 30 gives 0, the date itself.
            Date date1 = DateFormatter.dateByAddingInterval(date, -(MONTH_GRAPH_DAYS-i)*SECONDS_ON_DAY);
            OneDayData oneDayData = getOneDayData(date1);
            float dayData = 0;
            float goalData = 0;
            // graph types: 3 sleep, 0 steps, 2 distance, 1 calories
            if(type==3){
                dayData = oneDayData.getTotalSleepPeriod();
                // The goal values come from OneDayData after its scaling (sleep × 60, distance ×
                // 1000), so they compare directly with the daily totals.
                goalData = oneDayData.getGoal().getSleepGoal();
            }else if(type==0){
                dayData = oneDayData.getTotalSteps();
                goalData = oneDayData.getGoal().getStepGoal();
            }else if(type==2){
                dayData = oneDayData.getTotalDistance();
                goalData = oneDayData.getGoal().getDistanceGoal();
            }else if(type==1){
                dayData = oneDayData.getTotalCalories();
                goalData = oneDayData.getGoal().getCaloriesGoal();
            }
            // Both lists stay aligned index for index: one day's value and that day's goal.
            setofData.add(dayData);
            sectionData.add(goalData);
        }
        monthGraphData.setData(setofData);
        monthGraphData.setSectionData(sectionData);
        Log.d(TAG, "month_data end:");
        return monthGraphData;
    }

    /**
     * Returns the buffered day's own list, so a caller that changes it changes the cached day.
     */
    public List<Active> getActiveList(Date date) {
        OneDayData oneDayData = getOneDayData(date);
        return oneDayData.getActiveList();
    }

    /**
     * id is a position in that day's list; the result is null when the list is null or too short.
     */
    public Active getActive(Date date, int id) {
        Active active = null;
        List<Active> acts = this.getActiveList(date);
        if (acts != null && acts.size() > id) {
            active = acts.get(id);
        }
        return active;
    }

    /**
     * mBest is null here until updateBestInfo has run.
     */
    public SquareData getSquareData(Date date, int type) {
        OneDayData oneDayData = getOneDayData(date);
        return new SquareData(type, oneDayData, mBest);
    }

    /**
     * Stores the location for days built later and recomputes sunrise and sunset for every
     * buffered day.
     */
    public synchronized void updateLocation(Location location) {
        mLocation = location;
        for (OneDayData odd : mBufferedOneDayDataList) {
            odd.updateSunriseSunsetTime(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Takes the earliest of three dates: the first active session's start, the first passive
     * entry's time and the first sleep's end. Any kind with no record counts as now, so an empty
     * database yields today. The result is cut to that day's start by clock00.
     */
    private Date getEarliestDatabaseDate() {
        int userId = CommProfileUIActivity.user;
        Date default_date = new Date();
        Date active_date, passive_date, sleep_date, earliestDate;

        Active earliestActive = DBAdapter.selectEarliestActiveData(mAppContext, userId);
        Passive earliestPassive = DBAdapter.selectEarliestPassiveData(mAppContext, userId);
        Sleep earliestSleep = DBAdapter.selectEarliestSleepData(mAppContext, userId);

        if (earliestActive == null) {
            active_date = default_date;
        }
        else {
            active_date = earliestActive.getStartTime();
        }

        if (earliestPassive == null) {
            passive_date = default_date;
        }
        else {
            passive_date = earliestPassive.getDatetime();
        }

        if (earliestSleep == null) {
            sleep_date = default_date;
        }
        else {
            sleep_date = earliestSleep.getEndTime();
        }

        // A negative difference means passive_date is earlier, so it wins; otherwise active_date
        // is kept.
        earliestDate = (passive_date.getTime() - active_date.getTime() < 0) ? passive_date : active_date;
        earliestDate = (sleep_date.getTime() - earliestDate.getTime() < 0) ? sleep_date : earliestDate;

        return DateFormatter.clock00(earliestDate);
    }

    /**
     * Resumes from the stored sync time, or from the earliest database day when there is no record
     * yet. It then builds each day and raises any value the day beats. The return value is true
     * when a value improved or when mBest was still null.
     */
    public boolean updateBestInfo(boolean sync) {
        Best best = DBAdapter.selectBestData(mAppContext, CommProfileUIActivity.user);
        Date start_date;
        boolean changed = false;

        if (best == null || best.getSyncTime() == null) {
            start_date = getEarliestDatabaseDate();
            best = new Best();
            best.setUserId(CommProfileUIActivity.user);
        }
        else {
            start_date = best.getSyncTime();
        }

        Date endDate = new Date();
        int days = DateFormatter.daysBetween(start_date, endDate);
        for (int i = 0; i < days; i++) {
            // Fixed 86,400,000 ms steps from start_date; for example, i = 2 gives start plus
            // 172,800,000 ms. The L on the last factor makes that multiplication long.
            long time_value = start_date.getTime() + i * 24 * 3600 * 1000L;
            Date currentDate = new Date(time_value);
            OneDayData oneDayData = new OneDayData(mAppContext, currentDate, CommProfileUIActivity.user);

            Sleep sleep = oneDayData.getSleep();
            // The sleep record is ranked by sleep period, and its start time is kept alongside it.
            if (sleep != null && best.getSleepPeriod() < sleep.getSleepPeriod()) {
                best.setSleepPeriod(sleep.getSleepPeriod());
                best.setSleepTime(sleep.getStartTime());
                changed = true;
            }

            if (best.getSteps() < oneDayData.getTotalSteps()) {
                best.setSteps(oneDayData.getTotalSteps());
                changed = true;
            }
            if (best.getDistance() < oneDayData.getTotalDistance()) {
                best.setDistance(oneDayData.getTotalDistance());
                changed = true;
            }
            if (best.getCalories() < oneDayData.getTotalCalories()) {
                best.setCalories(oneDayData.getTotalCalories());
                changed = true;
            }
        }

        // Without sync, improvements live only in mBest and the sync time does not advance, so the
        // next call rescans the same days.
        if (changed && sync) {
            // update best
            best.setSyncTime(endDate);
            // The database is re-read to choose insert or update, because best may be the freshly
            // created object.
            Best best_tmp = DBAdapter.selectBestData(mAppContext, CommProfileUIActivity.user);
            if (best_tmp == null) {
                DBAdapter.insertBest(mAppContext, best);
            } else {
                DBAdapter.UpdateBestData(mAppContext, best);
            }
        }

        Log.d(TAG, "BestInfo " + "sync time " + best.getSyncTime()
                + ", steps " + best.getSteps() + ", distance " + best.getDistance()
                + ", calories " + best.getCalories() + ", sleep period " + best.getSleepPeriod()
                + ", changed " + changed);
        // The first call always reports a change, so callers refresh once with the initial record.
        changed = (mBest == null) || changed;
        mBest = best;
        return changed;
    }
}
