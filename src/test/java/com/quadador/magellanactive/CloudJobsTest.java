package com.quadador.magellanactive;

import static com.quadador.magellanactive.TestUser.EMAIL;
import static com.quadador.magellanactive.TestUser.PASSWORD;
import static com.quadador.magellanactive.TestUser.day;
import static com.quadador.magellanactive.host.EchoBandFiles.FIT;
import static com.quadador.magellanactive.host.EchoBandFiles.PASSIVE;
import static com.quadador.magellanactive.host.EchoBandFiles.fit;
import static com.quadador.magellanactive.host.EchoBandFiles.passiveDay;
import static com.quadador.magellanactive.host.EchoBandFiles.stamp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Profile;
import com.quadador.magellanactive.host.AppHost;
import com.quadador.magellanactive.host.CloudStandIn;
import com.quadador.magellanactive.host.CloudStandIn.Kind;
import com.quadador.magellanactive.host.HostContextShadow;
import com.quadador.magellanactive.host.SignInWebView;
import com.quadador.magellanactive.oauth2login.MGLOAuthDialog;
import com.quadador.magellanactive.ui.ConnectionWizardActivity;
import com.quadador.magellanactive.ui.DashboardActivity;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;
import com.quadador.magellanactive.ui.settings.ProfileActivity;
import com.quadador.magellanactive.utilities.SharedPrefUtil;
import com.quadador.magellanactive.webservice.ActiveWebService;
import com.quadador.magellanactive.webservice.ActiveWebService.CloudFileType;
import com.quadador.magellanactive.webservice.ActiveWebService.FileDownloadStatus;
import com.quadador.magellanactive.webservice.ActiveWebService.FileUploadStatus;
import com.quadador.magellanactive.webservice.ActiveWebServiceWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The cloud jobs J1-J4 and J28 against the cloud stand-in, and the rules they rest on (J10: SyncJobsTest). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextShadow.class)
public class CloudJobsTest {

    private CloudStandIn cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        cloud = AppHost.cloud();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** J1: Login → sign-in page → token saved → the cloud profile stored → next screen (no band set up yet). */
    @Test
    public void logInStoresTokenAndCloudProfile() throws Exception {
        cloud.register(EMAIL, PASSWORD, "Ann");
        cloud.putUserRecord(EMAIL, record(170, day(-1, 10), 9000));
        Activity login = AppHost.launch();
        login.findViewById(R.id.btnLogin).performClick();
        SignInWebView.submit(EMAIL, PASSWORD, null);

        Intent next = awaitNextScreen(login);
        assertFalse(prefs().getString("token", "").isEmpty());
        Profile stored = DBAdapter.selectProfileData(app, CommProfileUIActivity.user);
        assertEquals(170, stored.getHeight());
        assertEquals(9000, stored.getGoal().getStepGoal());
        assertTrue(SharedPrefUtil.isUserProfileSetup(app));
        assertEquals(ConnectionWizardActivity.class.getName(), next.getComponent().getClassName());
    }

    /** J1 after a saved token has gone stale: the launch sync fails, and logging in again uses the new token. */
    @Test
    public void logInAgainAfterTheSavedTokenWentStale() throws Exception {
        cloud.register(EMAIL, PASSWORD, "Ann");
        cloud.putUserRecord(EMAIL, record(170, day(-1, 10), 9000));
        prefs().edit().putString("token", "expired").commit();
        Activity login = AppHost.launch();
        AppHost.await(() -> login.findViewById(R.id.btnArea).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.btnLogin).performClick();
        SignInWebView.submit(EMAIL, PASSWORD, null);

        assertEquals(ConnectionWizardActivity.class.getName(), awaitNextScreen(login).getComponent().getClassName());
    }

    /** J2, and a cloud profile never set up: a new account gets the default local profile and the profile screen. */
    @Test
    public void signUpCreatesAccountWithDefaultProfile() throws Exception {
        SharedPrefUtil.storeDeviceInfo(app, "Boise", "1.0.0", "S1");
        Activity login = AppHost.launch();
        login.findViewById(R.id.btnSignup).performClick();
        SignInWebView.submit(EMAIL, PASSWORD, "Ann");

        Intent next = awaitNextScreen(login);
        Profile stored = DBAdapter.selectProfileDataByUserId(app, cloud.userRecord(EMAIL).getString("user_id"));
        assertEquals("Ann", stored.getUserName());
        assertEquals(175, stored.getHeight());
        assertEquals(10000, stored.getGoal().getStepGoal());
        assertFalse(SharedPrefUtil.isUserProfileSetup(app));
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
    }

