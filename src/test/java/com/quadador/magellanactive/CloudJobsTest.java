package com.quadador.magellanactive;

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
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.LapMesg;
import com.garmin.fit.SessionMesg;
import com.quadador.magellanactive.connection.EchoDevice;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Goal;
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

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8: the cloud jobs J1-J4, J28 and the cloud half of J10 against the cloud stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextShadow.class)
public class CloudJobsTest {

    private static final String EMAIL = "ann@example.org";
    private static final String PASSWORD = "secret";

    private CloudStandIn cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        cloud = AppHost.cloud();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The dashboards built here are never destroyed, which is where the app resets its first-sync flag. */


    /** J1: Login → sign-in page → token saved → the cloud profile stored → next screen (no band set up yet). */
    @Test
    public void logInStoresTokenAndCloudProfile() throws Exception {
        cloud.register(EMAIL, PASSWORD, "Ann");
        cloud.putUserRecord(EMAIL, record(170, daysAgo(1), 9000));
        Activity login = AppHost.launch();
        login.findViewById(R.id.btnLogin).performClick();
        assertNotNull(SignInWebView.submit(EMAIL, PASSWORD, null));

        Intent next = awaitNextScreen(login);
        assertFalse(prefs().getString("token", "").isEmpty());
        Profile stored = DBAdapter.selectProfileData(app, CommProfileUIActivity.user);
        assertEquals(170, stored.getHeight());
        assertEquals(9000, stored.getGoal().getStepGoal());
        assertTrue(SharedPrefUtil.isUserProfileSetup(app));
        assertEquals(ConnectionWizardActivity.class.getName(), next.getComponent().getClassName());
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
        int user = signedIn(daysAgo(2));
        SharedPrefUtil.storeDeviceInfo(app, "Boise", "1.0.0", "S1");
        cloud.putUserRecord(EMAIL, record(170, daysAgo(1), 9000));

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
        await(() -> cloud.userRecord(EMAIL).optInt("height") == 182);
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
        int user = signedIn(daysAgo(1));
        DBAdapter.updateHeight(app, user, 182);
        DashboardActivity.gNeedUploadUserProfile = true;
        Robolectric.buildActivity(DashboardActivity.class).setup();
        await(() -> cloud.userRecord(EMAIL).optInt("height") == 182);
    }

    /**
     * J10, cloud half: opening the dashboard syncs: the latest days come down, the band step ends (the paired
     * band is out of range), the files left by the band go up, then the old days come down.
     */
    @Test
    public void dashboardSyncDownloadsAndUploads() throws Exception {
        int user = signedIn(daysAgo(1));
        SharedPrefUtil.storeDeviceInfo(app, "Boise", "1.0.0", "S1");
        EchoDevice band = new EchoDevice();
        band.mName = "Echo";
        band.mBluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        band.saveToFile(app);
        Date recent = daysAgo(2);
        Date old = daysAgo(60);
        cloud.putFile(EMAIL, Kind.ACTIVITY, stamp(Kind.ACTIVITY, recent), fit(recent));
        cloud.putFile(EMAIL, Kind.ACTIVITY, stamp(Kind.ACTIVITY, old), fit(old));
        cloud.putFile(EMAIL, Kind.PASSIVE, stamp(Kind.PASSIVE, recent), passive(recent));
        cloud.putFile(EMAIL, Kind.SLEEP, stamp(Kind.SLEEP, recent), sleep(recent));
        Date yesterday = daysAgo(1);
        local("fitfile", stamp(Kind.ACTIVITY, yesterday) + ".fit", fit(yesterday));
        local("passivefile", stamp(Kind.PASSIVE, yesterday), passive(yesterday));
        local("sleepfile", stamp(Kind.SLEEP, yesterday), sleep(yesterday));

        Robolectric.buildActivity(DashboardActivity.class).setup();
        await(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("old_days_cloud_sync_completed", false));
        assertNotNull(DBAdapter.selectActiveData(app, recent, user));
        assertNotNull(DBAdapter.selectActiveData(app, old, user));
        assertNotNull(DBAdapter.selectLatestPassiveData(app, user));
        assertNotNull(DBAdapter.selectLatestSleepData(app, user));
        assertEquals(3, cloud.files(EMAIL, Kind.ACTIVITY).size());
        assertEquals(2, cloud.files(EMAIL, Kind.PASSIVE).size());
        assertEquals(2, cloud.files(EMAIL, Kind.SLEEP).size());
        for (String dir : new String[] {"fitfile", "passivefile", "sleepfile"}) {
            assertEquals(dir, 0, new File(app.getFilesDir(), dir).list().length);
        }
    }

