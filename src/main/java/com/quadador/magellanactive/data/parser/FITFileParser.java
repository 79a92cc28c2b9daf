/*
 * Decodes FIT files with the Garmin FIT SDK on a background thread, builds Active records with
 * their laps, and inserts them into the database for the user in CommProfileUIActivity.user.
 * parseFile starts a ParseThread when idle and otherwise queues the path. The thread works through
 * the current path and then the queue via dequeueFile, reporting start, 50 percent, and then
 * finish or failure to the listener for each file. stopParse sets the abort flag, waits for the
 * thread, then clears the queue.
 */
package com.quadador.magellanactive.data.parser;

import android.content.Context;
import android.util.Log;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.ActivityMesgListener;
import com.garmin.fit.Decode;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LapMesgListener;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionMesgListener;
import com.quadador.magellanactive.data.Active;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Lap;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class FITFileParser extends DataParser {

	private static final String TAG = "echo_FITFileParser";

	public static final String FITFILE_DIR = "fitfile";

	private ParseThread mParseThrd = null;
	/**
	 * Volatile so the worker sees the write from stopParse without locking. It is checked only
	 * between files, so a file already being decoded is finished first.
	 */
	private volatile boolean mIsAbort = false;


	public FITFileParser(Context context) {
		super(context);
	}

	@Override
	public void parseFile(String filepath) {
		if (isParsing()) {
			queueFile(filepath);
		}
		else {
			try {
				// Waits for the previous worker to exit before the field is reused for a new
				// thread.
				if (mParseThrd != null) {
					mParseThrd.join();
					mParseThrd = null;
				}
				// Resets the flag so that an earlier stopParse does not end the new run at once.
				mIsAbort = false;
				// Set before start so the loop condition in run sees a path on its first check.
				mCurParsingFilePath = filepath;
				mParseThrd = new ParseThread();
				mParseThrd.start();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void stopParse() {
		try {
			if (mParseThrd != null) {
				// Setting the flag before join makes the loop stop after the current file instead
				// of working through the whole queue.
				mIsAbort = true;
				mParseThrd.join();
				mParseThrd = null;
			}

			// Runs even when no thread exists, so queued paths are dropped in every case.
			clearParsing();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
	}


	private class ParseThread extends Thread {
		@Override
		public void run() {
			// The loop ends on abort, when dequeueFile leaves no current path, or when no positive
			// user id is set. In the last two cases any queued paths stay in mPendingFiles.
			while ((! mIsAbort) && (mCurParsingFilePath != null) && (CommProfileUIActivity.user > 0)) {
				notifyParseStart();

				ArrayList<Active> newActivityList = parseFileInternal();

				// 50 is the only progress value reported, sent once per file after decoding.
				notifyDoingParse(50.0f);
				// A null or empty list is reported as a failure, so a readable file with no
				// activity messages counts as failed.
				if ((newActivityList != null) && (! newActivityList.isEmpty())) {
					insertFITResult(newActivityList);
					notifyParseFinish();
					Log.d(TAG, "Insert activities into database: " + newActivityList.size() + 
							" [" + newActivityList.get(0).getStartTime() + ", " + newActivityList.get(newActivityList.size() - 1).getStartTime() + "]");
				}
				else {
					notifyParseFailure();
				}

				dequeueFile();
			}
			// Makes isParsing false after an abort or a missing user, so the next parseFile starts
			// a new thread.
			mCurParsingFilePath = null;
		}

		private InputStream openFITFile(String filepath) {
			return openFile(filepath);
		}

		private void closeFITFile(InputStream is) {
			closeFile(is);
		}

		private ArrayList<Active> parseFileInternal() {
			ArrayList<Active> retActiveList = null;

			if (mCurParsingFilePath == null) {
				return retActiveList;
			}

			InputStream is = openFITFile(mCurParsingFilePath);
			if (is == null) {
				Log.e(TAG, "Can't open file: " + mCurParsingFilePath);
				return retActiveList;
			}

			Decode decode = new Decode();
			if (! decode.checkFileIntegrity(is)) {
				Log.e(TAG, "FIT file Integrity error");
				closeFITFile(is);
				return retActiveList;
			}
			else {
				closeFITFile(is);
			}
			// The integrity check consumes the stream, so reopen it for decoding
			is = openFITFile(mCurParsingFilePath);

			// The broadcaster passes each decoded message to the listeners for its type. Because
			// one ParseListener is registered for all three types, it collects activity, session
			// and lap messages in file order.
			MesgBroadcaster mesgBroadcaster = new MesgBroadcaster(decode);
			ParseListener listener = new ParseListener();
			mesgBroadcaster.addListener((ActivityMesgListener) listener);
			mesgBroadcaster.addListener((SessionMesgListener) listener);
			mesgBroadcaster.addListener((LapMesgListener) listener);
			try {
				mesgBroadcaster.run(is);
			}
			catch (FitRuntimeException e) {
				Log.e(TAG, "FitRuntimeException Run MesgBroadcaster error");
				e.printStackTrace();
				closeFITFile(is);
				return retActiveList;
			}

			closeFITFile(is);


			// Messages are matched by position. Each activity message takes the next
			// getNumSessions sessions, and those sessions' lap counts take the next laps. Example:
			// activities with 2 and 1 sessions, and sessions with 3, 1 and 2 laps, give the first
			// activity sessions 0 to 1 and laps 0 to 3, and the second session 2 and laps 4 to 5.
			int activitySessionsCount = 0;
			int activityLapsCount = 0;
			retActiveList = new ArrayList<Active>();
			int curSessionIndex = 0, curLapIndex = 0;
			for (ActivityMesg activityMesg : listener.mActivityMesgList) {
				Active newActivity = new Active();

				activitySessionsCount = activityMesg.getNumSessions();
				activityLapsCount = 0;
				for (int i = curSessionIndex; i < (curSessionIndex + activitySessionsCount); i++) {
					SessionMesg sessionMesg = listener.mSessionMesgList.get(i);
					// Keeps the earliest session start as the activity start.
					if ((newActivity.getStartTime() == null) || (newActivity.getStartTime().getTime() > sessionMesg.getStartTime().getDate().getTime())) {
						newActivity.setStartTime(new Date(sessionMesg.getStartTime().getDate().getTime()));
					}
					// Times are summed and cast to int, while distance and calories are summed
					// across the activity's sessions.
					newActivity.setElapsedTime((int) (newActivity.getElapsedTime() + sessionMesg.getTotalElapsedTime()));
					newActivity.setRecordedTime((int) (newActivity.getRecordedTime() + sessionMesg.getTotalTimerTime()));
					newActivity.setTotalDistance(newActivity.getTotalDistance() + sessionMesg.getTotalDistance());
					newActivity.setTotalCalories(newActivity.getTotalCalories() + sessionMesg.getTotalCalories().intValue());

					activityLapsCount += sessionMesg.getNumLaps().intValue();
				}
				curSessionIndex += activitySessionsCount;

				ArrayList<Lap> lapsList = new ArrayList<Lap>();
				// Caps the lap count at the number of decoded laps left.
				if (activityLapsCount > listener.mLapMesgList.size() - curLapIndex) {
					activityLapsCount = listener.mLapMesgList.size() - curLapIndex;
				}
				for (int i = curLapIndex; i < (curLapIndex + activityLapsCount); i++) {
					LapMesg lapMesg = listener.mLapMesgList.get(i);
					Lap newLap = new Lap();
					newLap.setStartTime(lapMesg.getStartTime().getDate());
					newLap.setElapsedTime(lapMesg.getTotalElapsedTime().intValue());
					newLap.setRecordedTime(lapMesg.getTotalTimerTime().intValue());
					newLap.setDistance(lapMesg.getTotalDistance());
					// Each cycle counts as two steps
					newLap.setSteps(lapMesg.getTotalCycles().intValue() * 2);
					// Lap steps add up to the activity total.
					newActivity.setTotalSteps(newActivity.getTotalSteps() + newLap.getSteps());
					newLap.setCalories(lapMesg.getTotalCalories());
					lapsList.add(newLap);
				}
				newActivity.setLap(lapsList);
				curLapIndex += activityLapsCount;

				// The user id is read at parse time, not when the parse was requested.
				newActivity.setUserId(CommProfileUIActivity.user);

				retActiveList.add(newActivity);
			}

			return retActiveList;
		}

		private void insertFITResult(ArrayList<Active> activityList) {
			// When no positive user is set the insert is skipped, although run still reports
			// finish.
			if (CommProfileUIActivity.user > 0) {
				DBAdapter.insertActive(mContext, activityList);
			}
		}


		/**
		 * Lists are filled in arrival order and are public so that parseFileInternal can read them
		 * after the broadcaster has run.
		 */
		class ParseListener implements ActivityMesgListener, SessionMesgListener, LapMesgListener {
			public ArrayList<ActivityMesg> mActivityMesgList = new ArrayList<ActivityMesg>();
			public ArrayList<SessionMesg> mSessionMesgList = new ArrayList<SessionMesg>();
			public ArrayList<LapMesg> mLapMesgList = new ArrayList<LapMesg>();

			@Override
			public void onMesg(LapMesg mesg) {
				mLapMesgList.add(mesg);
			}

			@Override
			public void onMesg(SessionMesg mesg) {
				mSessionMesgList.add(mesg);
			}

			@Override
			public void onMesg(ActivityMesg mesg) {
				mActivityMesgList.add(mesg);
			}
		}
	}
}
