package com.ralrevio.common.datatypes;

class GreatCircleDistance {
	
	/**
	 * Returns the distance between the two points.
	 * 
	 * @return distance in kms
	 */
	public static Distance distanceBetween(GeoLocation loc1, GeoLocation loc2) {
    	// Always requests 'K', so the result is in kilometres.
    	double kms = computeDistance(loc1.getLat().asDegrees(), loc1.getLon().asDegrees(), loc2.getLat().asDegrees(), loc2.getLon().asDegrees(), 'K');
    	return Distance.fromKilometers(kms);
	}
	
	/*
	 * Distance between two points given in decimal degrees, using the spherical law of cosines.
	 * unit: 'K' for kilometers, 'N' for nautical miles, anything else for statute miles.
	 */
	private static double computeDistance(double lat1, double lon1, double lat2, double lon2, char unit) {
		double theta = lon1 - lon2;
		double dist = Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2)) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.cos(toRadians(theta));
		// Clamped to [-1, 1]: rounding can push dist just outside for near-identical points, and
		// acos would give NaN.
		dist = Math.acos(Math.max(-1.0, Math.min(1.0, dist)));
		dist = toDegrees(dist);
		// One degree of arc is 60 nautical miles, times 1.1515 statute miles each: 1 degree gives
		// 69.09 miles.
		dist = dist * 60 * 1.1515;
		if (unit == 'K') {
			// Miles to kilometres: 69.09 miles gives about 111.19 km.
			dist = dist * 1.609344;
		} else if (unit == 'N') {
			dist = dist * 0.8684;
		}
		return (dist);
	}

	private static double toRadians(double degree) {
		return Math.PI * degree/180.0;
	}
	
	private static double toDegrees(double radian) {
		return 180.0 * radian/Math.PI;
	}

}