    /**
     * Download rules by name and date: an activity stamped at the last sync date is skipped, a later one fetched
     * (and the last sync date moves to its end); a damaged one is reported and the next follows 2 s later; the
     * day of the last passive date is fetched again.
     */
    @Test
    public void downloadSkipsSyncedFilesAndMovesPastFailures() throws Exception {
        int user = signedIn(daysAgo(1));
        Date last = daysAgo(3);
        Date damaged = new Date(last.getTime() + 3600000L);
        Date later = new Date(last.getTime() + 7200000L);
        app.getSharedPreferences("ActiveSharePreference", Context.MODE_PRIVATE).edit()
                .putLong("LastActivtiyDate", last.getTime()).putLong("LastPassiveDate", last.getTime()).commit();
        cloud.putFile(EMAIL, Kind.ACTIVITY, stamp(Kind.ACTIVITY, last), fit(last));
        cloud.putFile(EMAIL, Kind.ACTIVITY, stamp(Kind.ACTIVITY, damaged), new byte[] {1, 2, 3});
        cloud.putFile(EMAIL, Kind.ACTIVITY, stamp(Kind.ACTIVITY, later), fit(later));
        cloud.putFile(EMAIL, Kind.PASSIVE, stamp(Kind.PASSIVE, last), passive(last));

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
        await(() -> events.contains("CloudDownloadCompleted null"));

        String d = stamp(Kind.ACTIVITY, damaged);
        String l = stamp(Kind.ACTIVITY, later);
        String p = stamp(Kind.PASSIVE, last);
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

    /** A cloud account with its token saved, and its local profile (set at setTime) as the current user. */
    private int signedIn(Date setTime) throws JSONException {
        prefs().edit().putString("token", cloud.register(EMAIL, PASSWORD, "Ann")).commit();
        String userId = cloud.userRecord(EMAIL).getString("user_id");
        Profile local = new Profile();
        local.setProfile(0, userId, "Ann", EMAIL, new Date(0), 160, 1, 60f, 1, null, setTime, 1);
        DBAdapter.insertProfile(app, local);
        int id = DBAdapter.selectProfileDataByUserId(app, userId).getId();
        DBAdapter.insertGoal(app, new Goal(5000, 5f, 1, 1500, 7f, setTime, id));
        CommProfileUIActivity.user = id;
        return id;
    }

    private static JSONObject record(int height, Date setTime, int stepGoal) throws JSONException {
        return new JSONObject().put("user_name", "Ann").put("gender", 1).put("birthday", 0L).put("height", height)
                .put("height_unit", 1).put("weight", 60.0).put("weight_unit", 1).put("set_time", setTime.getTime())
                .put("goal", new JSONObject().put("step_goal", stepGoal).put("distance_goal", 8.0).put("distance_unit", 1)
                        .put("calorie_goal", 2000).put("sleep_goal", 7.5).put("set_time", setTime.getTime()));
    }

    /** Idles the main looper (its clock running on) while the stand-in answers, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            AppHost.idleFor(100);
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static Intent awaitNextScreen(Activity from) throws InterruptedException {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Days back from now, at 10:00 local time (whole minutes, as the file stamps keep them). */
    private static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The name the band gives a file of this kind (activities in local time, passive and sleep in UTC). */
    private static String stamp(Kind kind, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(kind == Kind.ACTIVITY ? "yyyyMMdd-HHmmss"
                : kind == Kind.PASSIVE ? "yyyyMMdd" : "yyyyMMdd-HHmm", Locale.US);
        if (kind != Kind.ACTIVITY) {
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return f.format(date);
    }

    private void local(String dir, String name, byte[] bytes) throws IOException {
        File folder = new File(app.getFilesDir(), dir);
        folder.mkdirs();
        Files.write(new File(folder, name).toPath(), bytes);
    }

    /** A FIT activity file: one session of two 10-minute laps from start. */
    private static byte[] fit(Date start) throws IOException {
        File file = File.createTempFile("activity", ".fit");
        FileEncoder encoder = new FileEncoder(file, Fit.ProtocolVersion.V2_0);
        FileIdMesg id = new FileIdMesg();
        id.setType(com.garmin.fit.File.ACTIVITY);
        id.setTimeCreated(new DateTime(start));
        encoder.write(id);
        for (int i = 0; i < 2; i++) {
            LapMesg lap = new LapMesg();
            lap.setStartTime(new DateTime(new Date(start.getTime() + i * 600000L)));
            lap.setTotalElapsedTime(600f);
            lap.setTotalTimerTime(600f);
            lap.setTotalDistance(1000f);
            lap.setTotalCycles(500L);
            lap.setTotalCalories(50);
            encoder.write(lap);
        }
        SessionMesg session = new SessionMesg();
        session.setStartTime(new DateTime(start));
        session.setTotalElapsedTime(1200f);
        session.setTotalTimerTime(1200f);
        session.setTotalDistance(2000f);
        session.setTotalCalories(100);
        session.setNumLaps(2);
        encoder.write(session);
        ActivityMesg activity = new ActivityMesg();
        activity.setNumSessions(1);
        activity.setTimestamp(new DateTime(start));
        encoder.write(activity);
        encoder.close();
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    /** A passive day file (the UTC day of date): 96 quarter-hour records. */
    private static byte[] passive(Date date) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(date);
        ByteBuffer b = ByteBuffer.allocate(24 + 16 * 96).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) c.get(Calendar.DAY_OF_MONTH)).put((byte) (c.get(Calendar.MONTH) + 1))
                .putShort((short) c.get(Calendar.YEAR)).putInt(0).putInt(96);
        b.putInt(960).putInt(672).putInt(192);
        for (int k = 0; k < 96; k++) {
            b.putInt(k * 10).putInt(k * 7).putInt(k * 2).putInt(0);
        }
        return b.array();
    }

    /** A sleep record from 22:30 the day before date to 06:30 on it, with its checksum. */
    private static byte[] sleep(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        ByteBuffer b = ByteBuffer.allocate(50).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x0f0f0f0f);
        c.add(Calendar.DAY_OF_YEAR, -1);
        b.putInt(c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1)).put((byte) c.get(Calendar.DAY_OF_MONTH))
                .put((byte) 22).put((byte) 30).put((byte) 0);
        c.add(Calendar.DAY_OF_YEAR, 1);
        b.putInt(c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1)).put((byte) c.get(Calendar.DAY_OF_MONTH))
                .put((byte) 6).put((byte) 30).put((byte) 0);
        b.putFloat(480f).putFloat(10f).putFloat(0f).putFloat(450f).putFloat(30f).putInt(0);
        long sum = 0;
        for (int i = 0; i < 46; i++) {
            sum += b.get(i) & 0xff;
        }
        b.putInt((int) sum);
        return b.array();
    }
}
