/*
 * Loads everything for one calendar day and one user at construction: the goal in force by the
 * day's end, passive entries, active sessions, and the longest sleep in the window. The totals sum
 * passive entries and ignore negatives. The getSetof lists lay passive entries into a 96-slot grid
 * padded with zeros, and sleep quality comes from the sleep's byte data. Pressed flags run
 * parallel to the active sessions. Sunrise and sunset stay null until updateSunriseSunsetTime is
 * called.
 */
package com.quadador.magellanactive.data;

import android.content.Context;

import com.quadador.magellanactive.utilities.DateFormatter;
import com.quadador.magellanactive.utilities.SunRiseSetCalc;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OneDayData {
	/**
	 * 24 hours × 4 quarter-hours = 96 graph slots per day.
	 */
	private static final int PASSIVE_ITEMS_IN_ONE_DAY = 24 * 4;

	private Context mAppContext;
	private Date mDate;
	private Goal mGoal;
	private List<Passive> mPassiveList;
	private List<Active> mActiveList;
	private List<Boolean> mActivePressedList;
	private Sleep mSleep;
	private Date mSunrise;
	private Date mSunset;
	
	public OneDayData(Context appContext, Date date, int userId) {
		mAppContext = appContext;
		assert mAppContext != null;
		mDate = date;
		
		// The query window runs from DateFormatter.clock00 to clock24 of the given date.
		Date starttime = DateFormatter.clock00(date);
		Date endtime = DateFormatter.clock24(date);

		mGoal = DBAdapter.selectGoalDataBeforeTime(mAppContext, endtime, userId);
		// The loaded Goal is scaled in place, once per constructed day. A sleep goal of 8 becomes
		// 480, and a distance goal of 5 becomes 5000.
		mGoal.setSleepGoal(mGoal.getSleepGoal() * 60);
		mGoal.setDistanceGoal(mGoal.getDistanceGoal() * 1000);
		
		mPassiveList = DBAdapter.selectPassiveData(mAppContext, starttime, endtime, userId);
		
		mActiveList = DBAdapter.selectActiveData(mAppContext, starttime, endtime, userId);
        // One false flag per active session, at the same index; when no active list is returned,
        // the flag list stays null too.
        if (mActiveList != null) {
            mActivePressedList = new ArrayList<>();
            for (int i =0; i<mActiveList.size(); ++i) {
                mActivePressedList.add(false);
            }
        }

		List<Sleep> sleepList = DBAdapter.selectSleepData(mAppContext, starttime, endtime, userId);
		// A day can hold several sleeps; only the one chosen by getLongestSleep is kept.
		mSleep = getLongestSleep(sleepList);
	}
	
	public int getTotalSteps() {
		int steps = 0;
		
		if (mPassiveList != null && mPassiveList.size() > 0){
			for (Passive passive : mPassiveList) {
				// Negative entries count as zero, so entries 100, -5 and 40 total 140.
				steps += (passive.getSteps() > 0 ? passive.getSteps() : 0);  // in case of steps < 0
			}
		}
		return steps;
	}

	public float getTotalDistance() {
		float distance = 0;

		if (mPassiveList != null && mPassiveList.size() > 0) {
			for (Passive passive : mPassiveList) {
				distance += (passive.getDistance() > 0.0f ? passive.getDistance() : 0);
			}
		}
		return distance;
	}

	public int getTotalCalories() {
		int calories = 0;
		
		if (mPassiveList != null && mPassiveList.size() > 0) {
			for (Passive passive : mPassiveList) {
				calories += (passive.getCalories() > 0 ? passive.getCalories() : 0);  // in case of calories < 0
			}
		}
		return calories;
	}

	public float getTotalSleepPeriod() {
		return mSleep != null ? mSleep.getSleepPeriod() : 0.0f;
	}
	
	/**
	 * Gives 96 entries when passive data exists, and an empty list when there is none, because
	 * getSetOfPassiveData returns early.
	 */
	public List<Float> getSetofStep() {
		List<Float> stepset = new ArrayList<>(); 
		getSetOfPassiveData(stepset, null, null);
		return stepset;
	}
	
	public List<Float> getSetofDistance() {
		List<Float> distanceSet = new ArrayList<>();
		getSetOfPassiveData(null, distanceSet, null);
		return distanceSet;
	}
	
	public List<Float> getSetofCalory() {
		List<Float> calorySet = new ArrayList<>();
		getSetOfPassiveData(null, null, calorySet);
		return calorySet;
	}
	
	/**
	 * One float per byte of the sleep's data, in order; the list is empty when the day has no
	 * sleep.
	 */
	public List<Float> getSetofSleepQuality() {
		List<Float> qualityset = new ArrayList<>(); 
		if (mSleep != null) {
			byte[] quality = mSleep.getSleepData();
			for (byte q : quality) {
				qualityset.add((float)q);
			}
		}
		return qualityset;
	}

    /**
     * Out-of-range indexes are ignored. Flags only ever turn true and are never reset here.
     */
    public void updateActivePressedState(int index) {
        if (index >= 0 && index < mActivePressedList.size()) {
            mActivePressedList.set(index, true);
        }
    }

    /**
     * Recomputes both times for this day's date at the given coordinates, replacing earlier
     * values.
     */
    public void updateSunriseSunsetTime(double latitude, double longitude) {
        SunRiseSetCalc sunRiseSetCalc = new SunRiseSetCalc();
        sunRiseSetCalc.calcSunRiseSetWithDate(mDate, latitude, longitude);
        mSunrise = sunRiseSetCalc.getRiseTime();
        mSunset = sunRiseSetCalc.getSetTime();
    }

	public Date getDate() {
		return mDate;
	}

	public Goal getGoal() {
		return mGoal;
	}
	
	public List<Active> getActiveList() {
		return mActiveList;
	}

    public List<Boolean> getActivePressedList() {
        return mActivePressedList;
    }

	public List<Date> getActiveStartTimeList() {
        List<Date> list = null;
        if (mActiveList != null) {
            list = new ArrayList<>();
            for (Active active: mActiveList) {
                list.add(active.getStartTime());
            }
        }
		return list;
	}
	
	public Sleep getSleep() {
		return mSleep;
	}

	public Date getSunrise() {return mSunrise;}

	public Date getSunset() {return mSunset;}

	/**
	 * Fills any chosen subset of the three lists in one pass, skipping null ones. It first adds
	 * totalMinutes/15 zero slots before the first entry; for example, 380 gives 25 slots. Each
	 * entry then takes the next slot in list order, whatever its own time. The total is capped at
	 * 96, and zeros fill the rest.
	 */
	private void getSetOfPassiveData(List<Float> steps, List<Float> distance, List<Float> calories) {
		if (mPassiveList == null || mPassiveList.size() <= 0){
			return ;
		}
		
		int counter = 0;
        Date firstItemDate = mPassiveList.get(0).getDatetime();
        int minutes = DateFormatter.totalMinutes(firstItemDate);
        // pad the 15-minute slots before the first passive item
        for (int i = 0; i < minutes / 15 && counter < PASSIVE_ITEMS_IN_ONE_DAY; i++,counter++) {
            if (steps != null) {
                steps.add(0.0f);
            }
            if (distance != null) {
                distance.add(0.0f);
            }
            if (calories != null) {
                calories.add(0.0f);
            }
        }

		for (Passive passive: mPassiveList) {
			if (counter >= PASSIVE_ITEMS_IN_ONE_DAY) {
				break;
			}
			if (steps != null) {
				steps.add((float)(passive.getSteps() * 1.0));
			}
			if (distance != null) {
				distance.add(passive.getDistance());
			}
			if (calories != null) {
				calories.add((float)(passive.getCalories() * 1.0f));
			}
			counter++;
		}

		while (counter < PASSIVE_ITEMS_IN_ONE_DAY) {
			if (steps != null) {
				steps.add(0.0f);
			}
			if (distance != null) {
				distance.add(0.0f);
			}
			if (calories != null) {
				calories.add(0.0f);
			}
			counter++;
		}
	}

	/**
	 * Ranks sleeps by total time. Because <= lets later entries replace earlier ones on a tie,
	 * totals of 300, 420 and 420 select the third. An empty or null list gives null.
	 */
	private Sleep getLongestSleep(List<Sleep> sleepList) {
		Sleep sleep = null;
		
		if (sleepList != null && sleepList.size() > 0) {
			sleep = sleepList.get(0);
			for (Sleep s : sleepList) {
				if (sleep.getTotalTime() <= s.getTotalTime()) {
					sleep = s;
				}
			}
		}
		return sleep;
	}
}
