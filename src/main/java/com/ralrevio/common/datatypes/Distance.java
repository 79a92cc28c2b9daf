package com.ralrevio.common.datatypes;

/**
 * A distance, held in metres.
 */
public class Distance {

	private final double metres;

	private Distance(double metres) {
		this.metres = metres;
	}

	public static Distance fromKilometers(double km) {
		return new Distance(km * 1000.0);
	}

	@Override
	public String toString() {
		return "Distance [" + metres + " m]";
	}
}
