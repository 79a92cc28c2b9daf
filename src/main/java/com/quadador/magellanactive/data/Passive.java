package com.quadador.magellanactive.data;

import java.util.Date;

/**
 * One 15-minute passive record: the slot's start time, its steps, calories and distance in metres,
 * and the owning profile id.
 */
public class Passive {
	private Date datetime;
	private int steps;
	private int calories;
	private float distance;
	private int userId;

	/**
	 * Sets every field at once, with no checks on the values. Keeps a copy of datetime: the passive
	 * parser moves one Date along the slots while it builds the records.
	 */
	public void setPassive(int steps, float distance, int calories, Date datetime, int userId) {
		setSteps(steps);
		setDistance(distance);
		setCalories(calories);
		setDatetime(new Date(datetime.getTime()));
		setUserId(userId);
	}

	public Date getDatetime() {
		return datetime;
	}

	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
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

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
