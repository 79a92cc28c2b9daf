/*
 * Holds shared constants: history-type codes, unit codes for distance, height and weight,
 * number-picker bounds, default profile values and goals, and a one-decimal number format.
 * UnitChangeConverter uses several of these picker bounds as clamping limits when converting
 * between units.
 */
package com.quadador.magellanactive.utilities;

import java.text.DecimalFormat;

public class Constant {
    /**
     * The pattern "##0.0" prints at least one integer digit and exactly one decimal, e.g. 5.27
     * becomes "5.3".
     */
    public static final DecimalFormat fnum = new DecimalFormat("##0.0");

    public static final int STEP_HISTORY = 0;
    public static final int CALORIE_HISTORY = 1;
    public static final int DISTANCE_HISTORY = 2;
    public static final int SLEEP_HISTORY = 3;
    public static final int ACTIVITY_HISTORY = 4;

    public static final String KEY_ISPROFILE = "is_profile";
    public static final int UNIT_DISTANCE_MI = 0;
    public static final int UNIT_DISTANCE_KM = 1;

    public static final int UNIT_HEIGHT_FEET = 0;
    public static final int UNIT_HEIGHT_METER = 1;

    public static final int UNIT_WEIGHT_LB = 0;
    public static final int UNIT_WEIGHT_KG = 1;

    /**
     * Centimetre bounds, also used by feet2cm to clamp its result; they closely match the 36..108
     * inch range below (91.44..274.32 cm).
     */
    public static final int PICKER_METER_MIN = 90;
    public static final int PICKER_METER_MAX = 274;

    /**
     * 36..108 inches equals 3..9 feet, matching PICKER_FEET_MIN/MAX; cm2inches clamps its result
     * to this range.
     */
    public static final int PICKER_INCHES_MIN = 36;
    public static final int PICKER_INCHES_MAX = 108;

    public static final int PICKER_HOUR_MAX = 24;
    public static final int PICKER_HOUR_MIN = 0;

    public static final int PICKER_LB_MIN = 60;
    public static final int PICKER_LB_MAX = 500;

    public static final int PICKER_KG_MIN = 25;
    public static final int PICKER_KG_MAX = 225;

    /**
     * The kilogram bounds times 1000 (25 kg..225 kg expressed in grams), used by lb2g to clamp its
     * gram result.
     */
    public static final int PICKER_KL_MIN = 25000;
    public static final int PICKER_KL_MAX = 225000;

    public static final int PICKER_DIS_KM_MIN = 0;
    public static final int PICKER_DIS_KM_MAX = 81;

    /**
     * 50 mi is about 80.5 km, so this mile range covers roughly the same span as the 0..81 km
     * range above.
     */
    public static final int PICKER_DIS_MI_MIN = 0;
    public static final int PICKER_DIS_MI_MAX = 50;

    public static final int PICKER_FEET_MIN = 3;
    public static final int PICKER_FEET_MAX = 9;

    public static final int PICKER_INCH_MIN = 0;
    public static final int PICKER_INCH_MAX = 11;

    public static final int PICKER_DATA_DECIMAL_MIN = 0;
    public static final int PICKER_DATA_DECIMAL_MAX = 9;

    /**
     * Whole and tenths parts of a kilogram value, which combineData recombines as whole + tenth *
     * 0.1.
     */
    public static final int PICKER_FIRST_KG_MIN = 25;
    public static final int PICKER_FIRST_KG_MAX = 225;

    public static final int PICKER_SECOND_KG_MIN = 0;
    public static final int PICKER_SECOND_KG_MAX = 9;

    public static final String DEFAULT_USER_NAME = "fitness";
    public static final String DEFAULT_UESR_ID = "fitness";
    public static final String DEFAULT_EMAIL = "";
    public static final String DEFAULT_BIRTHDAY = "01-01-1970 07:14:00";

    public static final int DEFAULT_SLEEP_GOAL = 8;
    public static final float DEFAULT_DISTANCE_GOAL = 10f;
    public static final int DEFAULT_STEP_GOAL = 10000;
    public static final int DEFAULT_CALORIES_GOAL = 2000;

    public static final int MAX_STEPS_NUMBER = 65535;
    public static final int MAX_CALORIES_NUMBER = 9999;

    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;

    public static final int DEFAULT_HEIGHT = 175;
    public static final int DEFAULT_GENDER = GENDER_MALE;
    public static final int DEFAULT_WEIGHT = 165;
}
