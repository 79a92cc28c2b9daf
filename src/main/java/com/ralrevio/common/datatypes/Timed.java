package com.ralrevio.common.datatypes;

/**
 * A value with the time it was taken.
 */
public class Timed<T> {

	private final TimeInstant time;
	private final T value;

	public Timed(TimeInstant time, T value) {
		this.time = time;
		this.value = value;
	}

	public TimeInstant getTime() {
		return time;
	}

	public T getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "Timed [time=" + time + ", value=" + value + "]";
	}
}
