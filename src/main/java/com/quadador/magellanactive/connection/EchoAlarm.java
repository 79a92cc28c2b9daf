package com.quadador.magellanactive.connection;

import com.ralrevio.connector.capabilities.EchoFitAlarms;

import java.util.EnumSet;

/**
 * Represent a echo alarm
 *
 */
public class EchoAlarm {
    //The hour of alarm
    public final int mHour;
    //The minute of alarm
    public final int mMinute;
    //The repeat days of alarm
    public final EnumSet<WeekDay> mRepeatDays;
    //Whether alarm is enable
    public final boolean mEnabled;

    /**
     * Create an EchoAlarm object by a hour, minute, repeat days and enable.
     *
     * @param hour alarm's hour
     * @param minute alarm's minute
     * @param repeatDays alarm's repeat days. All of "none" of days means the alarm is one time.
     * @param enabled whether alarm is enabled
     */
    public EchoAlarm(int hour, int minute, EnumSet<WeekDay> repeatDays, boolean enabled) {
        // A null day set is stored as an empty set, which means a one-time alarm. A non-null set
        // is copied, so later changes by the caller do not reach this alarm.
        mHour = hour;
        mMinute = minute;
        if (repeatDays == null)
            mRepeatDays = EnumSet.noneOf(WeekDay.class);
        else
            mRepeatDays = EnumSet.copyOf(repeatDays);
        mEnabled = enabled;
    }

    /**
     * Create an EchoAlarm object from an fit SDK alarm object.
     *
     * @param alarm EchoFitAlarms.Alarm object.
     */
    public EchoAlarm(EchoFitAlarms.Alarm alarm) {
        // The SDK day set is read into a fresh set that only this object holds.
        EnumSet<WeekDay> days = EnumSet.noneOf(WeekDay.class);
        for (EchoFitAlarms.DayOfWeek wd: alarm.getRepeatDays()) {
            // Days are mapped by ordinal position, not by name. WeekDay must list days in the same
            // order as the SDK enum and have at least as many constants, or days shift or indexing
            // fails.
            WeekDay day = WeekDay.values()[wd.ordinal()];
            days.add(day);
        }
        mHour = alarm.getHour();
        mMinute = alarm.getMinute();
        mRepeatDays = days;
        mEnabled = alarm.isEnabled();
    }

    /**
     * Convert an EchoAlarm object to an fit SDK alarm object
     *
     * @return The converted EchoFitAlarms.Alarm object.
     */
    public EchoFitAlarms.Alarm convertToAlarm() {
        EnumSet<EchoFitAlarms.DayOfWeek> days = EnumSet.noneOf(EchoFitAlarms.DayOfWeek.class);

        for (WeekDay echoDay: mRepeatDays) {
            // This is the reverse ordinal mapping, so the same order rule applies here.
            EchoFitAlarms.DayOfWeek wd = EchoFitAlarms.DayOfWeek.values()[echoDay.ordinal()];
            days.add(wd);
        }
        // The fourth argument is true only when at least one day is set. An empty set gives a
        // one-time alarm.
        EchoFitAlarms.Alarm alarm = new EchoFitAlarms.Alarm(mHour, mMinute, days, !days.isEmpty(), mEnabled);
        return alarm;
    }

    /**
     * Echos repeat day enumeration
     *
     */
    public enum WeekDay {
        MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
    }
}
