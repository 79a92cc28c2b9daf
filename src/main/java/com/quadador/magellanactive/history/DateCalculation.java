/*
 * Static date helpers for the history screens: they build week-range titles and per-day activity
 * titles, and they clamp a chosen date between the earliest stored record and now. They also
 * interleave null placeholders into a data list and its title list, so that the two lists line up
 * index by index as header or row. The earliest record date for each tab kind is cached in static
 * fields. selectEarliestDate fills that cache, either on demand or from captureEarliestDate after
 * a 500 ms delay. getEarliestDate and makeValidDate only read the cache, so they see null until
 * one of those has run.
 */
package com.quadador.magellanactive.history;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.Active;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.OneDayData;
import com.quadador.magellanactive.data.Passive;
import com.quadador.magellanactive.data.Sleep;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateCalculation {

	/**
	 * Number of days in one search window; getStartDate steps back ONCE_SEARCH_NUM - 1 days, so
	 * the window includes endDate itself.
	 */
	private static final int ONCE_SEARCH_NUM = 20;
	/**
	 * Cache per tab kind: tab ids 0 to 2 share earliestCommDate, 3 uses earliestSleepDate and 4
	 * uses earliestActiveDate.
	 */
	private static Date earliestCommDate, earliestSleepDate, earliestActiveDate;
	
	/**
	 * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December.
	 */
	private static final int[] MONTHS = {
			R.string.JAN, R.string.FEB, R.string.MAR, R.string.APR, R.string.MAY, R.string.JUN,
			R.string.JUL, R.string.AUG, R.string.SEP, R.string.OCT, R.string.NOV, R.string.DEC
	};
	
	/**
	 * The first title covers the week holding endDate (THIS_WEEK when endDate is today). The loop
	 * then walks back one Sunday at a time, and each title spans that Sunday's Monday to the
	 * Sunday. Example: endDate is a Wednesday and startDate is 19 days earlier; Sundays 3, 10 and
	 * 17 days back add three titles, and the Sunday 24 days back is before startDate, which ends
	 * the loop.
	 */
	public static List<String> GetTitleStrings(Context context, Date startDate, Date endDate) {
		List<String> titles = new ArrayList<String>();
		
		if (isCurrentDay(endDate)) {
			titles.add(context.getResources().getString(R.string.THIS_WEEK));
		} else {
			titles.add(getTitle(endDate));
		}
		
		Date date = getPreviousDay(getMonday(endDate), 1);
		while(!date.before(startDate))
		{
			titles.add(getTitle(date));
			date = getPreviousDay(date, 7);
		}
		return titles;
	}
	
	/**
	 * A date at or before the earliest record's day (hour, minute and second zeroed) becomes that
	 * value, and a date after now becomes now. Anything in between is returned as is. The earliest
	 * date comes from the cache, which must be filled first.
	 */
	public static Date makeValidDate(Date date, int tabid) {
		Date minDate = getPureDate(getEarliestDate(tabid));
		Date todayDate = new Date();
		if (date.after(minDate)) {
			if (date.after(todayDate)) {
				return todayDate;
			}
		} else {
			return minDate;
		}
		
		return date;
	}
	
	private static String getTitle(Date lastDate) {
		// Month names come from SimpleDateFormat in the default locale, unlike getActiveTitle,
		// which uses string resources.
		SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd, yyyy"); 
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd"); 
		SimpleDateFormat sdf3 = new SimpleDateFormat("MMM dd"); 
		Calendar c = Calendar.getInstance();
		c.setTime(lastDate);
		int endMonth = c.get(Calendar.MONTH);
		
		Date mondayDate = getMonday(lastDate);
		c.setTime(mondayDate);
		int startMonth = c.get(Calendar.MONTH);
		
		// The Monday's "MMM dd, yyyy" text gets "-dd" of lastDate inserted before the comma, or
		// "-MMM dd" when the month changed. The year shown is therefore always the Monday's.
		StringBuffer title = new StringBuffer(sdf1.format(mondayDate));
		int commaIndex = title.indexOf(",");
		if (endMonth == startMonth) {
			title.insert(commaIndex, "-" + sdf2.format(lastDate));
		} else {
			title.insert(commaIndex, "-" + sdf3.format(lastDate));
		}
		return title.toString();
	}
	
	private static String getMonthString(Context context, int month){
		return context.getString(MONTHS[month]);
	} 
	
	private static String getActiveTitle(Context context, Date date) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd, yyyy");

		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int month = c.get(Calendar.MONTH);
		
		// The month name is read from resources through MONTHS, then " dd, yyyy" is appended.
		StringBuffer title = new StringBuffer(getMonthString(context, month));
		title.append(" ");
		title.append(sdf1.format(date));
		
		return title.toString();
	}
	
	private static Date getMonday(Date date) {

		int mondayPlus = getDaysSinceMonday(date);

		return getPreviousDay(date, mondayPlus);
	}

	/**
	 * Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. The result maps Monday to 0 and
	 * Saturday to 5, and Sunday to 6, so weeks start on Monday whatever the locale says.
	 */
	private static int getDaysSinceMonday(Date date) {
		Calendar cd = Calendar.getInstance();
		cd.setTime(date);
		int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
		return (dayOfWeek == 1) ? 6 : (dayOfWeek - 2);
	}

	public static boolean isCurrentDay(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
	
		String input = sdf.format(date);
		String today = sdf.format(new Date());
	
		return input.equalsIgnoreCase(today);
	}

	/**
	 * Two dates are compared by their formatted day text in the default time zone, so the times of
	 * day are ignored.
	 */
	public static boolean isSameDay(Date d1, Date d2) {
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
	
		String s1 = sdf.format(d1);
		String s2 = sdf.format(d2);
	
		return s1.equalsIgnoreCase(s2);
	}
	
	/**
	 * The Calendar is lenient, so a day below 1 rolls into the previous month; for example, day 2
	 * minus 5 lands three days before the 1st. The time of day is kept.
	 */
	public static Date getPreviousDay(Date date, int interval) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int day = c.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DAY_OF_MONTH, day - interval);

		return c.getTime();
	}
	
	public static Date getfutureDay(Date date, int interval) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int day = c.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DAY_OF_MONTH, day + interval);

		return c.getTime();
	}
	
	public static Date getPureDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);

		return c.getTime();
	}
	
	/**
	 * Turns the data list and the title list into parallel lists in which each index holds either
	 * a title or a day entry, with null in the other list. todayPlusdays is the number of days
	 * from Monday through endDate. If endDate is a Wednesday and the first title is THIS_WEEK,
	 * index 0 is a header, indexes 1 to 3 are days, 4 is a header, 5 to 11 are days and 12 is a
	 * header. titles must not be empty.
	 */
	public static void reArrangementList(Context mContext, Date endDate, List<OneDayData> oneDayDataArray, List<String> titles) {
		int validNum = oneDayDataArray.size() + titles.size();
		
		int todayPlusdays = getDaysSinceMonday(endDate) + 1;
		
		if (titles.get(0).equals(mContext.getResources().getString(R.string.THIS_WEEK))) {
			oneDayDataArray.add(0,null);
			
			for (int i = 1; i <= todayPlusdays; i++) {
				titles.add(i, null);
			}
		} else if (todayPlusdays != 7){
			// The partial week of endDate loses its header: here its days fill indexes 0 to
			// todayPlusdays with no title above them, and validNum shrinks to match.
			titles.remove(0);
			validNum--;
			todayPlusdays -= 1;
			for (int i = 0; i <= todayPlusdays; i++) {
				titles.add(i, null);
			}
		} else {
			oneDayDataArray.add(0, null);
			for (int i = 1; i <= todayPlusdays; i++) {
				titles.add(i, null);
			}
		}
		
		for (int i = todayPlusdays + 1; i < validNum; i++) {
			// After the first week, each block of 8 slots is one header followed by seven days.
			if ((i - todayPlusdays - 1) % 8 == 0) {
				oneDayDataArray.add(i, null);
			} else {
				titles.add(i, null);
			}
		}
	}

	/**
	 * Expects a non-empty activity list and one title per run of same-day entries, as
	 * GetActiveTitleStrings builds. Index 0 is a header and index 1 the first activity. When the
	 * entry read at i starts a new day, a null is inserted before it, so the next pass reads that
	 * same entry again and finds it on preDate's day.
	 */
	public static void reArrangementActiveList(List<Active> activeDataArray, List<String> titles) {
		int validActiveNum = activeDataArray.size() + titles.size();
		
		Date preDate = activeDataArray.get(0).getStartTime();
		
		activeDataArray.add(0, null);
		titles.add(1, null);
		
		for (int i = 2; i < validActiveNum; i++) {
			Date date = activeDataArray.get(i).getStartTime();
			if (isSameDay(date, preDate)) {
				titles.add(i, null);
			} else {
				activeDataArray.add(i, null);
			}
			preDate = date; 
		}
	}

	/**
	 * Queries the earliest record of the tab's kind for CommProfileUIActivity.user, using
	 * datetime, sleep end time or activity start time. Falls back to now when there is no record,
	 * and stores the result in the cache. An unknown tabid returns now without caching anything.
	 */
	public static Date selectEarliestDate(Context context, int tabid) {
		Date date = new Date();
		
		switch (tabid){
		case 0:
		case 1:
		case 2:	
			Passive p = DBAdapter.selectEarliestPassiveData(context, CommProfileUIActivity.user);
			if (p != null) {
				date = p.getDatetime();
			}
			earliestCommDate = date;
			break;
		case 3:	
			Sleep s = DBAdapter.selectEarliestSleepData(context, CommProfileUIActivity.user);
			if (s != null) {
				date = s.getEndTime();
				}
				earliestSleepDate = date;
				break;
		case 4:	
			Active a = DBAdapter.selectEarliestActiveData(context, CommProfileUIActivity.user);
			if (a != null){
				date = a.getStartTime();
			}
			earliestActiveDate =date;
			break;
		}
		return date;
	}
	
	/**
	 * The Handler is bound to the calling thread's Looper, so the three database queries run on
	 * that thread 500 ms later.
	 */
	public static void captureEarliestDate(final Context context) {

		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			public void run(){
				earliestCommDate = DateCalculation.selectEarliestDate(context, 0);
				earliestSleepDate  = DateCalculation.selectEarliestDate(context, 3);
				earliestActiveDate = DateCalculation.selectEarliestDate(context, 4);
				Log.e("elz", "earliestCommDate = "+earliestCommDate.toString());
				Log.e("elz", "earliestSleepDate = "+earliestSleepDate.toString());
				Log.e("elz", "earliestActiveDate = "+earliestActiveDate.toString());
			}
		}, 500 );
	}
	
	/**
	 * Returns null for a kind that has not been cached yet; any other tab id reads the comm date.
	 */
	public static Date getEarliestDate(int tabid){
		Date date;
		switch (tabid){
		case 0:
		case 1:
		case 2:	
			date =earliestCommDate;
			break;
		case 3:	
			date =earliestSleepDate;
			break;
		case 4:	
			date = earliestActiveDate;
			break;
		default:	
			date = earliestCommDate; 
			break;
		}
		return date;
	}
	
	/**
	 * Example: for endDate on the 20th, the start is the 1st at the same time of day, which makes
	 * a 20-day window.
	 */
	public static Date getStartDate(Date endDate) {
		Calendar c = Calendar.getInstance();
		c.setTime(endDate);
		int day = c.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DAY_OF_MONTH, day - ONCE_SEARCH_NUM +1);

		return c.getTime();
	}
	
	/**
	 * Adds a title only when an entry's day differs from the first entry of the current run, so
	 * the list must be grouped by day. A null or empty list gives no titles.
	 */
	public static List<String> GetActiveTitleStrings(Context context, List<Active> activeDataArray) {
		List<String> titles = new ArrayList<String>();
		Date date = new Date();
		if((activeDataArray != null) && (activeDataArray.size() > 0)){
			date = activeDataArray.get(0).getStartTime();
			titles.add(getActiveTitle(context, date));
			
			Date startDate = date;
			for (int i = 1; i < activeDataArray.size(); i++) {
				date = activeDataArray.get(i).getStartTime();
				
				if (isSameDay(startDate, date)) {
					continue;
				}
				titles.add(getActiveTitle(context, date));
				startDate = date;
			}
		}
		return titles;
	}

	/**
	 * The bar is added centered over the activity's content frame and starts hidden (GONE), so the
	 * caller must make it visible. A null drawable keeps the default indeterminate animation.
	 */
	public static ProgressBar createProgressBar(Activity activity, Drawable customIndeterminateDrawable) {
		final FrameLayout rootContainer = (FrameLayout) activity
				.findViewById(android.R.id.content);
		final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;

		ProgressBar asyncProgressBar = new ProgressBar(activity);
		asyncProgressBar.setVisibility(View.GONE);
		asyncProgressBar.setLayoutParams(lp);
		if (customIndeterminateDrawable != null) {
			asyncProgressBar.setIndeterminateDrawable(customIndeterminateDrawable);
		}
		rootContainer.addView(asyncProgressBar);

		return asyncProgressBar;
	}	
}
