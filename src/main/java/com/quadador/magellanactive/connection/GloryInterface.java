/*
 * Drives a Quanotra wristband through the Echo interface: it connects, syncs sleep and activity
 * history into the local database, and pushes the user profile and goals. Connecting is a chain of
 * callbacks: connect, then firmware version, then serial number, then a date-time update whose
 * feedback marks the device connected. Until that last step the device sits in mToConnectDevice,
 * and only then moves to mConnectedDevice. A sync reads sleep history first, then seven-day
 * activity after a 2 s delay, then reports completion after another 2 s. All set-info calls share
 * one callback, whose FIFO queue pairs each feedback with the oldest outstanding request.
 */
package com.quadador.magellanactive.connection;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.GloryPassive;
import com.quadador.magellanactive.data.GlorySleep;
import com.quadador.magellanactive.data.Goal;
import com.quadador.magellanactive.data.Profile;
import com.quadador.magellanactive.utilities.UnitChangeConverter;
import com.quanotra.ble.QuanotraActivityData;
import com.quanotra.ble.QuanotraApi;
import com.quanotra.ble.QuanotraBleDevice;
import com.quanotra.ble.QuanotraSleepData;
import com.quanotra.ble.SampleGattAttributes;
import com.quanotra.callback.QuanotraDidConnectCallback;
import com.quanotra.callback.QuanotraDidDisconnectCallback;
import com.quanotra.callback.QuanotraFWVersionCallback;
import com.quanotra.callback.QuanotraHistorySleepCallback;
import com.quanotra.callback.QuanotraSetInfoCallback;
import com.quanotra.callback.QuanotraSevenDaysActivityCallback;
import com.quanotra.callback.QuanotraUUIDCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Bridges the Quanotra wristband API to the Echo connection interface. Every SDK callback is
 * re-posted to the main looper, so the pending and connected device fields and the set-info
 * request queue are only touched on one thread.
 */
public class GloryInterface extends EchoBaseInterface {
    private static final String TAG = "echo_GloryInterface";
    private Context mContext = null;
    private Handler mHandler = null;

    /**
     * Progress percent reported once sleep data is stored, before the activity phase brings it to
     * 100.
     */
    private static final int SYNC_PASSIVE_PERCENT = 50;

    /**
     * Set only by init, so every method that calls the API needs init to have run first.
     */
    private QuanotraApi mApi = null;

