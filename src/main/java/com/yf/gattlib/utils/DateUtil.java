/*
 * Date and time helpers built on SimpleDateFormat and Calendar, using the text forms yyyy-MM-dd,
 * yyyy-MM-dd HH:mm:ss, HH:mm and MM-dd. Each method creates its own formatter and calendar, so
 * calls share no mutable state, and many compare against the clock read at call time. Parse errors
 * are caught inside nearly every method and turned into a fallback such as 0, an empty string, the
 * input or today, so callers get a value rather than an exception. The min-date helpers run each
 * model's happenDate through compareDate. The week helpers move a Calendar by whole weeks and then
 * set DAY_OF_WEEK.
 */
package com.yf.gattlib.utils;

import android.text.TextUtils;
import android.util.Log;

import com.yf.gattlib.db.daliy.modes.DailyTargetModel;
import com.yf.gattlib.db.daliy.modes.FoodModel;
import com.yf.gattlib.db.daliy.modes.LocusModel;
import com.yf.gattlib.db.daliy.modes.OriginalDataModel;
import com.yf.gattlib.db.daliy.modes.SleepModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtil {

    private static final String TAG = DateUtil.class.getSimpleName();

    /**
     * Suffixes that turn a yyyy-MM-dd string into the first and last second of that day in
     * yyyy-MM-dd HH:mm:ss form.
     */
    public static final String BEGIN_TIME_STR = " 00:00:00";

    public static final String END_TIME_STR = " 23:59:59";

    // 第几天减去单位天数
    public static String getDateString(int number) {
        // Gives the current date moved by number days. Negative values go back, so -1 gives
        // yesterday and 0 gives today; Calendar carries month and year boundaries.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.add(Calendar.DATE, number);
        Date date = calendar.getTime();
        String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
        return dateStr;
    }

    public static int getYear() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        return calendar.get(Calendar.YEAR);
    }

    // HH:mm 时间段比较
    public static boolean inTimeRange(String beginTime, String endTime) {
        // A missing bound means there is no range, so the answer is false.
        if (TextUtils.isEmpty(beginTime) || TextUtils.isEmpty(endTime)) {
            return false;
        }
        boolean result = false;
        // Parsing with only HH:mm puts begin, end and now on the same base day, so only the clock
        // time decides the comparisons.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");// 设置日期格式
        try {
            Date begin = sdf.parse(beginTime);
            Date end = sdf.parse(endTime);
            String nowTime = sdf.format(new Date());// new Date()为获取当前系统时间
            Date now = sdf.parse(nowTime);
            // An end earlier than begin means the range crosses midnight, for example 22:30 to
            // 06:15. All three times are shifted back by begin's hour, so begin becomes 00:mm and
            // the range no longer wraps.
            if (end.before(begin)) {
                int bHour = 0;
                int eHour = 0;
                int nHour = 0;
                try {
                    bHour = Integer.parseInt(beginTime.substring(0,
                            beginTime.indexOf(":")));
                    eHour = Integer.parseInt(endTime.substring(0,
                            endTime.indexOf(":")));
                    nHour = Integer.parseInt(nowTime.substring(0,
                            nowTime.indexOf(":")));
                    // Worked example for 22:30 to 06:15 at 23:40: bHour is 22 and eHour becomes 6
                    // + 24 - 22 = 8. nHour 23 is not below 22, so it becomes 1. At 03:00, nHour is
                    // below 22 and becomes 3 + 2 = 5.
                    eHour += 24 - bHour;
                    if (nHour < bHour) {
                        nHour += 24 - bHour;
                    } else {
                        nHour -= bHour;
                    }
                } catch (Exception ep) {
                    ep.printStackTrace();
                    return false;
                }
                // Only the hours are shifted and each time keeps its minutes, so the example
                // yields 00:30, 08:15 and 01:40.
                String tempBeginTime = "00"
                        + beginTime.substring(beginTime.indexOf(":"));
                String tempEndTime = String.format("%02d", eHour)
                        + endTime.substring(endTime.indexOf(":"));
                String tempNowTime = String.format("%02d", nHour)
                        + nowTime.substring(nowTime.indexOf(":"));
                MyLog.e(TAG, "AntiDisturbFilter tempBeginTime="
                        + tempBeginTime + ",tempEndTime=" + tempEndTime
                        + ",tempNowTime=" + tempNowTime);

                Date tempBegin = sdf.parse(tempBeginTime);
                Date tempEnd = sdf.parse(tempEndTime);
                Date tempNow = sdf.parse(tempNowTime);
                // Both ends are inclusive. The strict after/before test misses equal times, so
                // exact string matches on the shifted values count too.
                if ((tempNow.after(tempBegin) && tempNow.before(tempEnd))
                        || TextUtils.equals(tempBeginTime, tempNowTime)
                        || TextUtils.equals(tempEndTime, tempNowTime)) {
                    return true;
                }
            }

            // Reached for normal ranges and for wrapped ranges whose shifted test failed. For a
            // wrapped range, only the equality checks can still succeed here.
            if ((now.after(begin) && now.before(end))
                    || TextUtils.equals(beginTime, nowTime)
                    || TextUtils.equals(endTime, nowTime)) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Still false here, because true is only returned from the two range tests above.
        return result;
    }

    // 第几天减去单位天数
    public static String getDateString(String dateStr, int number) {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        try {
            // If dateStr cannot be parsed, the calendar keeps the current time, so the offset is
            // applied to today instead.
            calendar.setTime(mSimpleDateFormat.parse(dateStr));
        } catch (ParseException e2) {
            e2.printStackTrace();
        }
        // Calendar rolls over month ends, so the last day of a month plus 1 gives the first day of
        // the next month.
        calendar.add(Calendar.DATE, number);
        Date date = calendar.getTime();
        String dateStr2 = new SimpleDateFormat("yyyy-MM-dd").format(date);
        return dateStr2;
    }

    // yyyy-MM-dd 转化为 MM-dd，解析失败时原样返回
    public static String getDailyDayStr(String happenDate) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat sdfDay = new SimpleDateFormat("MM-dd", Locale.CHINA);
        String daily_day = "";

        try {
            // parse reads only the leading yyyy-MM-dd part, so a yyyy-MM-dd HH:mm:ss value also
            // yields its MM-dd.
            daily_day = sdfDay.format(sdf.parse(happenDate));
        } catch (ParseException e) {
            e.printStackTrace();
            daily_day = happenDate;
        }
        return daily_day;
    }

    /**
     * 判断是否为当天
     */
    public static boolean isToday(String happenDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat sdfDay = new SimpleDateFormat("MM-dd", Locale.CHINA);
        try {
            // Only month and day are compared, so a date from another year with the same MM-dd
            // also counts as today. Any failure, including null input, gives false.
            String today = sdfDay.format(new Date());
            String temp = sdfDay.format(sdf.parse(happenDate));
            if (today.equals(temp)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    // 从0点，向后算多少分钟，返回起止时间，格式 yyyy-MM-dd HH:mm
    public static String[] getTimeByMinute(String date, int beginMinute,
                                           int duration) {
        // Minutes count from 00:00 of date, so beginMinute 480 with duration 90 gives "date 08:00"
        // and "date 09:30". formatMinutes wraps hours at 24 while the date stays the same, so 1380
        // + 120 gives "date 01:00".
        String[] strs = new String[2];
        strs[0] = date + " " + formatMinutes(beginMinute);
        strs[1] = date + " " + formatMinutes(beginMinute + duration);
        return strs;
    }

    public static String formatMinutes(int minute) {
        // Hours wrap modulo 24, and each part gets a leading zero below 10: 75 gives "01:15" and
        // 1500 gives "01:00".
        int hour = minute / 60 % 24;
        int min = minute % 60;
        return String.format("%2s:%2s", (hour < 10 ? ("0" + hour) : hour),
                (min < 10 ? ("0" + min) : min));
    }

    public static String date2Time(String dateStr) {
        String str = "";
        // Null, empty or unparseable input returns the empty string.
        if (dateStr != null && !"".equals(dateStr)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                    Locale.CHINA);
            SimpleDateFormat sdfDay = new SimpleDateFormat("HH:mm",
                    Locale.CHINA);
            try {
                str = sdfDay.format(sdf.parse(dateStr));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    public static int getDayOfWeek() {
        Calendar c = Calendar.getInstance();

        // Uses Calendar numbering, where 1 is Sunday and 7 is Saturday.
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public static int getDayNumber(String happenData) {
        try {

            if (happenData != null && !"".equals(happenData)) {
                SimpleDateFormat simpleDateFormat;

                // Strings longer than 11 characters are read as yyyy-MM-dd HH:mm:ss, and shorter
                // ones as yyyy-MM-dd.
                if (happenData.length() > 11) {
                    simpleDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);

                } else {
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
                            Locale.CHINA);
                }

                // 开始日期
                Calendar cal = Calendar.getInstance();

                cal.setTime(simpleDateFormat.parse(happenData));

                long lastTime = cal.getTimeInMillis();

                // 结束日期
                Calendar cal2 = Calendar.getInstance();

                long thisTime = cal2.getTimeInMillis();

                // Elapsed milliseconds are divided by one day and truncated toward zero. A time 36
                // hours ago gives 1, a time earlier today gives 0, and a date more than a day
                // ahead gives a negative count.
                long numberLate = (thisTime - lastTime) / (1000 * 60 * 60 * 24);

                int number = (int) numberLate;

                return number;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null, empty or unparseable input returns 0.
        return 0;

    }

    public static int getDayQuantity(Calendar calendarDate) {
        // Same whole-day count as getDayNumber, but from a Calendar. A null argument gives 0.
        if (calendarDate != null && !"".equals(calendarDate)) {
            int number;

            // 开始日期
            long lastTime = calendarDate.getTimeInMillis();

            // 结束日期
            Calendar cal2 = Calendar.getInstance();
            long thisTime = cal2.getTimeInMillis();

            long numberLate = (thisTime - lastTime) / (1000 * 60 * 60 * 24);

            number = (int) numberLate;

            return number;

        } else {
            return 0;
        }
    }

    public static int getWeekNumber(String happenData) {
        try {

            if (happenData != null && !"".equals(happenData)) {
                SimpleDateFormat simpleDateFormat;

                if (happenData.length() > 11) {
                    simpleDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);

                } else {
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
                            Locale.CHINA);
                }

                // 开始日期
                Calendar cal = Calendar.getInstance();

                cal.setTime(simpleDateFormat.parse(happenData));

                // Only the WEEK_OF_YEAR numbers are compared, not full dates.
                int lostWeek = cal.get(Calendar.WEEK_OF_YEAR);// 第几周

                cal.setTime(new Date());

                int thisWeek = cal.get(Calendar.WEEK_OF_YEAR);// 第几周

                Log.e(TAG, "lostWeek=" + lostWeek + ",thisWeek=" + thisWeek);

                int number = 0;
                // The result is the forward difference in week numbers, so a date whose week
                // number is equal to or higher than the current one gives 0.
                if (thisWeek > lostWeek) {
                    number = thisWeek - lostWeek;
                }

                return number;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }

    public static int getWeekOfMonth() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.WEEK_OF_MONTH);
    }

    public static String getThisDate() {
        // Today as yyyy-MM-dd. The yyyy-MM-dd min-date helpers start from this value.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date currentDate = new Date();
        String dataStr = sdf.format(currentDate);
        return dataStr;
    }

    /**
     * 获取当前详细时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getDate() {
        // The current second as yyyy-MM-dd HH:mm:ss. The food and locus min-date helpers start
        // from this value.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINA);
        Date currentDate = new Date();
        String dataStr = sdf.format(currentDate);
        return dataStr;
    }

    /**
     * Minutes since the given yyyy-MM-dd HH:mm:ss time, as a fraction: 90 seconds ago gives 1.5. A
     * future time or unparseable text leaves 0.
     */
    public static float getHomeSyncInterval(String currentDateTxt) {
        float intervalMin = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date currentDate = sdf.parse(currentDateTxt);
            long currentLong = currentDate.getTime();
            long now = new Date().getTime();
            if (now > currentLong) {
                long interval = now - currentLong;
                intervalMin = interval / 1000f / 60f;
            }
        } catch (ParseException e) {
        }
        return intervalMin;
    }

    /**
     * 获取当前时间，格式 HH:mm:ss
     */
    public static String getThisTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        Date currentDate = new Date();
        String dataStr = sdf.format(currentDate);
        return dataStr;
    }

    public static long compareTime(String lastTime) {
        // Returns the milliseconds from lastTime to now, so a future lastTime gives a negative
        // value. Null, empty or unparseable input gives 0.
        if (lastTime != null && !"".equals(lastTime)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.CHINA);

                Date imageDate = sdf.parse(lastTime);

                long last = imageDate.getTime();

                Date currentDate = new Date();

                long current = currentDate.getTime();
                Log.e(TAG, "上一条数据时间：" + last + ",当前时间:" + sdf.format(currentDate)
                        + ",差距为：" + current);
                return (current - last);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转化为 yyyy-MM-dd
     */
    public static String timeStr2DateStr(String timeStr) {

        // Null, empty or unparseable input comes back unchanged. Otherwise the time part is
        // dropped.
        if (timeStr != null && !"".equals(timeStr)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd",
                        Locale.CHINA);
                timeStr = sdfDay.format(sdf.parse(timeStr));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return timeStr;
    }

    public static String[] getWeekInfo() {
        String[] week = new String[2];
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Both dates come from setting DAY_OF_WEEK to 1 and then 7 on the same calendar. Which
        // Sunday and Saturday are picked follows that calendar's week definition.
        Calendar c = Calendar.getInstance(Locale.CHINA);
        // 本周日
        c.set(Calendar.DAY_OF_WEEK, 1);
        week[0] = sdf.format(c.getTime());
        // 本周六
        c.set(Calendar.DAY_OF_WEEK, 7);
        week[1] = sdf.format(c.getTime());
        return week;
    }

    public static String[] getWeekInfo(int weekAdd) {
        String[] week = new String[2];
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar c = Calendar.getInstance(Locale.CHINA);
        // Moving by whole weeks before setting the day picks the week: 0 is the current week, -1
        // the previous one and 1 the next.
        c.add(Calendar.DATE, (weekAdd * 7)); // 一周7天
        // 周日
        c.set(Calendar.DAY_OF_WEEK, 1);
        week[0] = sdf.format(c.getTime());
        // 周六
        c.set(Calendar.DAY_OF_WEEK, 7);
        week[1] = sdf.format(c.getTime());
        Log.e(TAG, "week[0]=" + week[0] + ",week[1]=" + week[1]);
        return week;
    }

    public static String[] getWeekDate(int weekAdd) {
        String[] week = new String[7];
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.add(Calendar.DATE, (weekAdd * 7)); // 一周7天
        // 从周日开始
        c.set(Calendar.DAY_OF_WEEK, 1);
        // Index 0 holds DAY_OF_WEEK 1 (Sunday) and index 6 holds 7 (Saturday), each set on the
        // same shifted calendar.
        week[0] = sdf.format(c.getTime());
        c.set(Calendar.DAY_OF_WEEK, 2);
        week[1] = sdf.format(c.getTime());
        c.set(Calendar.DAY_OF_WEEK, 3);
        week[2] = sdf.format(c.getTime());
        c.set(Calendar.DAY_OF_WEEK, 4);
        week[3] = sdf.format(c.getTime());
        c.set(Calendar.DAY_OF_WEEK, 5);
        week[4] = sdf.format(c.getTime());
        c.set(Calendar.DAY_OF_WEEK, 6);
        week[5] = sdf.format(c.getTime());
        c.set(Calendar.DAY_OF_WEEK, 7);
        week[6] = sdf.format(c.getTime());
        Log.e(TAG, "week[0]=" + week[0] + ",week[1]=" + week[1] + ",week[2]="
                + week[2] + ",week[3]=" + week[3] + ",week[4]=" + week[4]
                + ",week[5]=" + week[5] + ",week[6]=" + week[6]);
        return week;
    }

    public static String[] getChinaWeekDate(int weekAdd) {
        String[] week = new String[7];
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar c = Calendar.getInstance(Locale.CHINA);
        // Making Monday the first day makes DAY_OF_WEEK 2 to 7 resolve within the Monday-based
        // week of the shifted date, so index 0 is that Monday.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.add(Calendar.DATE, (weekAdd * 7)); // 一周7天
        // 从周一开始
        c.set(Calendar.DAY_OF_WEEK, 2);
        week[0] = sdf.format(c.getTime());
        c.set(Calendar.DAY_OF_WEEK, 3);
        week[1] = sdf.format(c.getTime());
        c.set(Calendar.DAY_OF_WEEK, 4);
        week[2] = sdf.format(c.getTime());
        c.set(Calendar.DAY_OF_WEEK, 5);
        week[3] = sdf.format(c.getTime());
        c.set(Calendar.DAY_OF_WEEK, 6);
        week[4] = sdf.format(c.getTime());
        c.set(Calendar.DAY_OF_WEEK, 7);
        week[5] = sdf.format(c.getTime());
        // 周日取周一之后第6天
        week[6] = DateUtil.getDateString(week[0], 6);
        Log.e(TAG, "week[0]=" + week[0] + ",week[1]=" + week[1] + ",week[2]="
                + week[2] + ",week[3]=" + week[3] + ",week[4]=" + week[4]
                + ",week[5]=" + week[5] + ",week[6]=" + week[6]);
        return week;
    }

    public static String getWeekCodeOfDate(String happenData) {

        if (happenData != null && !"".equals(happenData)) {
            try {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                        Locale.CHINA);

                Date date = sdf.parse(happenData);

                String[] weekDaysCode = {"0", "1", "2", "3", "4", "5", "6"};

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                // Subtracting one maps Sunday to "0" through Saturday to "6". Null, empty or
                // unparseable input also gives "0", the same as Sunday.
                int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

                return weekDaysCode[intWeek];

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "0";
    }

    public static String second2time(int second, String format) {
        // Integer division drops leftover seconds, so 150 seconds is shown as 2 minutes.
        return minuteToTimeString((second / 60), format);
    }

    /**
     * @param minute 分钟时间数，format 中 hh 为小时单位，mm 为分钟单位，demo : 2时0分 显示2hh0mm
     * @param format 格式
     * @return if 分钟为0，直接返回0h if 分钟为整点，显示 *h if 其他正常显示时间
     */
    public static String minuteToTimeString(int minute, String format) {
        String time = "";

        // format is split on "mm". The text before it, with "hh" removed, is the hour unit, and
        // the text after it is the minute unit; "hhHmmM" gives "H" and "M".
        String[] split = format.split("mm");
        String hh = split[0].replace("hh", "");
        String mm = "";
        if (split.length >= 2) {
            mm = split[1];
        }
        // Traced with "hhHmmM": 0 or less gives "0H", 45 gives "45M", 120 gives "2H" and 125 gives
        // "2H5M".
        if (minute <= 0) {
            time = "0" + hh;
        } else if (minute < 60) {
            time = minute + mm;
        } else if (minute >= 60) {
            if (minute % 60 == 0) {
                time = minute / 60 + hh;
            } else {
                time = minute / 60 + hh;
                time += (minute % 60) + mm;
            }
        }
        return time;
    }

    /**
     * 比较日期
     *
     * @param formatStr 指定日期字符串格式
     * @param defDate   基准日期
     * @param srcDate   比较日期
     * @return defDate是否早于srcDate
     */
    public static boolean compareDate(String formatStr, String defDate,
                                      String srcDate) {
        // A date that fails to parse keeps the instant taken when the method started, so a
        // comparison is still made. Equal dates return false.
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.CHINA);
        Date d1 = new Date();
        Date d2 = new Date();
        try {
            d1 = sdf.parse(defDate);
            d2 = sdf.parse(srcDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d1.before(d2);
    }

    /**
     * 获取最小日期
     */
    public static String getDailyTargetMinDateStr(List<DailyTargetModel> dailyTargets) {
        // Starts from today, so a null or empty list returns today. Only dates strictly earlier
        // than the running minimum replace it; dates of yesterday and three days ago give three
        // days ago.
        String minDate = getThisDate();
        if (dailyTargets != null && dailyTargets.size() > 0) {
            for (DailyTargetModel d : dailyTargets) {
                if (compareDate("yyyy-MM-dd", d.getHappenDate(), minDate)) {
                    minDate = d.getHappenDate();
                }
            }
        }
        return minDate;
    }

    /**
     * 获取最小日期
     */
    public static String getSleepMinDateStr(List<SleepModel> list) {
        // Same scan as getDailyTargetMinDateStr, for sleep records in yyyy-MM-dd.
        String minDate = getThisDate();
        if (list != null && list.size() > 0) {
            for (SleepModel s : list) {
                if (compareDate("yyyy-MM-dd", s.getHappenDate(), minDate)) {
                    minDate = s.getHappenDate();
                }
            }
        }
        return minDate;
    }

    /**
     * 获取最小日期
     */
    public static String getFoodMinDateStr(List<FoodModel> list) {
        // Compares in full yyyy-MM-dd HH:mm:ss form, starting from the current second, so each
        // happenDate needs a time part to parse.
        String minDate = getDate();
        if (list != null && list.size() > 0) {
            for (FoodModel s : list) {
                if (compareDate("yyyy-MM-dd HH:mm:ss", s.getHappenDate(), minDate)) {
                    minDate = s.getHappenDate();
                }
            }
        }
        return minDate;
    }

    /**
     * 获取最小日期
     */
    public static String getLocusMinDateStr(List<LocusModel> list) {
        // Same scan as getFoodMinDateStr, for locus records.
        String minDate = getDate();
        if (list != null && list.size() > 0) {
            for (LocusModel s : list) {
                if (compareDate("yyyy-MM-dd HH:mm:ss", s.getHappenDate(), minDate)) {
                    minDate = s.getHappenDate();
                }
            }
        }
        return minDate;
    }

    /**
     * 获取最小日期
     */
    public static String getOriginalMinDateStr(List<OriginalDataModel> list) {
        // Same yyyy-MM-dd scan, starting from today, for original data records.
        String minDate = getThisDate();
        if (list != null && list.size() > 0) {
            for (OriginalDataModel s : list) {
                if (compareDate("yyyy-MM-dd", s.getHappenDate(), minDate)) {
                    minDate = s.getHappenDate();
                }
            }
        }
        return minDate;
    }

    /**
     * 秒数转为时间文字，format 中 mm 为分钟单位，ss 为秒单位
     */
    public static String secondToTimeString(long second, String format) {
        String time = "";
        // Mirrors minuteToTimeString one unit lower. With "mmMssS" the units are "M" and "S", so
        // 30 gives "30S", 120 gives "2M" and 130 gives "2M10S".
        String[] split = format.split("ss");
        String mm = split[0].replace("mm", "");
        String ss = "";
        if (split.length >= 2) {
            ss = split[1];
        }
        if (second <= 0) {
            time = "0" + mm;
        } else if (second < 60) {
            time = second + ss;
        } else if (second >= 60) {
            if (second % 60 == 0) {
                time = second / 60 + mm;
            } else {
                time = second / 60 + mm;
                time += (second % 60) + ss;
            }
        }
        return time;
    }

    public static int getMinuteQuantity(Calendar calendarDate) {
        // Minutes since midnight of the calendar's time, ignoring date and seconds: 13:05 gives
        // 785.
        int hour = calendarDate.get(Calendar.HOUR_OF_DAY);

        int minute = calendarDate.get(Calendar.MINUTE);

        return (hour * 60 + minute);
    }

    public static String getDateStr(Calendar calendarDate, int day) {
        // 第几天减去单位天数
        Calendar cal = Calendar.getInstance();
        // The shift is applied to a separate Calendar, so calendarDate keeps its time. day may be
        // negative.
        cal.setTime(calendarDate.getTime());
        cal.add(Calendar.DATE, day);
        Date date = cal.getTime();
        String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
        return dateStr;
    }

}
