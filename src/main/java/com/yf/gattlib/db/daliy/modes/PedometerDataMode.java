/*
 * Holds one pedometer record, with steps, calories, distance, an optional total time, a happen
 * date and user id, plus the inherited pk. The three constructors fill different subsets; whatever
 * a constructor skips keeps its default of 0 or null.
 */
package com.yf.gattlib.db.daliy.modes;

/**
 * 计步服务数据
 */
public class PedometerDataMode extends IdModel {

	private static final long serialVersionUID = -4824763811677750371L;


    /**
     * totalTime is not set here and stays 0.
     */
    public PedometerDataMode(int totalStep, int calories, int distance, String happenDate, String mid) {
        this.stepCount = totalStep;
        this.calories = calories;
        this.distance = distance;
        this.happenDate = happenDate;
        this.mid = mid;
    }
    /**
     * This is the only constructor that sets totalTime.
     */
    public PedometerDataMode(int totalStep, int calories, int distance, int totalTime, String happenDate, String mid) {
        this.stepCount = totalStep;
        this.calories = calories;
        this.distance = distance;
        this.totalTime = totalTime;
        this.happenDate = happenDate;
        this.mid = mid;
    }

	/**
	 * Leaves mid null and totalTime 0; a caller that needs them must assign the public fields
	 * afterwards.
	 */
	public PedometerDataMode(int totalStep, int calories, int distance, String happenDate) {
		this.stepCount = totalStep;
		this.calories = calories;
		this.distance = distance;
		this.happenDate = happenDate;
	}


	public String mid;
	public String happenDate;// yyyyMMdd_HHmm
	public int stepCount;
    public int distance;
    public int calories;
    public int totalTime;
	/**
	 * Both isSubmit and id are left at 0 by every constructor and have to be assigned directly.
	 */
	public int isSubmit;
	public int id;

	public PedometerDataMode() {
	}

}
