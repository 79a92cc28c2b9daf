package com.quadador.magellanactive.data;

import java.util.Date;

/**
 * One passive record of the Glory device table, keyed by a String user id and a single date.
 */
public class GloryPassive {
	private Date date;
	private int steps;
	private int calories;
	private float distance;
	private String userId;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
