/*
 * Collects one day's figure, goal and best for a single metric chosen by type, and derives the
 * percentage of the goal reached. SquareView reads these public fields to fill one tile.
 */
package com.quadador.magellanactive.ui.views;

import com.quadador.magellanactive.data.Best;
import com.quadador.magellanactive.data.OneDayData;

/**
 * The Class SquareData.
 */
public class SquareData {

    public static final int SQUARE_TYPE_UNKNOWN = -1;
    public static final int SQUARE_TYPE_STEPS = 0;
    public static final int SQUARE_TYPE_DISTANCE = 1;
    public static final int SQUARE_TYPE_CALORIES = 2;
    public static final int SQUARE_TYPE_SLEEP = 3;

    public int mType;
    public float mValue;
    public float mGoal;
    public float mBest;
    public int mProgress;

    /**
     * Instantiates a new square data.
     *
     * @param type the type
     * @param day  the day
     * @param best the best
     */
    public SquareData(int type, OneDayData day, Best best) {
        // A missing best record is replaced by a fresh Best, so the best figure comes from its
        // defaults instead of failing. The day has no such guard and must be non-null.
        if (best == null) {
            best = new Best();
        }

        this.mType = type;

        // A type outside the four constants leaves value, goal and best at 0, so progress stays 0.
        if (type == SQUARE_TYPE_STEPS) {
            this.mValue = day.getTotalSteps();
            this.mGoal = day.getGoal().getStepGoal();
            this.mBest = best.getSteps();
        } else if (type == SQUARE_TYPE_DISTANCE) {
            this.mValue = day.getTotalDistance();
            this.mGoal = day.getGoal().getDistanceGoal();
            this.mBest = best.getDistance();

        } else if (type == SQUARE_TYPE_CALORIES) {
            this.mValue = day.getTotalCalories();
            this.mGoal = day.getGoal().getCaloriesGoal();
            this.mBest = best.getCalories();

        } else if (type == SQUARE_TYPE_SLEEP) {
            this.mValue = day.getTotalSleepPeriod();
            this.mGoal = day.getGoal().getSleepGoal();
            this.mBest = best.getSleepPeriod();
        }

        this.mProgress = 0;
        // Progress uses float division truncated to int. For example, 7500 steps against a 10000
        // goal gives 75, and 12000 steps gives 120, so progress can pass 100. A goal of 0 or less
        // keeps progress at 0 instead of dividing by zero.
        if (this.mGoal > 0) {
            this.mProgress = (int) (this.mValue * 100 / this.mGoal);
        }
    }
}
