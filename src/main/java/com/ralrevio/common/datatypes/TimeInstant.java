package com.ralrevio.common.datatypes;

/**
 * A point in time, held as milliseconds since the reference instant (1970-01-01 UTC).
 */
public class TimeInstant implements Comparable<TimeInstant> {

	final long msSinceRef;

	public TimeInstant(long msSinceRef) {
		this.msSinceRef = msSinceRef;
	}

	public double asSecondsSinceRef() {
		return msSinceRef / 1000.0;
	}

	@Override
	public int compareTo(TimeInstant other) {
		return Long.compare(msSinceRef, other.msSinceRef);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof TimeInstant) && ((TimeInstant) o).msSinceRef == msSinceRef;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(msSinceRef);
	}

	@Override
	public String toString() {
		return "TimeInstant [" + msSinceRef + " ms]";
	}
}
