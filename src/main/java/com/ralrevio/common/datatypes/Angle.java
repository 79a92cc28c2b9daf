package com.ralrevio.common.datatypes;

/**
 * An angle, held in degrees; the type of GeoLocation's latitude and longitude.
 */
public class Angle {

	private final double degrees;

	public Angle(double degrees) {
		this.degrees = degrees;
	}

	public double asDegrees() {
		return degrees;
	}
}
