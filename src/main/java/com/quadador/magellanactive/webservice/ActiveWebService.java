/*
 * Runs as a bound Android service that syncs fitness records of three kinds (activity, passive,
 * sleep) between the phone and a remote API reached through ActiveInterface. A download starts in
 * downloadFitnessInfo and runs as a chain of callbacks: search the activity list, fetch one entry
 * per callback, then do the same for passive and sleep data, and finally save the newest record
 * times to shared preferences. An upload walks the local file folders for the same three kinds in
 * the same order and deletes each file once the server accepts it. Every phase shares
 * mFitnessDataList and mFitnessDataIndex, so isSyncingData lets only one download or upload run at
 * a time. mActiveAPI is created only in onBind, so the public calls need a bound service. Progress
 * goes to the optional listeners.
 */
package com.quadador.magellanactive.webservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.quadador.magellanactive.data.Active;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Passive;
import com.quadador.magellanactive.data.Profile;
import com.quadador.magellanactive.data.Sleep;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;
import com.quadador.magellanactive.utilities.DateFormatter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ActiveWebService extends Service {

    private static final String TAG = "echo_ActiveWebService";

    /**
     * Shared preferences file that holds the last synced time of each data kind as epoch
     * milliseconds. The key strings below are what is stored on disk, so renaming one makes an
     * existing install lose its saved value and fall back to a first sync.
     */
    private static final String ACTIVESYNC_SHAREPREFERENCE_NAME = "ActiveSharePreference";
    private static final String PREF_NAME_LAST_ACTIVITY_DATE    = "LastActivtiyDate";
    private static final String PREF_NAME_LAST_PASSIVE_DATE     = "LastPassiveDate";
    private static final String PREF_NAME_LAST_SLEEP_DATE       = "LastSleepDate";
    /**
     * Fixed start of the window used in old-days mode. getDownloadStartDate parses it with the
     * pattern "yyyy-MM-dd".
     */
    private static final String EARLIEST_DATE   = "2015-05-01";
    /**
     * Delay in milliseconds before the chain moves on after a failed item. The failed item is not
     * retried, because the next call advances mFitnessDataIndex past it.
     */
    private static final int    FAILURE_DELAY   = 2000;
    /**
     * Length of the first download window when no last sync date is saved. For example, with
     * nothing stored, a normal sync covers from 30 days before now up to now.
     */
    private static final int MAX_DAYS_FIRST_SYNC_CLOUD = 30;

    private Context mAppContext;

    // Active interface
    private ActiveInterface mActiveAPI = null;

    // Variables to track sync progress
    private Date mLastActivityDate = null;
    private Date mLastPassiveDate = null;
    private Date mLastSleepDate = null;
    /**
     * Earliest stored record time of each kind, read from the database at the start of every
     * download. In old-days mode, cloud entries newer than these are skipped, since the database
     * already holds data from that point onward.
     */
    private Date mEarliestActivityDate = null;
    private Date mEarliestPassiveDate = null;
    private Date mEarliestSleepDate = null;

    /**
     * Copied once in onCreate from a static field and used in every database query, so a later
     * change to that field is not seen until the service is created again.
     */
    private int mUserId;

    // Variables to track current sync operation
    private int mFitnessDataIndex = -1;
    /**
     * Holds the list for whichever phase is running. Each entry is a map whose "name" key holds a
     * cloud name when downloading and an absolute file path when uploading; activity downloads
     * also read "id". A null list ends the phase as if it were empty.
     */
    private List<Map<String, String>> mFitnessDataList = null;

    /**
     * Selects old-days mode (fill in history older than the database) or normal mode (fetch what
     * is newer than the last sync). It also sets the search order and is passed to listeners as
     * isSyncBatch.
     */
    private boolean mShouldSyncOldDays;

    /**
     * Set when a download or upload starts and cleared only when its chain reaches the completion
     * step, which is the only place that resets them.
     */
    private boolean mIsDownloading = false;
    private boolean mIsUploading = false;


    /**
     * User response listener object
     */
    private UserInfoResponseListener mUserUserInfoResponseListener = null;
    /**
     * Either listener may be null; in that case its notifications are dropped without error.
     */
    private FitnessInfoResponseListener mUserFitnessInfoResponseListener = null;

    /**
     * File types for sync
     */

    public enum CloudFileType {
        /**
         * Tag for phase-level and completion events that are not tied to one kind. getDirPath
         * returns null for it.
         */
        UnknownFile,
        ActivityFile,
        PassiveFile,
        SleepFile;
    }

    /**
     * Enums for sync file status
     */

    // File download status
    public enum FileDownloadStatus {
        CloudDownloadError,
        CloudDownloading,
        CloudDownloaded,
        /**
         * Sent once per download, with a null file name and UnknownFile, after the last sync dates
         * are saved.
         */
        CloudDownloadCompleted;
    }

    // File upload status
    public enum FileUploadStatus {
        CloudUploadError,
        CloudUploading,
        CloudUploaded,
        /**
         * Sent once per upload, with a null file name, after the sleep phase ends.
         */
        CloudUploadCompleted;
    }

    /**
     * Intent extra holding the token that onBind hands to the ActiveInterface constructor.
     */
    public static final String EXTRA_INFO_TOKEN = "extra.token";

    // ========================================================================
    // Service binder
    public class ServiceBinder extends Binder {
        /**
         * Lets a client in the same process call the public sync methods directly on this object.
         */
        public ActiveWebService getService() {
            // Return this instance so clients can call public methods
            return ActiveWebService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Initialize the Active API with the token passed by the binding client
        String token = intent.getStringExtra(EXTRA_INFO_TOKEN);
        // init runs on every onBind call and replaces any earlier API object and its listener
        // wiring.
        init(token);

        return new ServiceBinder();
    }

    // ========================================================================
    // Service lifecycle
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        mAppContext = getApplicationContext();
        // The user id is read only here; see mUserId.
        mUserId = CommProfileUIActivity.user;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // deinit has an empty body, so destroying the service stops no requests or delayed steps
        // that are already queued.
        deinit();
        super.onDestroy();
    }

    private void init(String token) {
        mActiveAPI = new ActiveInterface(mAppContext, token);
        // The listener must be attached before any request, because every download and upload step
        // after the first is started from these callbacks.
        mActiveAPI.setResponseListener(mResponseListener);
    }

    private void deinit() {

    }

    public void setUserInfoListener(UserInfoResponseListener listener) {
        mUserUserInfoResponseListener = listener;
    }

    public void setFitnessListener(FitnessInfoResponseListener listener) {
        mUserFitnessInfoResponseListener = listener;
    }

    /**
     * Checked before every step of both chains. When it fails partway through, each later phase
     * falls through to the next, so the chain still reaches its completion step without any
     * network calls.
     */
    private boolean isWebReachable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as reachable, so the next request may still
        // fail and come back through the error path.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        return isConnected;
    }

    // ========================================================================
    // Public APIs
    public boolean getUserInfo() {
        // Returns false only when offline. True means the request was sent; the profile arrives
        // later through onGetUserInfo.
        boolean result = true;

        if (!isWebReachable()) {
            result = false;
        } else {
            mActiveAPI.getUserInfo();
        }

        return result;
    }

    public boolean setUserInfo(Profile user) {
        // Same contract as getUserInfo; the outcome is reported through onSetUserInfo.
        boolean result = true;

        if (!isWebReachable()) {
            result = false;
        } else {
            mActiveAPI.setUserInfo(user);
        }

        return result;
    }

    public boolean isSyncingData() {
        return mIsDownloading || mIsUploading;
    }


    // ========================================================================

    /**
     * Sync: Cloud to DB
     */

    /**
     * Helper functions to get or set last sync date
     */

    // Get last sync dates from preference
    private void loadLastSyncDate() {
        // A missing key and a stored 0 both give null, which the rest of the class reads as "never
        // synced" for that kind.
        SharedPreferences pref = getSharedPreferences(ACTIVESYNC_SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);

        long time = pref.getLong(PREF_NAME_LAST_ACTIVITY_DATE, 0L);
        mLastActivityDate = (time == 0L) ? null : new Date(time);

        time = pref.getLong(PREF_NAME_LAST_PASSIVE_DATE, 0L);
        mLastPassiveDate = (time == 0L) ? null : new Date(time);

        time = pref.getLong(PREF_NAME_LAST_SLEEP_DATE, 0L);
        mLastSleepDate = (time == 0L) ? null : new Date(time);

    }

    // Get earliest sync dates from DB
    private void loadEarliestDate() {
        // Must run after mUserId is set, because each lookup is filtered by user.
        mEarliestActivityDate = getEarliestDbDate(CloudFileType.ActivityFile);
        mEarliestPassiveDate = getEarliestDbDate(CloudFileType.PassiveFile);
        mEarliestSleepDate = getEarliestDbDate(CloudFileType.SleepFile);
    }

    // Write current sync date to preference
    private void saveLastSyncDate() {
        SharedPreferences pref = getSharedPreferences(ACTIVESYNC_SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // A null date is not written, so a kind that yielded nothing in this run keeps its
        // previously saved value.
        if (mLastActivityDate != null) {
            editor.putLong(PREF_NAME_LAST_ACTIVITY_DATE, mLastActivityDate.getTime());
        }
        if(mLastPassiveDate != null) {
            editor.putLong(PREF_NAME_LAST_PASSIVE_DATE, mLastPassiveDate.getTime());
        }

        if(mLastSleepDate != null){
            editor.putLong(PREF_NAME_LAST_SLEEP_DATE, mLastSleepDate.getTime());
        }
        // commit writes synchronously, so the dates are on disk before mIsDownloading is cleared
        // in the caller.
        editor.commit();
    }

    // Clear current sync status from preference
    public void resetLastSyncDate() {
        SharedPreferences pref = getSharedPreferences(ACTIVESYNC_SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        // After a reset, the next normal download starts MAX_DAYS_FIRST_SYNC_CLOUD days back for
        // every kind.
        editor.remove(PREF_NAME_LAST_ACTIVITY_DATE);
        editor.remove(PREF_NAME_LAST_PASSIVE_DATE);
        editor.remove(PREF_NAME_LAST_SLEEP_DATE);
        editor.commit();
    }

    /**
     * Helper function to download cloud data
     */

    public boolean downloadFitnessInfo(boolean shouldSyncOldDays) {
        // Returns false if offline or if another sync is running. True means the chain started;
        // completion is reported asynchronously through CloudDownloadCompleted.
        boolean result = true;

        if (!isWebReachable() || isSyncingData()) {
            result = false;
        } else {
            mIsDownloading = true;
            mShouldSyncOldDays = shouldSyncOldDays;

            // Both loads must finish before downloadActivitiesData, because the first phase
            // already uses these dates for its search window and its skip checks.
            loadLastSyncDate();
            loadEarliestDate();
            downloadActivitiesData();
        }
        return result;
    }

    private void processDownloadFitnessInfoCompleted() {
        // Dates are saved before the flag is cleared, so a new sync started from the completion
        // listener reads the updated values.
        saveLastSyncDate();
        mIsDownloading = false;

        notifyFileDownloadStatusDidChange(null, CloudFileType.UnknownFile,
                FileDownloadStatus.CloudDownloadCompleted);
    }


    // download activity data
    private void downloadActivitiesData() {
        final CloudFileType type = CloudFileType.ActivityFile;
        Date fromDate = getDownloadStartDate(type, mShouldSyncOldDays);
        Date toDate = getDownloadEndDate(type, mShouldSyncOldDays);

        notifyFileDownloadStatusDidChange(null, type, FileDownloadStatus.CloudDownloading);
        // The result arrives in onGetActivitiesList, which fills mFitnessDataList and starts the
        // per-item loop.
        mActiveAPI.searchActivity(fromDate, toDate, shouldAscendingSearch());
    }

    private boolean needDownloadActivity(String activityName) {
        // Starts as true, so a name that fails to parse is downloaded rather than skipped.
        boolean result = true;

        try {
            // With no reference date for the current mode, every entry is downloaded.
            if ((!mShouldSyncOldDays && (mLastActivityDate == null)) ||
                    (mShouldSyncOldDays && (mEarliestActivityDate == null))) {
                result = true;
            } else {
                // Activity names are parsed in the device's default time zone, unlike passive and
                // sleep names, which are parsed as UTC.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
                Date fileDateObj = format.parse(activityName);

                if (mShouldSyncOldDays) {
                    // if newer than earliest activity date, no need to download
                    if (fileDateObj.after(mEarliestActivityDate)) {
                        result = false;
                    }
                }
                else {
                    // if newer than last activity date, need to download
                    if (!fileDateObj.after(mLastActivityDate)) {
                        result = false;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void downloadNextActivity() {
        // If offline, this jumps to the passive phase without refreshing mLastActivityDate, so the
        // saved value stays as loaded.
        if (!isWebReachable()) {
            downloadPassiveData();
        }
        else {
            // The index starts at -1 when a list arrives, so this first increment selects entry 0.
            mFitnessDataIndex++;
            if ((mFitnessDataList == null) || (mFitnessDataIndex >= mFitnessDataList.size())) {
                // refresh last sync date from the latest activity in DB
                Active existingData = DBAdapter.selectLatestActiveData(mAppContext, mUserId);
                if (existingData != null) {
                    // The last sync date becomes the end of the newest stored activity. For
                    // example, a start time T with elapsed time 3600 gives T + 3,600,000 ms.
                    mLastActivityDate = new Date(existingData.getStartTime().getTime() + existingData.getElapsedTime() * 1000);
                }

                downloadPassiveData();
            } else {
                String curActivityName = mFitnessDataList.get(mFitnessDataIndex).get("name");
                // A skipped entry is handled by a direct recursive call with no network request,
                // so a run of skipped entries advances entirely on the current stack.
                if (!needDownloadActivity(curActivityName)) {
                    downloadNextActivity();
                    Log.w(TAG, "no need to download activity #" + mFitnessDataIndex + "#" + curActivityName);

                }

                else {
                    Log.d(TAG, "download activity #" + mFitnessDataIndex + "#" + curActivityName);
                    notifyFileDownloadStatusDidChange(curActivityName, CloudFileType.ActivityFile, FileDownloadStatus.CloudDownloading);
                    String curActivityId = mFitnessDataList.get(mFitnessDataIndex).get("id");

                    // The reply comes through onGetActivity. mFitnessDataIndex must not change
                    // before it arrives, because processGotActivity reads the name at that index.
                    mActiveAPI.getActivityInfoById(curActivityId);
                }
            }
        }
    }

    private void downloadNextActivityDelayed() {
        // mHandler posts the step to the looper of the thread that built the service, so it runs
        // FAILURE_DELAY ms later on that thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadNextActivity();
            }
        }, FAILURE_DELAY);
    }

    // Callback function of downloading one activity file
    private void processGotActivity(Active activity) {
        // Reads the entry that downloadNextActivity requested, which is still at
        // mFitnessDataIndex.
        String activityName = mFitnessDataList.get(mFitnessDataIndex).get("name");

        // A null activity means the fetch failed. The entry is reported as an error and the loop
        // moves on after the delay.
        if (activity == null) {
            notifyFileDownloadStatusDidChange(activityName, CloudFileType.ActivityFile, FileDownloadStatus.CloudDownloadError);
            downloadNextActivityDelayed();
        } else {
            notifyFileDownloadStatusDidChange(activityName, CloudFileType.ActivityFile, FileDownloadStatus.CloudDownloaded);
            ArrayList<Active> activities = new ArrayList<Active>();
            activities.add(activity);
            // Inserts a one-element list, because the database call takes a list.
            DBAdapter.insertActive(mAppContext, activities);
            Log.d(TAG, "Insert actvitiy into database: " + activity.getStartTime());
            downloadNextActivity();
        }
    }


    // download passive data
    private void downloadPassiveData() {
        // Reached when the activity phase ends or when the connection is lost in it. Offline skips
        // straight to the sleep phase.
        if (!isWebReachable()) {
            downloadSleepData();
        }
        else {
            final CloudFileType type = CloudFileType.PassiveFile;
            Date fromDate = getDownloadStartDate(type, mShouldSyncOldDays);
            Date toDate = getDownloadEndDate(type, mShouldSyncOldDays);

            notifyFileDownloadStatusDidChange(null, type, FileDownloadStatus.CloudDownloading);
            // The list comes back through onGetPassiveList.
            mActiveAPI.searchPassiveData(fromDate, toDate, shouldAscendingSearch());
        }
    }

    private boolean needDownloadPassive(String passiveName) {
        boolean result = true;

        try {
            if ((!mShouldSyncOldDays && (mLastPassiveDate == null)) ||
                    (mShouldSyncOldDays && (mEarliestPassiveDate == null))) {
                result = true;
            } else {
                // Passive names are whole days parsed as UTC midnight.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date fileDateObj = format.parse(passiveName);

                if (mShouldSyncOldDays) {
                    // if newer than earliest passive date, no need to download
                    if (fileDateObj.after(mEarliestPassiveDate)) {
                        result = false;
                    }
                }
                else {
                    // Passive data is stored daily.
                    // If current date is not newer than the date before last synced date, skip it
                    Date latestDate_minus_oneday = new Date(mLastPassiveDate.getTime() - 86400000);
                    if (!fileDateObj.after(latestDate_minus_oneday)) {
                        result = false;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void downloadNextPassive() {
        if (!isWebReachable()) {
            downloadSleepData();
        }
        else {
            mFitnessDataIndex++;

            if ((mFitnessDataList == null) || (mFitnessDataIndex >= mFitnessDataList.size())) {
                // refresh last sync date from the latest passive data in DB
                Passive existingData = DBAdapter.selectLatestPassiveData(mAppContext, mUserId);
                if (existingData != null) {
                    // Unlike activities, the last passive date is the record's own datetime, with
                    // nothing added.
                    mLastPassiveDate = existingData.getDatetime();
                }

                downloadSleepData();
            } else {
                String curPassiveName = mFitnessDataList.get(mFitnessDataIndex).get("name");
                if (!needDownloadPassive(curPassiveName)) {
                    downloadNextPassive();
                    Log.w(TAG, "no need to download passive #" + mFitnessDataIndex + "#" + curPassiveName);

                }
                else {
                    Log.d(TAG, "download passive #" + mFitnessDataIndex + "#" + curPassiveName);
                    notifyFileDownloadStatusDidChange(curPassiveName, CloudFileType.PassiveFile, FileDownloadStatus.CloudDownloading);

                    // Passive entries are fetched by name rather than by id. The reply comes
                    // through onGetPassive.
                    mActiveAPI.getPassiveInfoByName(curPassiveName);
                }
            }
        }
    }

    private void downloadNextPassiveDelayed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadNextPassive();
            }
        }, FAILURE_DELAY);
    }

    private void processGotPassive(boolean isSuccess) {
        // Only a success flag arrives for passive data; nothing is written to the database here.
        String curPassiveName = mFitnessDataList.get(mFitnessDataIndex).get("name");

        if (!isSuccess) {
            notifyFileDownloadStatusDidChange(curPassiveName, CloudFileType.PassiveFile, FileDownloadStatus.CloudDownloadError);
            downloadNextPassiveDelayed();
        } else {
            notifyFileDownloadStatusDidChange(curPassiveName, CloudFileType.PassiveFile, FileDownloadStatus.CloudDownloaded);
            downloadNextPassive();
        }
    }


    // download sleep data
    private void downloadSleepData() {
        // The sleep phase is the last one, so being offline here ends the download and still saves
        // the dates.
        if (!isWebReachable()) {
            processDownloadFitnessInfoCompleted();
        }
        else {
            final CloudFileType type = CloudFileType.SleepFile;
            Date fromDate = getDownloadStartDate(type, mShouldSyncOldDays);
            Date toDate = getDownloadEndDate(type, mShouldSyncOldDays);

            notifyFileDownloadStatusDidChange(null, type, FileDownloadStatus.CloudDownloading);
            mActiveAPI.searchSleepData(fromDate, toDate, shouldAscendingSearch());
        }
    }

    private boolean needDownloadSleep(String sleepName) {
        boolean result = true;

        try {
            if ((!mShouldSyncOldDays && (mLastSleepDate == null)) ||
                    (mShouldSyncOldDays && (mEarliestSleepDate == null))) {
                result = true;
            } else {
                // Sleep names carry a literal dash between the date and the hour and minute, and
                // are parsed as UTC.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'-'HHmm");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date fileDateObj = format.parse(sleepName);

                if (mShouldSyncOldDays) {
                    // if newer than earliest sleep date, no need to download
                    if (fileDateObj.after(mEarliestSleepDate)) {
                        result = false;
                    }
                }
                else {
                    // If current date is not newer than the last synced date
                    if (!fileDateObj.after(mLastSleepDate)) {
                        result = false;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void downloadNextSleep() {
        if (!isWebReachable()) {
            processDownloadFitnessInfoCompleted();
        }
        else {
            mFitnessDataIndex++;

            if ((mFitnessDataList == null) || (mFitnessDataIndex >= mFitnessDataList.size())) {
                // refresh last sync date from the latest sleep data in DB
                Sleep existingData = DBAdapter.selectLatestSleepData(mAppContext, mUserId);
                if (existingData != null) {
                    // The last sleep date becomes the end time of the newest stored sleep record,
                    // which avoids fetching that session again.
                    mLastSleepDate = existingData.getEndTime();
                }

                // Runs on both the empty-list and the end-of-list paths, so a failed sleep search
                // still completes the download.
                processDownloadFitnessInfoCompleted();
            } else {
                String curSleepName = mFitnessDataList.get(mFitnessDataIndex).get("name");
                if (!needDownloadSleep(curSleepName)) {
                    downloadNextSleep();
                    Log.w(TAG, "no need to download sleep #" + mFitnessDataIndex + "#" + curSleepName);
                }
                else {
                    Log.d(TAG, "download sleep #" + mFitnessDataIndex + "#" + curSleepName);
                    notifyFileDownloadStatusDidChange(curSleepName, CloudFileType.SleepFile, FileDownloadStatus.CloudDownloading);

                    // The reply comes through onGetSleep. The index must stay on this entry until
                    // it arrives.
                    mActiveAPI.getSleepInfoByName(curSleepName);
                }
            }
        }
    }

    private void downloadNextSleepDelayed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadNextSleep();
            }
        }, FAILURE_DELAY);
    }

    private void processGotSleep(boolean isSuccess) {
        String curSleepName = mFitnessDataList.get(mFitnessDataIndex).get("name");

        if (!isSuccess) {
            notifyFileDownloadStatusDidChange(curSleepName, CloudFileType.SleepFile, FileDownloadStatus.CloudDownloadError);
            downloadNextSleepDelayed();
        } else {
            notifyFileDownloadStatusDidChange(curSleepName, CloudFileType.SleepFile, FileDownloadStatus.CloudDownloaded);
            downloadNextSleep();
        }
    }


    /**
     * Sync: DB to Cloud
     */

    /**
     * Helper function to upload local data
     */

    public boolean uploadFitnessInfo() {
        // Returns false if offline or if another sync is running. Unlike a download, an upload
        // saves no sync dates.
        boolean result = true;

        if (!isWebReachable() || isSyncingData()) {
            result = false;
        } else {
            mIsUploading = true;
            uploadActivityFile();
        }

        return result;
    }

    private void processFitnessInfoUploadCompleted() {
        // Clears the flag before notifying, so the listener can start another sync.
        mIsUploading = false;

        notifyFileUploadStatusDidChange(null, CloudFileType.UnknownFile,
                FileUploadStatus.CloudUploadCompleted);
    }

    // get file data directory path by file type
    private String getDirPath(CloudFileType type) {
        // Each kind has its own subfolder of the app's private files directory.
        String dirPath = getFilesDir().getAbsolutePath();

        switch (type) {
            case ActivityFile:
                dirPath += "/fitfile";
                break;
            case PassiveFile:
                dirPath += "/passivefile";
                break;
            case SleepFile:
                dirPath += "/sleepfile";
                break;
            // Callers pass only the three concrete kinds. A null result here would fail when used
            // as a folder path.
            default:
                dirPath = null;
        }

        return dirPath;
    }

    // get file list from a directory path
    private List<Map<String, String>> getFilesInfoListInDir(String dirPath) {
        List<Map<String, String>> activityList = null;

        File directory = new File(dirPath);
        // A missing folder gives a null list, which the upload loop handles the same as an empty
        // one.
        if (!directory.exists() || !directory.isDirectory()) {
            Log.w(TAG, "Can't access dir " + dirPath);
        } else {
            activityList = new ArrayList<Map<String, String>>();
            File[] files = directory.listFiles();

            for (File file : files) {
                // Only plain, non-hidden files are queued. The full path is stored under "name" so
                // the upload loop can use the same list shape as downloads.
                if (file.isFile() && !file.isHidden()) {
                    Map<String, String> activityProperties = new HashMap<String, String>();
                    activityProperties.put("name", file.getAbsolutePath());
                    activityList.add(activityProperties);
                }
            }
        }

        return activityList;
    }

    // delete a file from device
    private void deleteFitnessFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            // The result of delete is not checked, so a file that stays on disk is picked up again
            // by the next upload.
            file.delete();
        }
    }


    // upload activity data
    private void uploadActivityFile() {
        mFitnessDataList = getFilesInfoListInDir(getDirPath(CloudFileType.ActivityFile));
        // Resets the shared index so uploadNextActivity starts at entry 0. The list fetched for
        // downloads is replaced here.
        mFitnessDataIndex = -1;
        uploadNextActivity();
    }

    private void uploadNextActivity() {
        if (!isWebReachable()) {
            uploadPassiveFile();
        }
        else {
            mFitnessDataIndex++;

            if ((mFitnessDataList == null) || (mFitnessDataIndex >= mFitnessDataList.size())) {
                uploadPassiveFile();
                // return keeps the code below from reading past the end of the list.
                return;
            }

            String filepath = mFitnessDataList.get(mFitnessDataIndex).get("name");
            // Only the bare file name goes to listeners; the full path goes to the API.
            String filename = FilePathUtility.getFileNameFromPath(filepath);

            notifyFileUploadStatusDidChange(filename, CloudFileType.ActivityFile, FileUploadStatus.CloudUploading);

            // The reply comes through onUploadActivity, which carries back the path that was sent.
            mActiveAPI.addActivityInfo(filepath);
        }
    }

    private void uploadNextActivityDelayed() {
        // After a failure the loop moves on to the next file. The failed file stays on disk for a
        // later upload.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadNextActivity();
            }
        }, FAILURE_DELAY);
    }

    /**
     * Uses the path returned by the callback rather than the index, so the file that gets deleted
     * is the one the server reported on.
     */
    private void processActivityUploaded(String filepath, boolean isSuccess) {
        String filename = FilePathUtility.getFileNameFromPath(filepath);

        if (!isSuccess) {
            notifyFileUploadStatusDidChange(filename, CloudFileType.ActivityFile, FileUploadStatus.CloudUploadError);
            uploadNextActivityDelayed();
        } else {
            notifyFileUploadStatusDidChange(filename, CloudFileType.ActivityFile, FileUploadStatus.CloudUploaded);
            // A file is deleted only after the server reports success, so no data leaves the
            // device without being accepted.
            deleteFitnessFile(filepath);
            uploadNextActivity();
        }
    }


    // upload passive data
    private void uploadPassiveFile() {
        // Starts the passive phase with a fresh listing and the index reset.
        mFitnessDataList = getFilesInfoListInDir(getDirPath(CloudFileType.PassiveFile));
        mFitnessDataIndex = -1;
        uploadNextPassive();
    }

    private void uploadNextPassive() {
        // Offline skips ahead to the sleep files, which then ends the upload.
        if (!isWebReachable()) {
            uploadSleepFile();
        }
        else {
            mFitnessDataIndex++;

            if ((mFitnessDataList == null) || (mFitnessDataIndex >= mFitnessDataList.size())) {
                uploadSleepFile();
                return;
            }

            String filepath = mFitnessDataList.get(mFitnessDataIndex).get("name");
            String filename = FilePathUtility.getFileNameFromPath(filepath);

            notifyFileUploadStatusDidChange(filename, CloudFileType.PassiveFile, FileUploadStatus.CloudUploading);

            // The reply comes through onUploadPassive.
            mActiveAPI.addPassiveInfo(filepath);
        }
    }

    private void uploadNextPassiveDelayed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadNextPassive();
            }
        }, FAILURE_DELAY);
    }

    /**
     * Same handling as activity uploads: delete on success, move on after the delay on failure.
     */
    private void processPassiveUploaded(String filepath, boolean isSuccess) {
        String filename = FilePathUtility.getFileNameFromPath(filepath);

        if (!isSuccess) {
            notifyFileUploadStatusDidChange(filename, CloudFileType.PassiveFile, FileUploadStatus.CloudUploadError);
            uploadNextPassiveDelayed();
        } else {
            notifyFileUploadStatusDidChange(filename, CloudFileType.PassiveFile, FileUploadStatus.CloudUploaded);
            deleteFitnessFile(filepath);
            uploadNextPassive();
        }
    }


    // upload sleep data
    private void uploadSleepFile() {
        // Starts the final upload phase.
        mFitnessDataList = getFilesInfoListInDir(getDirPath(CloudFileType.SleepFile));
        mFitnessDataIndex = -1;
        uploadNextSleep();
    }

    private void uploadNextSleep() {
        if (!isWebReachable()) {
            // Sleep is the last phase, so both offline and end of list lead to the upload
            // completion step.
            processFitnessInfoUploadCompleted();
        }
        else {
            mFitnessDataIndex++;

            if ((mFitnessDataList == null) || (mFitnessDataIndex >= mFitnessDataList.size())) {
                processFitnessInfoUploadCompleted();
                return;
            }

            String filepath = mFitnessDataList.get(mFitnessDataIndex).get("name");
            String filename = FilePathUtility.getFileNameFromPath(filepath);

            notifyFileUploadStatusDidChange(filename, CloudFileType.SleepFile, FileUploadStatus.CloudUploading);

            // The reply comes through onUploadSleep.
            mActiveAPI.addSleepInfo(filepath);
        }
    }

    private void uploadNextSleepDelayed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadNextSleep();
            }
        }, FAILURE_DELAY);
    }

    /**
     * Same handling as the other uploads: delete on success, move on after the delay on failure.
     */
    private void processSleepUploaded(String filepath, boolean isSuccess) {
        String filename = FilePathUtility.getFileNameFromPath(filepath);

        if (!isSuccess) {
            notifyFileUploadStatusDidChange(filename, CloudFileType.SleepFile, FileUploadStatus.CloudUploadError);
            uploadNextSleepDelayed();
        } else {
            notifyFileUploadStatusDidChange(filename, CloudFileType.SleepFile, FileUploadStatus.CloudUploaded);
            deleteFitnessFile(filepath);
            uploadNextSleep();
        }
    }

    // ========================================================================
    // Private helpers

    /**
     * Active API listener/callbacks
     */

	private Handler mHandler = new Handler();

    /**
     * Drives both chains. Each list callback resets the index and starts a phase loop, and each
     * per-item callback either advances the loop directly or, after a failure, through mHandler.
     */
    private ActiveInterface.ResponseListener mResponseListener = new ActiveInterface.ResponseListener() {
        // user
        public void onSetUserInfo(boolean success) {
            // User-profile results are only forwarded. They do not touch the sync state.
            if (mUserUserInfoResponseListener != null) {
                mUserUserInfoResponseListener.onSetUserInfo(success);
            }
        }

        public void onGetUserInfo(Profile user) {
            if (mUserUserInfoResponseListener != null) {
                mUserUserInfoResponseListener.onGetUserInfo(user);
            }
        }

        // activity
        public void onGetActivitiesList(List<Map<String, String>> list) {
            // A null list means the search failed. It is reported as an error, and
            // downloadNextActivity then sees a null list and moves on to the passive phase.
            FileDownloadStatus status = FileDownloadStatus.CloudDownloadError;
            if (list != null) {
                status = FileDownloadStatus.CloudDownloaded;
            }
            notifyFileDownloadStatusDidChange(null, CloudFileType.ActivityFile, status);

            // The index reset must come before downloadNextActivity, whose first increment then
            // selects entry 0.
            mFitnessDataIndex = -1;
            mFitnessDataList = list;
            if (list != null) {
                Log.d(TAG, "Got activity list count: " + list.size());
            }
            downloadNextActivity();
        }

        public void onGetActivity(Active activity) {
            // The reply to getActivityInfoById; null means the fetch failed.
            processGotActivity(activity);
        }

        @Override
        public void onUploadActivity(String file, boolean isSuccess) {
            // The reply to addActivityInfo, with the file path that was sent.
            processActivityUploaded(file, isSuccess);
        }

        // passive data

        public void onGetPassiveList(List<Map<String, String>> list){
            // Same flow as the activity list: report the status, reset the index, then start the
            // passive loop, which ends at once if the list is null.
            FileDownloadStatus status = FileDownloadStatus.CloudDownloadError;
            if (list != null) {
                status = FileDownloadStatus.CloudDownloaded;
            }
            notifyFileDownloadStatusDidChange(null, CloudFileType.PassiveFile, status);

            mFitnessDataIndex = -1;
            mFitnessDataList = list;
            if (list != null) {
                Log.d(TAG, "Got passive list count: " + list.size());
            }
            downloadNextPassive();
        }

        @Override
        public void onGetPassive(boolean isSuccess){
            // The reply to getPassiveInfoByName.
            processGotPassive(isSuccess);
        }

        public  void onUploadPassive(String file, boolean isSuccess){
            // The reply to addPassiveInfo.
            processPassiveUploaded(file, isSuccess);
        }

        // sleep data
        public void onGetSleepList(List<Map<String, String>> list){
            // Same flow for sleep. A null list ends the whole download through
            // processDownloadFitnessInfoCompleted.
            FileDownloadStatus status = FileDownloadStatus.CloudDownloadError;
            if (list != null) {
                status = FileDownloadStatus.CloudDownloaded;
            }
            notifyFileDownloadStatusDidChange(null, CloudFileType.SleepFile, status);

            mFitnessDataIndex = -1;
            mFitnessDataList = list;

            if (list != null) {
                Log.d(TAG, "Got sleep list count: " + list.size());
            }
            downloadNextSleep();
        }

        public void onGetSleep(boolean isSuccess){
            // The reply to getSleepInfoByName.
            processGotSleep(isSuccess);
        }

        @Override
        public void onUploadSleep(String file, boolean isSuccess){
            // The reply to addSleepInfo.
            processSleepUploaded(file, isSuccess);
        }
    };

    // Get Earliest date of record in DB
    private Date getEarliestDbDate(CloudFileType fileType) {
        // Any kind other than activity or passive, UnknownFile included, is looked up as sleep.
        // Activity and sleep use the record's start time; passive uses its datetime. Returns null
        // when the user has no stored records of that kind.
        Date date = null;

        if (fileType == CloudFileType.ActivityFile) {
            Active data = DBAdapter.selectEarliestActiveData(mAppContext, mUserId);
            if (data != null) {
                date = data.getStartTime();
            }
        } else if (fileType == CloudFileType.PassiveFile) {
            Passive data = DBAdapter.selectEarliestPassiveData(mAppContext, mUserId);
            if (data != null)
                date = data.getDatetime();
        } else {
            Sleep data = DBAdapter.selectEarliestSleepData(mAppContext, mUserId);
            if (data != null) {
                date = data.getStartTime();
            }
        }

        return date;
    }

    // Get last sync date
    private Date getLastSyncDate(CloudFileType fileType) {
        // Reads the in-memory dates, so it reflects whatever the previous phases set during this
        // run, not only the saved preferences.
        Date date;
        if (fileType == CloudFileType.ActivityFile) {
            date = mLastActivityDate;
        } else if (fileType == CloudFileType.PassiveFile) {
            date = mLastPassiveDate;
        } else {
            date = mLastSleepDate;
        }
        return date;
    }

    // Search ascending unless syncing old days
    boolean shouldAscendingSearch() {
        // Normal mode searches forward from the last sync; old-days mode searches in the opposite
        // order, moving backward from the earliest stored record.
        return !mShouldSyncOldDays;
    }

    // get the start of date for download operation
    private Date getDownloadStartDate(CloudFileType fileType, boolean shouldSyncOldDays) {
        // Old-days mode always starts at EARLIEST_DATE. Normal mode starts at the last sync date,
        // or MAX_DAYS_FIRST_SYNC_CLOUD days before now when that date is null.
        Date now = new Date();

        Date date;
        if (shouldSyncOldDays) {
            date = DateFormatter.stringToDate(EARLIEST_DATE, "yyyy-MM-dd");
        } else {
            Date lastSyncDate = getLastSyncDate(fileType);

            if (lastSyncDate == null) {

                // No previous sync: go back MAX_DAYS_FIRST_SYNC_CLOUD days from now
                Calendar utcCalendar = Calendar.getInstance();
                utcCalendar.setTime(now);

                // Subtracting days through Calendar rolls back across month and year boundaries
                // correctly.
                utcCalendar.add(Calendar.DAY_OF_YEAR, - MAX_DAYS_FIRST_SYNC_CLOUD);
                date = utcCalendar.getTime();
            }
            else {
                // Downloading data from server will start from the last synced date
                date = lastSyncDate;
            }

        }

        return date;
    }

    // get the end of date for download operation
    private Date getDownloadEndDate(CloudFileType fileType, boolean shouldSyncOldDays) {
        // In old-days mode the window is [EARLIEST_DATE, earliest stored record]; with an empty
        // database it extends to now. Normal mode always ends at now.
        Date now = new Date();

        Date date;
        if (shouldSyncOldDays) {
            date = getEarliestDbDate(fileType);
            Log.d(TAG, "Type " + fileType + ": getEarliestDbDate " + date);
            if (date == null)
                date = now;
        } else {
            date = now;
        }

        return date;
    }


    /**
     * Logs the old-days windows for all three kinds, computed from the current database contents.
     */
    private void testDownloadDate() {
        boolean shouldOld = true;
        CloudFileType fileType = CloudFileType.ActivityFile;
        Date startDate = getDownloadStartDate(fileType, shouldOld);
        Date endDate = getDownloadEndDate(fileType, shouldOld);
        Log.d(TAG, "Download Date " + startDate + ", " + endDate);

        fileType = CloudFileType.PassiveFile;
        startDate = getDownloadStartDate(fileType, shouldOld);
        endDate = getDownloadEndDate(fileType, shouldOld);
        Log.d(TAG, "Download Date " + startDate + ", " + endDate);

        fileType = CloudFileType.SleepFile;
        startDate = getDownloadStartDate(fileType, shouldOld);
        endDate = getDownloadEndDate(fileType, shouldOld);
        Log.d(TAG, "Download Date " + startDate + ", " + endDate);
    }

    // Notify file download/upload status changed
    private void notifyFileDownloadStatusDidChange(String filename, CloudFileType fileType, FileDownloadStatus status) {
        // mShouldSyncOldDays is passed as isSyncBatch, so listeners can tell old-days events from
        // normal ones.
        if(mUserFitnessInfoResponseListener != null){
            mUserFitnessInfoResponseListener.onFileDownloadStatusChanged(filename, fileType, status, mShouldSyncOldDays);
        }
    }

    private void notifyFileUploadStatusDidChange(String filename, CloudFileType fileType, FileUploadStatus status) {
        // Upload events carry no mode flag, because uploads do not depend on it.
        if(mUserFitnessInfoResponseListener != null)
            mUserFitnessInfoResponseListener.onFileUploadStatusChanged(filename, fileType, status);
    }

    // ========================================================================
    // callback listeners to notify Activity
    public interface UserInfoResponseListener {
        // user profile
        void onSetUserInfo(boolean success);
        void onGetUserInfo(Profile user);
    }

    /**
     * For per-file events, filename holds the cloud name when downloading and the bare file name
     * when uploading. It is null for list-level and completion events.
     */
    public interface FitnessInfoResponseListener {
        void onFileDownloadStatusChanged(String filename, CloudFileType fileType,
                                         FileDownloadStatus status, boolean isSyncBatch);
        void onFileUploadStatusChanged(String filename, CloudFileType fileType,
                                       FileUploadStatus status);
    }
}
