/*
 * Holds one sleep record: start and end dates, an integer user id, four integer measures and a raw
 * byte buffer. The no-argument constructor gives every field a default through the setters, and
 * setSleep replaces all eight fields in one call, also through the setters. The setters store the
 * references they are given and the getters return them, so a caller that changes a returned Date
 * or byte array changes this record.
 */
package com.quadador.magellanactive.data;

import java.util.Date;

public class Sleep {
	private Date startTime;
	private Date endTime;
	private int userId;
	private int totalTime;
	private int sleepLatency;
	private int sleepPeriod;
	private int awakePeriod;
	private byte[] sleepData;

	public Sleep() {
		// Both default dates come from separate new Date() calls, so they hold the time of
		// construction and may differ by a few milliseconds.
		setStartTime(new Date());
		setEndTime(new Date());
		setUserId(0);
		setTotalTime(0);
		setSleepLatency(0);
		setSleepPeriod(0);
		setAwakePeriod(0);
		// The default buffer is 64 zero bytes. setSleepData accepts an array of any length, or
		// null, so callers cannot rely on this size.
		setSleepData(new byte[16*4]);
	}

	/**
	 * No argument is checked, so null dates or a null array are stored as given.
	 */
	public void setSleep(Date startTime, Date endTime, int userId,
			int totalTime, int sleepLatency, int sleepPeriod, int awakePeriod,
			byte[] sleepData) {
		setStartTime(startTime);
		setEndTime(endTime);
		setUserId(userId);
		setTotalTime(totalTime);
		setSleepLatency(sleepLatency);
		setSleepPeriod(sleepPeriod);
		setAwakePeriod(awakePeriod);
		setSleepData(sleepData);
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public int getSleepLatency() {
		return sleepLatency;
	}

	public void setSleepLatency(int sleepLatency) {
		this.sleepLatency = sleepLatency;
	}

	public int getSleepPeriod() {
		return sleepPeriod;
	}

	public void setSleepPeriod(int sleepPeriod) {
		this.sleepPeriod = sleepPeriod;
	}

	public int getAwakePeriod() {
		return awakePeriod;
	}

	public void setAwakePeriod(int awakePeriod) {
		this.awakePeriod = awakePeriod;
	}

	public byte[] getSleepData() {
		return sleepData;
	}

	public void setSleepData(byte[] sleepData) {
		this.sleepData = sleepData;
	}

}