    public GloryInterface(Context context) {
        super();

        mContext = context;
        // Only checked when assertions are enabled; a null context would fail on getMainLooper
        // below anyway.
        assert (mContext != null);

        // Also used for the 2000 ms delays between sync steps.
        mHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void init() {
        mApi = QuanotraApi.getSharedInstance(mContext);
    }

    @Override
    public void deInit() {
        // Delegates to disconnectDevice, so it also needs mApi from init.
        disconnectDevice();
    }

    @Override
    public boolean scanDevice() {
        // The device will be found when call connectDevice.
        return false;
    }

    @Override
    public void abortScan() {
        // No action.
    }

    @Override
    public void connectDevice(EchoDevice device) {
        // Stays pending until date-time feedback ends the connect chain, or until a connect error
        // or a disconnect clears it.
        mToConnectDevice = device;
        notifyDeviceConnectionStatusChanged(mToConnectDevice, EchoConnectionStatus.EchoDeviceConnecting, 0.0f);

        // The result arrives in mDidConnectCb, which matches it against the MAC address of this
        // Bluetooth device.
        mApi.connectToDevice(device.mBluetoothDevice.getAddress(), mDidConnectCb);
    }

    private QuanotraDidConnectCallback mDidConnectCb = new QuanotraDidConnectCallback() {
        @Override
        public void didConnectToWristBand(final QuanotraBleDevice quanotraBleDevice, final Error error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Ignore callbacks for devices other than the one being connected.
                    if (mToConnectDevice == null || !mToConnectDevice.equals(quanotraBleDevice.mStrMacAddr)) {
                        Log.d(TAG, "didConnectToWristBand, ignore not related device: " + quanotraBleDevice.mStrName + " addr: " + quanotraBleDevice.mStrMacAddr);
                        return;
                    }

                    if (error != null) {
                        Log.e(TAG, "didConnectToWristBand error: " + error.getMessage());
                        // Dropping the pending device on error makes the later chain callbacks,
                        // which check mToConnectDevice, ignore themselves.
                        mToConnectDevice = null;
                        notifyConnectionStatusError();
                        return;
                    }

                    // Status is read from the API rather than from the callback, and the info
                    // chain starts only when the API reports the link as connected.
                    final SampleGattAttributes.EConnectStatus connectStatus = mApi.getConnectStatus();
                    switch (connectStatus) {
                        case STATE_DISCONNECTED:
                            notifyDeviceConnectionStatusChanged(mToConnectDevice, EchoConnectionStatus.EchoDeviceDisconnected, 0.0f);
                            mToConnectDevice = null;
                            break;
                        case STATE_CONNECTING:
                            notifyDeviceConnectionStatusChanged(mToConnectDevice, EchoConnectionStatus.EchoDeviceConnecting, 0.0f);
                            break;
                        case STATE_CONNECTED:
                            // Starts the info chain: firmware version, then serial number, then
                            // date-time update.
                            loadDeviceInfo();
                            break;
                        default:
                            Log.w(TAG, "Invalid connect status: " + connectStatus);
                            break;
                    }
                }
            });
        }
    };

    /**
     * Last step of the connect chain, called from the date-time set-info feedback; it runs whether
     * or not that update reported an error.
     */
    private void processDeviceConnected() {
        // Update connected device flag
        mConnectedDevice = mToConnectDevice;
        mToConnectDevice = null;
        notifyDeviceConnectionStatusChanged(mConnectedDevice, EchoConnectionStatus.EchoDeviceConnected, 0.0f);
    }

    @Override
    public boolean hasConnectedDevice() {
        return (mConnectedDevice != null);
    }

    @Override
    public void disconnectDevice() {
        // Device state is not changed here; mDidDisconnectCb later clears whichever field matches.
        mApi.disconnect(mDidDisconnectCb);
    }

    private QuanotraDidDisconnectCallback mDidDisconnectCb = new QuanotraDidDisconnectCallback() {
        @Override
        public void didDisconnectFromWristBand(final QuanotraBleDevice quanotraBleDevice, final Error error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An error is only logged; the matching device state is still cleared below.
                    if (error != null) {
                        Log.w(TAG, "didDisconnectFromWristBand error: " + error.getMessage());
                    }

                    // A connected device is checked before a pending one, so only the first match
                    // is notified and cleared.
                    if (mConnectedDevice != null && mConnectedDevice.equals(quanotraBleDevice.mStrMacAddr)) {
                        notifyDeviceConnectionStatusChanged(mConnectedDevice, EchoConnectionStatus.EchoDeviceDisconnected, 0.0f);
                        mConnectedDevice = null;
                    } else if (mToConnectDevice != null && mToConnectDevice.equals(quanotraBleDevice.mStrMacAddr)) {
                        notifyDeviceConnectionStatusChanged(mToConnectDevice, EchoConnectionStatus.EchoDeviceDisconnected, 0.0f);
                        mToConnectDevice = null;
                    } else {
                        // Check for outside disconnection.
                        Log.d(TAG, "didDisconnectFromWristBand, ignore not related device.");
                        return;
                    }
                }
            });
        }
    };


    private void loadDeviceFirmwareVersion() {
        mApi.requestFirmwareVersion(mGetFWVersionCb);
    }

    private QuanotraFWVersionCallback mGetFWVersionCb = new QuanotraFWVersionCallback() {
        @Override
        public void didReceiveFirmwareVersion(final String version, final Error error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a pending device counts; if the connect was dropped meanwhile, the
                    // chain stops here.
                    if (mToConnectDevice == null) {
                        Log.d(TAG, "didReceiveFirmwareVersion, ignore not related callback");
                        return;
                    }

                    if (error != null) {
                        Log.e(TAG, "didReceiveFirmwareVersion error: " + error.getMessage());
                        // A failed read leaves an empty version but does not stop the connect
                        // chain.
                        mToConnectDevice.mDeviceVersion = "";
                    } else {
                        Log.d(TAG, "Got version: " + version);
                        mToConnectDevice.mDeviceVersion = version;
                    }
                    loadDeviceUUID();
                }
            });
        }
    };

    private void loadDeviceUUID() {
        mApi.requestSerialNumber(mGetUUIDCb);
    }

    private QuanotraUUIDCallback mGetUUIDCb = new QuanotraUUIDCallback() {
        @Override
        public void didReceiveUUID(final String uuid, final Error error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mToConnectDevice == null) {
                        Log.d(TAG, "didReceiveUUID, ignore not related callback");
                        return;
                    }

                    if (error != null) {
                        Log.e(TAG, "didReceiveUUID error: " + error.getMessage());
                        // As with the version, a failed serial read stores an empty string and the
                        // chain continues.
                        mToConnectDevice.mDeviceSerial = "";
                    } else {
                        Log.d(TAG, "Got UUID: " + uuid);
                        mToConnectDevice.mDeviceSerial = uuid;
                    }
                    setDefaultSettings();
                }
            });
        }
    };

    private void loadDeviceInfo() {
        if (mToConnectDevice == null) {
            Log.w(TAG, "No to connect device for load device info");
            return;
        }

        // Copies the device's name into mDeviceName before the firmware read.
        mToConnectDevice.mDeviceName = new String(mToConnectDevice.mName);

        loadDeviceFirmwareVersion();
    }

    /**
     * One shared callback for every set-info call; its queue tells which request each feedback
     * belongs to.
     */
    private SetInfoCallback mSetInfoCb = new SetInfoCallback();
    private enum QuanotraSetInfoRequest {
        RequestInvalid,
        RequestUpdateDateTime,
        RequestUpdateUserProfile,
        RequestUpdateUserTarget
    }

    private class SetInfoCallback implements QuanotraSetInfoCallback {
        /**
         * FIFO of outstanding requests. Each entry is added just before its API call and removed
         * by the next feedback, so feedback is taken to arrive in request order.
         */
        private ArrayList<QuanotraSetInfoRequest> mRequestQueue = new ArrayList<>();

        public void addRequest(QuanotraSetInfoRequest request) {
            mRequestQueue.add(request);
        }

        @Override
        public void didReceiveSetInfoFeedback(final Error error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Feedback with no queued request is dropped rather than matched to the wrong
                    // request.
                    if (mRequestQueue.isEmpty()) {
                        Log.w(TAG, "Ignore unrelated set info callback");
                        return;
                    }

                    QuanotraSetInfoRequest request = mRequestQueue.get(0);
                    // Removed even on error, so one failed request does not shift later feedback
                    // onto the wrong request.
                    mRequestQueue.remove(0);

                    if (error != null) {
                        Log.e(TAG, "didReceiveSetInfoFeedback request:" + request + " error: " + error.getMessage());
                    }

                    // Only the date-time request continues the connect chain; profile and goal
                    // feedback is just logged.
                    if (request == QuanotraSetInfoRequest.RequestUpdateDateTime) {
                        processDeviceConnected();
                    } else {
                        Log.d(TAG, "didReceiveSetInfoFeedback request:" + request);
                    }
                }
            });
        }
    }

    private void setDefaultSettings() {
        Log.d(TAG, "Update date time");
        // Queued before the call so the feedback always finds its entry.
        mSetInfoCb.addRequest(QuanotraSetInfoRequest.RequestUpdateDateTime);
        mApi.updateDateTime(new Date(), TimeZone.getDefault(), true, false, mSetInfoCb);
    }

    @Override
    public boolean syncFitnessInfo() {
        // Without a connected device nothing is requested. Otherwise true only means the sleep
        // request was sent; results arrive by callback.
        if (mConnectedDevice == null) {
            return false;
        }
        // Sleep is synced first, and its callback starts the activity sync.
        return syncGlorySleepInfo();
    }

    // MARK: Activity
    private QuanotraSevenDaysActivityCallback mSevenDaysActivityCb = new QuanotraSevenDaysActivityCallback() {
        @Override
        public void didReceiveSevenDaysActivityData(final QuanotraActivityData[] dataList, final Error error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (error != null) {
                        Log.e(TAG, "didReceiveSevenDaysActivityData error: " + error.getMessage());
                        // Completion is still reported below after an error, so listeners see an
                        // error followed by completion.
                        notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncError, 0.0f);
                    } else {
                        processGotPassiveInfo(dataList);
                        notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncingFile, 100.0f);
                    }

                    notifySyncCompletedDelayed();
                }
            });
        }
    };

    private void processGotPassiveInfo(QuanotraActivityData[] dataList) {
        int prev_step = 0;
        float prev_dist = 0.0f;
        int prev_cal = 0;
        // The prev_* values track the previous raw totals within this list only, so the first
        // entry is stored at its full value.
        for (QuanotraActivityData activityData : dataList) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            GloryPassive latestGloryPassive = null;
            try {
                // Re-read for each entry, so rows written earlier in this loop count as the
                // latest.
                latestGloryPassive = DBAdapter.selectLatestGloryPassiveData(mContext, "fitness");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            GloryPassive gloryPassive = new GloryPassive();
            Date date = new Date();
            // Subtracts the default zone's offset at that instant; with a +02:00 zone, a device
            // time of 10:00 is stored as 08:00.
            date.setTime(activityData.mDate.getTime() - TimeZone.getDefault().getOffset(activityData.mDate.getTime()));
            gloryPassive.setDate(date);

            // Device values are cumulative; store the increment over the previous entry.
            int step, calorie;
            float distance;
            // A total not above the previous one is taken as a reset and stored whole. Totals 100,
            // 250, 40 store 100, 150, 40, and a repeated total of 250 stores 250, not 0.
            if (activityData.mStep > prev_step) {
                step = activityData.mStep - prev_step;
            } else {
                step = activityData.mStep;
            }
            prev_step = activityData.mStep;
            gloryPassive.setSteps(step);

            if (activityData.mDistance > prev_dist) {
                distance = activityData.mDistance - prev_dist;
            } else {
                distance = activityData.mDistance;
            }
            prev_dist = activityData.mDistance;
            gloryPassive.setDistance(distance);

            if (activityData.mCalorie > prev_cal) {
                calorie = activityData.mCalorie - prev_cal;
            } else {
                calorie = activityData.mCalorie;
            }
            prev_cal = activityData.mCalorie;
            gloryPassive.setCalories(calorie);

            gloryPassive.setUserId("fitness");
            // Entries dated at or before the latest stored row go to UpdateGloryPassiveData
            // instead of being inserted.
            if (latestGloryPassive != null && !gloryPassive.getDate().after(latestGloryPassive.getDate())) {
                DBAdapter.UpdateGloryPassiveData(mContext, gloryPassive);
            } else {
                DBAdapter.insertGloryPassive(mContext, gloryPassive);
            }

            Log.d(TAG, "Passive, da:" + dateFormat.format(date) + " st:" + step + " di:" + distance + " ca:" + calorie);
        }
    }

    private boolean syncGloryPassiveInfo() {
        // The result arrives in mSevenDaysActivityCb.
        mApi.requestSevenDaysActivityData(mSevenDaysActivityCb);
        return true;
    }

    private void syncGloryPassiveInfoDelayed() {
        // Waits 2000 ms between the sleep and activity requests.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncGloryPassiveInfo();
            }
        }, 2000);
    }

    // MARK: Sleep
    private QuanotraHistorySleepCallback mHistorySleepCb = new QuanotraHistorySleepCallback() {
        @Override
        public void didReceiveHistorySleep(final QuanotraSleepData[] dataList, final Error error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (error != null) {
                        Log.e(TAG, "didReceiveHistorySleep error: " + error.getMessage());
                        notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncError, 0.0f);
                    } else {
                        processGotSleepInfo(dataList);
                        notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncingFile, SYNC_PASSIVE_PERCENT);
                    }

                    // The activity sync starts even if the sleep read failed.
                    syncGloryPassiveInfoDelayed();
                }
            });
        }
    };

    private void processGotSleepInfo(QuanotraSleepData[] dataList) {
        for (QuanotraSleepData sleepData : dataList) {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Same zone-offset shift as the activity dates.
            Date startDate = new Date(sleepData.mStartTime.getTime() - TimeZone.getDefault().getOffset(sleepData.mStartTime.getTime()));
            Date endDate = new Date(sleepData.mEndTime.getTime() - TimeZone.getDefault().getOffset(sleepData.mEndTime.getTime()));

            GlorySleep latestGlorySleep = null;
            try {
                // Re-read per record so that sessions inserted earlier in this loop are compared
                // too.
                latestGlorySleep = DBAdapter.selectLatestGlorySleepData(mContext, "fitness");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A session is inserted only if it starts strictly after the latest stored session's
            // end; overlapping or repeated sessions are skipped.
            if (latestGlorySleep == null || startDate.after(latestGlorySleep.getEndTime())) {
                GlorySleep gloryData = new GlorySleep();
                gloryData.setStartTime(startDate);
                gloryData.setEndTime(endDate);
                gloryData.setTotalTime(sleepData.mTotalBedTime);
                gloryData.setSleepLatency(sleepData.mLatency);
                // Durations are rounded to the nearest whole unit, so 7.5 becomes 8.
                gloryData.setSleepPeriod((int) Math.round(sleepData.mSleepDuration));
                gloryData.setAwakePeriod((int) Math.round(sleepData.mAwakenDuration));
                gloryData.setUserId("fitness");
                DBAdapter.insertGlorySleep(mContext, gloryData);
            }

            Log.d(TAG, "Sleep, st:" + fmt.format(startDate) + " en:" + fmt.format(endDate) + " to:" + sleepData.mTotalBedTime + " la:" + sleepData.mLatency +
                    " sp:" + sleepData.mSleepDuration + " ap:" + sleepData.mAwakenDuration);
        }
    }

    private boolean syncGlorySleepInfo() {
        mApi.requestHistorySleepData(mHistorySleepCb);
        return true;
    }

    // MARK: Profile & Goals
    @Override
    public boolean setUserProfile(Profile profile) {

        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTime(profile.getBirthday());
        int yearOfBirthday = calendar.get(Calendar.YEAR);
        // Age uses calendar years only, ignoring month and day; a result of 0 or below, such as a
        // birthday in the current year, is clamped to 1.
        int ageInt = currentYear - yearOfBirthday;
        ageInt = ageInt <=0 ? 1 : ageInt;

        float height = profile.getHeight();
        // Weight is read as pounds and truncated to a whole number before conversion, so 150.9
        // becomes 150.
        float weightInKg = UnitChangeConverter.lb2kg((int) profile.getWeight());
        // Gender 0 maps to male, and any other value to not male.
        boolean isMale = profile.getGender() == 0 ? true : false;

        Log.d(TAG, "Set user profile");
        // Queued before the call so SetInfoCallback can pair the feedback with it.
        mSetInfoCb.addRequest(QuanotraSetInfoRequest.RequestUpdateUserProfile);
        mApi.updateUserProfile(ageInt,height, weightInKg, isMale, mSetInfoCb);

        return true;
    }

    @Override
    public boolean setUserGoals(Goal goal) {
        int stepGoal = goal.getStepGoal();
        // Distance unit 0 means the goal is in miles and is converted to km; goals in other units
        // are sent as stored.
        float distanceGoal = (goal.getDistanceUnit() == 0 ?
                UnitChangeConverter.mi2km(goal.getDistanceGoal()) :
                goal.getDistanceGoal());
        int caloriesGoal = goal.getCaloriesGoal();
        // No sleep goal is sent; the device receives 0.
        int sleepGoal = 0;

        Log.d(TAG, "Set user goals");
        mSetInfoCb.addRequest(QuanotraSetInfoRequest.RequestUpdateUserTarget);
        mApi.updateTarget(sleepGoal, stepGoal, distanceGoal, caloriesGoal, mSetInfoCb);

        return true;
    }

    private void notifySyncCompletedDelayed() {
        // Waits 2000 ms after the activity data before reporting completion.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifySyncCompleted();
            }
        }, 2000);
    }

    public static final UUID SERVICE_UUID = UUID.fromString("0000EE03-0000-1000-8000-00805F9B34FB");
}
