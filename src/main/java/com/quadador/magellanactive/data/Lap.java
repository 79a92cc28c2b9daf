/*
 * Holds one lap's start time, elapsed and recorded time, steps, distance and calories, and
 * converts it to and from an Android Bundle. buildBundle writes the start time as a "yyyyMMdd
 * HH:mm:ss" string and the numbers under fixed keys. createWithBundle reads the same keys and
 * parses that pattern back, so both methods must keep matching keys and format. Because the
 * pattern stops at seconds, a round trip drops sub-second precision from startTime.
 */
package com.quadador.magellanactive.data;

import android.os.Bundle;

import com.quadador.magellanactive.utilities.DateFormatter;

import java.util.Date;

public class Lap {
    private Date startTime = null;
    private int elapsedTime = 0;
    private int recordedTime = 0;
    private float distance = 0;
    private int steps = 0;
    private int calories = 0;
    /**
     * These keys are shared by buildBundle and createWithBundle; renaming one breaks reading
     * Bundles written with the old name.
     */
    private static final String BUNDLE_KEY_STARTTIME = "startTime";
    private static final String BUNDLE_KEY_ELAPSEDTIME = "elapsedTime";
    private static final String BUNDLE_KEY_RECORDEDTIME = "recordedTime";
    private static final String BUNDLE_KEY_CALORIES = "calories";
    private static final String BUNDLE_KEY_STEPS = "steps";
    private static final String BUNDLE_KEY_DISTANCE = "distance";

    public int getElapsedTime() {
        return elapsedTime;
    }
    public void setElapsedTime(int elapsedTime) {
        this.elapsedTime = elapsedTime;
    }
    public int getRecordedTime() {
        return recordedTime;
    }
    public void setRecordedTime(int recordedTime) {
        this.recordedTime = recordedTime;
    }
    public Date getStartTime() {
        return startTime;
    }
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
    public int getCalories() {
        return calories;
    }
    public void setCalories(int calories) {
        this.calories = calories;
    }
    public float getDistance() {
        return distance;
    }
    public void setDistance(float distance) {
        this.distance = distance;
    }
    public int getSteps() {
        return steps;
    }
    public void setSteps(int steps) {
        this.steps = steps;
    }

    /**
     * Argument order (start, elapsed, recorded, steps, distance, calories) differs from the field
     * order, so callers must match it.
     */
    public void setLap(Date startTime, int elapsedTime, int recordedTime, int steps, float distance, int calories) {
        setElapsedTime(elapsedTime);
        setRecordedTime(recordedTime);
        setStartTime(startTime);
        setCalories(calories);
        setDistance(distance);
        setSteps(steps);
    }

    public Bundle buildBundle() {
        Bundle bundle = new Bundle();
        String dateString = DateFormatter.dateToString(this.startTime, "yyyyMMdd HH:mm:ss");
        bundle.putString(Lap.BUNDLE_KEY_STARTTIME, dateString);
        bundle.putInt(Lap.BUNDLE_KEY_ELAPSEDTIME, this.elapsedTime);
        bundle.putInt(Lap.BUNDLE_KEY_RECORDEDTIME, this.recordedTime);
        bundle.putInt(Lap.BUNDLE_KEY_STEPS, this.steps);
        bundle.putFloat(Lap.BUNDLE_KEY_DISTANCE, this.distance);
        bundle.putInt(Lap.BUNDLE_KEY_CALORIES, this.calories);
        return bundle;
    }

    /**
     * Bundle.getInt and getFloat return 0 for a missing key, so an incomplete Bundle yields zero
     * values rather than an error.
     */
    public static Lap createWithBundle(Bundle bundle) {
        Lap lap = new Lap();
        String dateString = bundle.getString(Lap.BUNDLE_KEY_STARTTIME);
        lap.setStartTime(DateFormatter.stringToDate(dateString, "yyyyMMdd HH:mm:ss"));
        lap.setElapsedTime(bundle.getInt(Lap.BUNDLE_KEY_ELAPSEDTIME));
        lap.setRecordedTime(bundle.getInt(Lap.BUNDLE_KEY_RECORDEDTIME));
        lap.setSteps(bundle.getInt(Lap.BUNDLE_KEY_STEPS));
        lap.setDistance(bundle.getFloat(Lap.BUNDLE_KEY_DISTANCE));
        lap.setCalories(bundle.getInt(Lap.BUNDLE_KEY_CALORIES));
        return lap;
    }
}
