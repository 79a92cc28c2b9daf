package com.quadador.magellanactive.utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Sunrise and sunset for one local calendar day at one place, by the sunrise equation of the
 * Almanac for Computers (official zenith 90 deg 50', which allows for refraction and the sun's
 * radius; within a minute or two away from the poles). A time is null when the sun does not rise
 * or does not set on that day.
 */
public class SunRiseSetCalc {
    private static final double ZENITH = 90.833;

    private Date mRiseTime;
    private Date mSetTime;

    /**
     * Computes both times for the default zone's calendar day of date. Latitude is north positive,
     * longitude east positive, both in degrees.
     */
    public void calcSunRiseSetWithDate(Date date, double latitude, double longitude) {
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        mRiseTime = calcTime(local, latitude, longitude, true);
        mSetTime = calcTime(local, latitude, longitude, false);
    }

    public Date getRiseTime() {
        return mRiseTime;
    }

    public Date getSetTime() {
        return mSetTime;
    }

    private static Date calcTime(Calendar local, double latitude, double longitude, boolean rising) {
        int dayOfYear = local.get(Calendar.DAY_OF_YEAR);
        double lngHour = longitude / 15;
        // Approximate time of the event, in days of the year.
        double t = dayOfYear + ((rising ? 6 : 18) - lngHour) / 24;

        // The sun's mean anomaly, true longitude and right ascension (hours).
        double m = 0.9856 * t - 3.289;
        double l = normalize(m + 1.916 * sin(m) + 0.020 * sin(2 * m) + 282.634, 360);
        double ra = normalize(Math.toDegrees(Math.atan(0.91764 * tan(l))), 360);
        // Puts the right ascension in the same quadrant as the longitude.
        ra = (ra + Math.floor(l / 90) * 90 - Math.floor(ra / 90) * 90) / 15;

        double sinDec = 0.39782 * sin(l);
        double cosDec = Math.cos(Math.asin(sinDec));
        double cosH = (cos(ZENITH) - sinDec * sin(latitude)) / (cosDec * cos(latitude));
        if (cosH > 1 || cosH < -1) {
            // Above 1 the sun stays below the horizon all day, below -1 it stays above.
            return null;
        }
        double h = Math.toDegrees(Math.acos(cosH));
        if (rising) {
            h = 360 - h;
        }
        h /= 15;

        // Local mean time of the event, then universal time.
        double localMean = h + ra - 0.06571 * t - 6.622;
        double ut = normalize(localMean - lngHour, 24);

        // The UTC clock time on the local date, moved by a day if that lands on another local day.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        Date result = new Date(utc.getTimeInMillis() + Math.round(ut * 3600 * 1000));
        int days = DateFormatter.daysBetween(local.getTime(), result);
        return DateFormatter.dateByAddingInterval(result, -days * 24 * 3600L);
    }

    private static double normalize(double value, double range) {
        double v = value % range;
        return v < 0 ? v + range : v;
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double cos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    private static double tan(double degrees) {
        return Math.tan(Math.toRadians(degrees));
    }
}
