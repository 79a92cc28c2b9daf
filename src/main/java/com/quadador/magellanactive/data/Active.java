/*
 * Holds the totals of one recorded activity session (start time, elapsed and recorded time, steps,
 * calories, distance and owning user id) plus an optional list of Lap objects, and converts them
 * to and from an Android Bundle. buildBundle writes each field under a fixed key and formats the
 * start time as "yyyyMMdd HH:mm:ss" text. It nests each lap's own bundle in a parcelable list.
 * createWithBundle reads the same keys and pattern back, so the key constants and the pattern must
 * stay identical in both methods. Fields start at zero or null and are filled one by one or all at
 * once through setActive.
 */
package com.quadador.magellanactive.data;

import android.os.Bundle;

import com.quadador.magellanactive.utilities.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Active {
    /**
     * Keys shared by buildBundle and createWithBundle; renaming one means bundles written under
     * the old key read back as defaults.
     */
    private static final String BUNDLE_KEY_STARTTIME = "startTime";
    private static final String BUNDLE_KEY_ELAPSEDTIME = "elapsedTime";
    private static final String BUNDLE_KEY_RECORDEDTIME = "recordedTime";
    private static final String BUNDLE_KEY_STEPS ="steps";
    private static final String BUNDLE_KEY_DISTANCE ="distance";
    private static final String BUNDLE_KEY_CALORIES = "calories";
    private static final String BUNDLE_KEY_USERID = "userId";
    private static final String BUNDLE_KEY_LAPLIST = "laps";


    private int elapsedTime = 0;
    private int recordedTime = 0;
    private Date startTime = null;
    private int totalCalories = 0;
    private float totalDistance = 0;
    private int totalSteps = 0;
    private int userId = 0;
    /**
     * Null means no laps. buildBundle then omits the lap key, and createWithBundle leaves this
     * null again when the key is absent.
     */
    private List<Lap> laps = null;

    public int getElapsedTime(){
        return this.elapsedTime;
    }
    public void setElapsedTime(int time){
        this.elapsedTime = time;
    }


    public int getRecordedTime(){
        return this.recordedTime;
    }
    public void setRecordedTime(int time){
        this.recordedTime = time;
    }


    public Date getStartTime(){
        return this.startTime;
    }
    public void setStartTime(Date time){
        this.startTime = time;
    }


    public int getTotalCalories(){
        return this.totalCalories;
    }
    public void setTotalCalories(int calories){
        this.totalCalories = calories;
    }


    public float getTotalDistance(){
        return this.totalDistance;
    }
    public void setTotalDistance(float distance){
        this.totalDistance = distance;
    }


    public int getTotalSteps(){
        return this.totalSteps;
    }
    public void setTotalSteps(int steps){
        this.totalSteps = steps;
    }


    public int getUserId(){
        return this.userId;
    }
    public void setUserId(int id){
        this.userId = id;
    }


    public List<Lap> getLap(){
        return this.laps;
    }
    public void setLap(List<Lap> laps){
        this.laps = laps;
    }


    /**
     * Delegates to the eight individual setters; the lap list is stored as the same reference the
     * caller passed.
     */
    public void setActive(Date startTime, int elapsedTime, int recordedTime,
                          int totalSteps, int totalCalories, float totalDistance,
                          int userId, List<Lap> laps){
        setElapsedTime(elapsedTime);
        setRecordedTime(recordedTime);
        setStartTime(startTime);
        setTotalCalories(totalCalories);
        setTotalDistance(totalDistance);
        setTotalSteps(totalSteps);
        setUserId(userId);
        setLap(laps);
    }

    /**
     * Ints and the float go in under their keys unchanged, while the start time becomes text in
     * the pattern that createWithBundle parses.
     */
    public Bundle buildBundle(){
        Bundle bundle = new Bundle();
        String startTimeStr = DateFormatter.dateToString(startTime,
                "yyyyMMdd HH:mm:ss");
        bundle.putString(BUNDLE_KEY_STARTTIME, startTimeStr);
        bundle.putInt(BUNDLE_KEY_ELAPSEDTIME, elapsedTime);
        bundle.putInt(BUNDLE_KEY_RECORDEDTIME, recordedTime);
        bundle.putInt(BUNDLE_KEY_STEPS, totalSteps);
        bundle.putFloat(BUNDLE_KEY_DISTANCE, totalDistance);
        bundle.putInt(BUNDLE_KEY_CALORIES, totalCalories);
        bundle.putInt(BUNDLE_KEY_USERID, userId);
        // An empty list still writes an empty lap list, whereas a null list writes no key at all,
        // so the two cases survive a round trip differently.
        if (laps != null) {
            ArrayList<Bundle> lapBundleList = new ArrayList<>();
            for (Lap lap : laps) {
                lapBundleList.add(lap.buildBundle());
            }
            bundle.putParcelableArrayList(BUNDLE_KEY_LAPLIST, lapBundleList);
        }
        return bundle;
    }

    /**
     * Bundle's getInt and getFloat return 0 for a missing key, so an absent field reads back as
     * zero rather than failing.
     */
    public static Active createWithBundle(Bundle bundle) {
        Active active = new Active();
        String startTimeStr = bundle.getString(BUNDLE_KEY_STARTTIME);
        Date date = DateFormatter.stringToDate(startTimeStr,
                "yyyyMMdd HH:mm:ss");
        active.setStartTime(date);
        active.setElapsedTime(bundle.getInt(BUNDLE_KEY_ELAPSEDTIME));
        active.setRecordedTime(bundle.getInt(BUNDLE_KEY_RECORDEDTIME));
        active.setTotalSteps(bundle.getInt(BUNDLE_KEY_STEPS));
        active.setTotalDistance(bundle.getFloat(BUNDLE_KEY_DISTANCE));
        active.setTotalCalories(bundle.getInt(BUNDLE_KEY_CALORIES));
        active.setUserId(bundle.getInt(BUNDLE_KEY_USERID));

        // This list is handed to the new object only when the lap key exists. With no key the lap
        // field stays null, and with an empty stored list it becomes an empty, non-null list.
        List<Lap> lapList = new ArrayList<>();
        ArrayList<Bundle> lapBundleList = bundle.getParcelableArrayList(BUNDLE_KEY_LAPLIST);
        if(lapBundleList != null){
            for(Bundle lapBundle : lapBundleList){
                lapList.add(Lap.createWithBundle(lapBundle));
            }
            active.setLap(lapList);
        }
        return active;
    }
}