    /** J3 and the merge: a saved token syncs at launch with no dialog; the cloud's newer profile is stored, a newer local one uploaded. */
    @Test
    public void launchWithSavedTokenMergesTheNewerProfile() throws Exception {
        int user = TestUser.cloudUser(app, 160, day(-2, 10));
        SharedPrefUtil.storeDeviceInfo(app, "Boise", "1.0.0", "S1");
        cloud.putUserRecord(EMAIL, record(170, day(-1, 10), 9000));

        Intent next = awaitNextScreen(AppHost.launch());
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof MGLOAuthDialog);
        }
        Profile merged = DBAdapter.selectProfileData(app, user);
        assertEquals(170, merged.getHeight());
        assertEquals(9000, merged.getGoal().getStepGoal());

        DBAdapter.updateHeight(app, user, 182);
        AppHost.launch();
        AppHost.await(() -> cloud.userRecord(EMAIL).optInt("height") == 182);
    }

    /** J4: holding the version label over 10 s offers the switch; the next login page is on the staging host. */
    @Test
    @Config(instrumentedPackages = "com.quadador.magellanactive.ui") // LoginActivity's System.currentTimeMillis follows the looper clock
    public void holdingVersionSwitchesToStaging() {
        prefs().edit().remove("ServerUrl").commit();
        Activity login = AppHost.launch();
        View version = login.findViewById(R.id.txtVersion);
        version.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppHost.idleFor(10500);
        version.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(prefs().getBoolean("StagingMode", false));

        login.findViewById(R.id.btnLogin).performClick();
        String url = shadowOf(SignInWebView.latestDialogWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://accounts-staging.example/oauth/active_app/login?"));
    }

    /** J28: the dashboard's resume with the upload flag sends the edited local profile to the cloud. */
    @Test
    public void dashboardUploadsEditedProfile() throws Exception {
        int user = TestUser.cloudUser(app, 160, day(-1, 10));
        DBAdapter.updateHeight(app, user, 182);
        DashboardActivity.gNeedUploadUserProfile = true;
        Robolectric.buildActivity(DashboardActivity.class).setup();
        AppHost.await(() -> cloud.userRecord(EMAIL).optInt("height") == 182);
    }

    /**
     * Download rules by name and date: an activity stamped at the last sync date is skipped, a later one fetched
     * (and the last sync date moves to its end); a damaged one is reported and the next follows 2 s later; the
     * day of the last passive date is fetched again.
     */
    @Test
    public void downloadSkipsSyncedFilesAndMovesPastFailures() throws Exception {
        int user = TestUser.cloudUser(app, 160, day(-1, 10));
        Date last = day(-3, 10);
        Date damaged = new Date(last.getTime() + 3600000L);
        Date later = new Date(last.getTime() + 7200000L);
        app.getSharedPreferences("ActiveSharePreference", Context.MODE_PRIVATE).edit()
                .putLong("LastActivtiyDate", last.getTime()).putLong("LastPassiveDate", last.getTime()).commit();
        cloud.putFile(EMAIL, Kind.ACTIVITY, stamp(FIT, last), fit(last, 2));
        cloud.putFile(EMAIL, Kind.ACTIVITY, stamp(FIT, damaged), new byte[] {1, 2, 3});
        cloud.putFile(EMAIL, Kind.ACTIVITY, stamp(FIT, later), fit(later, 2));
        cloud.putFile(EMAIL, Kind.PASSIVE, stamp(PASSIVE, last), passiveDay(last, 10));

        final List<String> events = new ArrayList<>();
        final List<Long> times = new ArrayList<>();
        ActiveWebServiceWrapper service = new ActiveWebServiceWrapper(app);
        service.init(prefs().getString("token", ""));
        service.setFitnessInfoListener(new ActiveWebService.FitnessInfoResponseListener() {
            @Override
            public void onFileDownloadStatusChanged(String name, CloudFileType type, FileDownloadStatus status, boolean old) {
                if (name != null || status == FileDownloadStatus.CloudDownloadCompleted) {
                    events.add(status + " " + name);
                    times.add(SystemClock.uptimeMillis());
                }
            }

            @Override
            public void onFileUploadStatusChanged(String name, CloudFileType type, FileUploadStatus status) {
            }
        });
        service.downloadFitnessInfo(false);
        AppHost.await(() -> events.contains("CloudDownloadCompleted null"));

        String d = stamp(FIT, damaged);
        String l = stamp(FIT, later);
        String p = stamp(PASSIVE, last);
        assertEquals(Arrays.asList("CloudDownloading " + d, "CloudDownloadError " + d, "CloudDownloading " + l,
                "CloudDownloaded " + l, "CloudDownloading " + p, "CloudDownloaded " + p, "CloudDownloadCompleted null"),
                events);
        assertTrue(times.get(2) - times.get(1) >= 2000);
        assertNull(DBAdapter.selectActiveData(app, last, user));
        assertNotNull(DBAdapter.selectActiveData(app, later, user));
        assertEquals(later.getTime() + 1200000L, app.getSharedPreferences("ActiveSharePreference", Context.MODE_PRIVATE)
                .getLong("LastActivtiyDate", 0));
    }

    // ---------------------------------------------------------------------------------------------

    private SharedPreferences prefs() {
        return app.getSharedPreferences("active", Context.MODE_PRIVATE);
    }

    private static JSONObject record(int height, Date setTime, int stepGoal) throws JSONException {
        return new JSONObject().put("user_name", "Ann").put("gender", 1).put("birthday", 0L).put("height", height)
                .put("height_unit", 1).put("weight", 60.0).put("weight_unit", 1).put("set_time", setTime.getTime())
                .put("goal", new JSONObject().put("step_goal", stepGoal).put("distance_goal", 8.0).put("distance_unit", 1)
                        .put("calorie_goal", 2000).put("sleep_goal", 7.5).put("set_time", setTime.getTime()));
    }

    private static Intent awaitNextScreen(Activity from) throws InterruptedException {
        AppHost.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }
}
