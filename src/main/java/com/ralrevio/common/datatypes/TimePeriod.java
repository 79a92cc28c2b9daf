package com.ralrevio.common.datatypes;

/**
 * The time from one instant to another, in milliseconds (negative if "to" is earlier).
 */
public class TimePeriod {

	private final long ms;

	public TimePeriod(TimeInstant from, TimeInstant to) {
		this.ms = to.msSinceRef - from.msSinceRef;
	}

	@Override
	public String toString() {
		return "TimePeriod [" + ms + " ms]";
	}
}
