/*
 * Mutable record of one user's targets: steps, distance with an int unit code, calories, sleep,
 * and the time the goal was set. The no-arg constructor zeroes every target and stamps the current
 * time; the seven-argument one sets every field. OneDayData multiplies sleep by 60 and distance by
 * 1000 after loading, so a Goal taken from a day holds those scaled values.
 */
package com.quadador.magellanactive.data;

import java.util.Date;

public class Goal {
    /**
     * Public and non-final, so any class can change these shared minimums at run time.
     */
    public static int MIN_CALORIES_GOAL = 1;
    public static int MIN_STEPS_GOAL = 1;
	
	public Goal() {
		setStepGoal(0);
		setDistanceGoal(0.0f);
		setDistanceUnit(0);
		setCaloriesGoal(0);
		setSleepGoal(0.0f);
		setSetTime(new Date());
		setUserId(0);
	}
	
	/**
	 * Argument order is step, distance, unit, calories, sleep, set time, user id.
	 */
	public Goal(int stepGoal, float distanceGoal, int distanceUnit, int caloriesGoal, float sleepGoal, Date setTime, int userId) {
		setStepGoal(stepGoal);
		setDistanceGoal(distanceGoal);
		setDistanceUnit(distanceUnit);
		setCaloriesGoal(caloriesGoal);
		setSleepGoal(sleepGoal);
		setSetTime(setTime);
		setUserId(userId);
	}
	
	public int getStepGoal() {
		return stepGoal;
	}
	public void setStepGoal(int stepGoal) {
		this.stepGoal = stepGoal;
	}
	public float getDistanceGoal() {
		return distanceGoal;
	}
	public void setDistanceGoal(float distanceGoal) {
		this.distanceGoal = distanceGoal;
	}
	public int getDistanceUnit() {
		return distanceUnit;
	}
	/**
	 * The unit is an int code that this class stores without interpreting.
	 */
	public void setDistanceUnit(int distanceUnit) {
		this.distanceUnit = distanceUnit;
	}
	public int getCaloriesGoal() {
		return caloriesGoal;
	}
	public void setCaloriesGoal(int caloriesGoal) {
		this.caloriesGoal = caloriesGoal;
	}
	public float getSleepGoal() {
		return sleepGoal;
	}
	public void setSleepGoal(float sleepGoal) {
		this.sleepGoal = sleepGoal;
	}
	public Date getSetTime() {
		return setTime;
	}
	public void setSetTime(Date setTime) {
		this.setTime = setTime;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	private int stepGoal;
	private float distanceGoal;
	private int distanceUnit;
	private int caloriesGoal;
	private float sleepGoal;
	private Date setTime;
	private int userId;
}
