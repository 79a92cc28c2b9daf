package com.quanotra.ble;

import android.content.Context;

import com.quanotra.callback.QuanotraDidConnectCallback;
import com.quanotra.callback.QuanotraDidDisconnectCallback;
import com.quanotra.callback.QuanotraFWVersionCallback;
import com.quanotra.callback.QuanotraHistorySleepCallback;
import com.quanotra.callback.QuanotraSetInfoCallback;
import com.quanotra.callback.QuanotraSevenDaysActivityCallback;
import com.quanotra.callback.QuanotraUUIDCallback;

import java.util.Date;
import java.util.TimeZone;

/**
 * Entry point to the wristband. The wristband's radio protocol is not part of this code, so no
 * link is ever made: a connect attempt fails with ERROR_CONNECT_FAILED, and every request is
 * answered with ERROR_NO_CONNECTION. Each callback is called once, on the caller's thread.
 */
public class QuanotraApi {

    private static QuanotraApi sInstance;

    private String mAddress;

    private QuanotraApi() {
    }

    public static synchronized QuanotraApi getSharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QuanotraApi();
        }
        return sInstance;
    }

    public SampleGattAttributes.EConnectStatus getConnectStatus() {
        return SampleGattAttributes.EConnectStatus.STATE_DISCONNECTED;
    }

    public void connectToDevice(String address, QuanotraDidConnectCallback callback) {
        mAddress = address;
        callback.didConnectToWristBand(new QuanotraBleDevice(null, address, null),
                new Error(QuanotraError.ERROR_CONNECT_FAILED.toString()));
    }

    public void disconnect(QuanotraDidDisconnectCallback callback) {
        callback.didDisconnectFromWristBand(new QuanotraBleDevice(null, mAddress, null), null);
    }

    public void requestFirmwareVersion(QuanotraFWVersionCallback callback) {
        callback.didReceiveFirmwareVersion(null, noConnection());
    }

    public void requestSerialNumber(QuanotraUUIDCallback callback) {
        callback.didReceiveUUID(null, noConnection());
    }

    public void updateDateTime(Date date, TimeZone timeZone, boolean firstFlag, boolean secondFlag,
            QuanotraSetInfoCallback callback) {
        callback.didReceiveSetInfoFeedback(noConnection());
    }

    public void requestSevenDaysActivityData(QuanotraSevenDaysActivityCallback callback) {
        callback.didReceiveSevenDaysActivityData(null, noConnection());
    }

    public void requestHistorySleepData(QuanotraHistorySleepCallback callback) {
        callback.didReceiveHistorySleep(null, noConnection());
    }

    public void updateUserProfile(int age, float heightCm, float weightKg, boolean isMale,
            QuanotraSetInfoCallback callback) {
        callback.didReceiveSetInfoFeedback(noConnection());
    }

    public void updateTarget(int sleepGoal, int stepGoal, float distanceKm, int caloriesGoal,
            QuanotraSetInfoCallback callback) {
        callback.didReceiveSetInfoFeedback(noConnection());
    }

    private static Error noConnection() {
        return new Error(QuanotraError.ERROR_NO_CONNECTION.toString());
    }
}
