/*
 * Holds one sleep record keyed by a String user id and a single date, with a total time, two
 * further integer measures and a raw byte buffer. The constructor fills defaults through the
 * setters, and setYFSleep replaces all six fields at once, storing the given references without
 * copying them.
 */
package com.quadador.magellanactive.data;

import java.util.Date;

public class YFSleep {
	private Date date;
	private byte[] sleepData;
	private int totaltime;
	private String userId;
	private int sleepTime;
	private int sleepLatency;

	public YFSleep() {
		setDate(new Date());
		setTotaltime(0);
		// The user id defaults to an empty string rather than null.
		setUserId("");
		setSleepTime(0);
		setSleepLatency(0);
		// The default buffer is 128 zero bytes, twice the size of the default in Sleep. The setter
		// accepts any length.
		setSleepData(new byte[16*8]);
	}

	public void setYFSleep(Date date, int totaltime, String userId,
			int sleepTime, int sleepLatency,  byte[] sleepData) {
		setDate(date);
		setTotaltime(totaltime);
		setUserId(userId);
		setSleepTime(sleepTime);
		setSleepLatency(sleepLatency);
		setSleepData(sleepData);
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getTotaltime() {
		return totaltime;
	}

	public void setTotaltime(int totaltime) {
		this.totaltime = totaltime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	public int getSleepLatency() {
		return sleepLatency;
	}

	public void setSleepLatency(int sleepLatency) {
		this.sleepLatency = sleepLatency;
	}

	public byte[] getSleepData() {
		return sleepData;
	}

	public void setSleepData(byte[] sleepData) {
		this.sleepData = sleepData;
	}
}
