package com.ralrevio.common.datatypes;

/**
 * A position on the earth's surface.
 */
public class GeoLocation {

	private final Angle lat;
	private final Angle lon;

	public GeoLocation(Angle lat, Angle lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public Angle getLat() {
		return lat;
	}

	public Angle getLon() {
		return lon;
	}
}
