package com.quadador.magellanactive.data;

/**
 * One alarm row: enabled (1 on, 0 off), the time of day, the repeat-day text (day abbreviations;
 * never null once stored) and the owning profile id.
 */
public class Alarm {
	private int enabled;
	private int hour;
	private int minute;
	private String repeatdays;
	private int userId;

	/**
	 * Sets every field at once, with no checks on the values.
	 */
	public void setAlarm(int enabled, int hour, int minute, String repeatdays, int userId) {
		setEnabled(enabled);
		setHour(hour);
		setMinute(minute);
		setRepeatdays(repeatdays);
		setUserId(userId);
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public String getRepeatdays() {
		return repeatdays;
	}

	public void setRepeatdays(String repeatdays) {
		this.repeatdays = repeatdays;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
