/*
 * Converts distance, height and weight between metric and imperial units, working with values
 * split into whole and tenth parts for number pickers. Many results are clamped to the picker
 * bounds in Constant through the two autoWrap overloads. formatDistanceFromMeters reads the
 * current user's goal from the database to choose km or miles for display.
 */
package com.quadador.magellanactive.utilities;

import android.content.Context;

import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Goal;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;

import java.util.Locale;

public class UnitChangeConverter {
    /**
     * Rejoins a picker pair into one value, e.g. (5, 3) -> 5.3.
     */
    public static float combineData(int bit, int decimal){
        return bit + decimal * 0.1f;
    }

    /**
     * The whole part after rounding to tenths, e.g. 5.9f -> 5, 5.97f -> 6.
     */
    public static int getInteger(float f){
        return Math.round(f * 10) / 10;
    }

    /**
     * The tenth digit after rounding to tenths, e.g. 5.27f -> 3, 5.97f -> 0.
     */
    public static int getDecimal(float f){
        return Math.round(f * 10) % 10;
    }

    public static float mi2km(float mi){
        return mi * 1.609344f;
    }

    public static float km2mi(float km){
        return km * 0.6213712f;
    }

    public static int feet2inches(int feet){
        return 12 * feet;
    }

    public static int inches2feet(int inches){
        return inches / 12;
    }

    public static int feet2cm(int feet,int inches){
        // Example: 5 ft 9 in is 69 in, and 69 * 2.54 = 175.26 rounds to 175 cm, inside the 90..274
        // clamp.
        int cm = Math.round(2.54f * (feet2inches(feet) + inches));
        return autoWrap(cm,Constant.PICKER_METER_MAX,Constant.PICKER_METER_MIN);
    }

    public static int inches2cm(float inches){
        return Math.round(2.54f * inches);
    }

    public static int cm2inches(int cm){
        // Uses 39.4 inches per metre: 175 cm gives 68.95, which rounds to 69 and is then clamped
        // to 36..108.
        int inches = Math.round(cm * 39.4f / 100);
        return autoWrap(inches,Constant.PICKER_INCHES_MAX,Constant.PICKER_INCHES_MIN);
    }

    public static float mi2m(float mi){
        return 1.609344f * mi * 1000;
    }

    /**
     * Clamps number into [min, max]; the parameter order is max before min.
     */
    public static int autoWrap(int number,int max,int min){

        if(number < min){
            return min;

        } else if(number > max){
            return max;
        }

        return number;
    }

    public static float autoWrap(float number,float max,float min){
        if(number < min){
            return min;
        }else if(number > max){
            return max;
        }

        return number;
    }

    public static int kg2lb(int bits, int decimals){
        // Works in thousandths of a kilogram before scaling: (70, 5) gives 70500 * 2.20462 / 1000
        // = 155.43, which rounds to 155 lb.
        int lbs = Math.round((bits * 1000 + decimals * 100)*2.20462f / 1000);
        return autoWrap(lbs,Constant.PICKER_LB_MAX,Constant.PICKER_LB_MIN);
    }

    public static float lb2kg(int lbs){
        float kgs = 0.45359f * lbs;
        return autoWrap(kgs,Constant.PICKER_KG_MAX,Constant.PICKER_KG_MIN);
    }

    public static float lb2g(int lbs){
        float kls = lbs * 0.45359f * 1000.0f;
        return autoWrap(kls,Constant.PICKER_KL_MAX,Constant.PICKER_KL_MIN);
    }

    public static int getKgBits(float kgs){
        return Math.round(kgs * 10) / 10;
    }

    public static int getKgDecimal(float kgs, int bits){
        // Tenths digit of the remainder left after the whole kilograms, e.g. (70.5f, 70) -> 5.
        return Math.round((kgs - bits)*1000/100);
    }
    public static String formatDistanceFromMeters(Context context, float meters) {
        float distance = meters / 1000.0f; // convert meters to km

        // get the distance unit goal
        Goal goal = DBAdapter.selectGoalData(context, CommProfileUIActivity.user);
        int distanceUnit = goal.getDistanceUnit();

        // Any unit other than UNIT_DISTANCE_KM is shown in miles: 5000 m becomes 5 km, then 3.11
        // mi.
        if (distanceUnit != Constant.UNIT_DISTANCE_KM)
            distance = km2mi(distance);

        String unitStr = null;
        if (distanceUnit == Constant.UNIT_DISTANCE_KM)
            unitStr = "km";
        else
            unitStr = "mi";

        // Locale.US keeps '.' as the decimal separator whatever the device locale, and the output
        // always has two decimals.
        String formatted = String.format(Locale.US, "%.2f %s", distance, unitStr);

        return formatted;
    }

}
