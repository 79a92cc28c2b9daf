package com.quadador.magellanactive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.quadador.magellanactive.alarm.AlarmActivity;
import com.quadador.magellanactive.data.Alarm;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.host.AppHost;
import com.quadador.magellanactive.host.EchoBandSettings;
import com.quadador.magellanactive.host.EchoBandStandIn;
import com.quadador.magellanactive.host.HostContextShadow;
import com.quadador.magellanactive.ui.ConnectionWizardActivity;
import com.quadador.magellanactive.ui.DashboardActivity;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;
import com.quadador.magellanactive.ui.settings.device.DeviceInfoActivity;
import com.quadador.magellanactive.ui.settings.device.DeviceSettingsActivity;
import com.quadador.magellanactive.utilities.AppUtilities;
import com.quadador.magellanactive.utilities.SharedPrefUtil;
import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.connector.conn.characteristics.efcp.MessageTransferring;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The band's setup after the confirmation (J5), its settings from the screens (J11, J21-J24). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextShadow.class)
public class BandSettingsJobsTest {

    private Application app;
    private EchoBandStandIn band;
    private EchoBandSettings settings;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        band = EchoBandStandIn.inRange();
        settings = band.settings();
    }

    /** The wizard's Next: scan, connect, confirm, setup chain, device info; returns the wizard. */
    private Activity pair() {
        Activity wizard = Robolectric.buildActivity(ConnectionWizardActivity.class).setup().get();
        AppHost.idle();
        wizard.findViewById(R.id.connection_wizard_base_nextButton).performClick();
        AppHost.idleFor(10000);
        return wizard;
    }

    /** The option row showing this text. */
    private static View optionRow(Activity activity, int text) {
        View row = TestUser.withText(activity, activity.getString(text));
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the option row showing this text, as the option list hands a tap on. */
    private static void tapOption(Activity activity, int text) {
        View row = optionRow(activity, text);
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        AppHost.idleFor(1000);
    }

    private void addAlarms(int count) {
        for (int i = 0; i < count; i++) {
            Alarm alarm = new Alarm();
            alarm.setAlarm(1, 6 + i, 30, "never", CommProfileUIActivity.user);
            DBAdapter.insertAlarm(app, alarm);
        }
    }

    @Test
    public void j5PairingConfiguresBandStoresItsInfoAndMovesOn() throws Exception {
        band.setDeviceInfo("Echo", "1.3.0", "ECHO00099999");
        Activity wizard = pair();

        assertEquals(UUID.fromString(new AppUtilities(app).getAppUUID()), band.getConfirmedApp());
        assertArrayEquals(DisplayConfiguration.fromRawResource(app.getResources(), R.raw.configuration)
                .binaryRepresentation(), settings.configuration());
        assertEquals("Echo", SharedPrefUtil.getDeviceName(app));
        assertEquals("1.3.0", SharedPrefUtil.getDeviceVersion(app));
        assertEquals("ECHO00099999", SharedPrefUtil.getDeviceSerial(app));
        assertEquals(DeviceInfoActivity.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());

        // Set up again while the band is still connected: Next moves straight on.
        Activity again = pair();
        assertEquals(DeviceInfoActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** A signed-in user of this height with one alarm opens the dashboard, which connects the paired band. */
    private void openDashboard(int heightCm) throws Exception {
        TestUser.cloudUser(app, heightCm, new Date(0));
        addAlarms(1);
        TestUser.paired(app, band.getDevice());
        TestUser.open(DashboardActivity.class);
        AppHost.await(() -> settings.goals() != null);
    }

    @Test
    public void j11DashboardSendsProfileGoalsAndAlarmsOnConnect() throws Exception {
        openDashboard(175);
        // 175 cm, 72.5 kg, 1 Jan 1970, male
        assertArrayEquals(new byte[] {75, (byte) 0xD5, 0x02, 1, 1, 70, 0}, settings.profile());
        // 10000 steps, 10 km, 2000 kcal, 8 h; metric
        assertArrayEquals(new byte[] {0x10, 0x27, 100, 0, (byte) 0xD0, 0x07, 80}, settings.goals());
        assertEquals(0, settings.distanceSystem());
        assertArrayEquals(new byte[] {(byte) (0x80 | 6), 30, 0}, settings.alarms());
    }

    /** The height picker offers 90-99 cm, which the band's profile can't hold: the profile is not sent, the rest is. */
    @Test
    public void heightUnderOneMetreIsNotSentAndTheGoalsStillAre() throws Exception {
        openDashboard(95);
        assertEquals(null, settings.profile());
        assertArrayEquals(new byte[] {0x10, 0x27, 100, 0, (byte) 0xD0, 0x07, 80}, settings.goals());
    }

    /** J21, and more alarms than the band holds are not sent. */
    @Test
    public void j21AlarmsGoToTheBandWhenLeavingAlarms() {
        TestUser.signIn(app);
        pair();
        addAlarms(2);
        Robolectric.buildActivity(AlarmActivity.class).setup().pause();
        AppHost.idleFor(1000);
        byte[] two = {(byte) (0x80 | 6), 30, 0, (byte) (0x80 | 7), 30, 0};
        assertArrayEquals(two, settings.alarms());

        // More alarms than the band holds: the app sends no set-alarms request (0x20) at all.
        List<byte[]> sent = new ArrayList<>();
        band.onEfcp(0x20, (b, req) -> sent.add(req));
        addAlarms(EchoBandSettings.MAX_ALARMS - 1);
        Robolectric.buildActivity(AlarmActivity.class).setup().pause();
        AppHost.idleFor(1000);
        assertTrue(sent.isEmpty());
    }

    @Test
    public void j22DeviceInfoShowsTheBandReconnectsRemovesAndSetsUp() {
        band.setDeviceInfo("Echo", "1.3.0", "ECHO00099999");
        pair();
        DeviceInfoActivity info = TestUser.open(DeviceInfoActivity.class);
        assertTrue(AppHost.visibleTexts(info).contains("ECHO00099999"));

        band.dropLink();
        AppHost.idleFor(10000);
        info.findViewById(R.id.device_reconnectDeviceButton).performClick();
        AppHost.idleFor(10000);
        assertTrue(band.isConnected());
        // The info is read after the configuration loads; the screen stores and shows the band's values.
        assertEquals("Echo 1.3.0 ECHO00099999", SharedPrefUtil.getDeviceName(app) + " "
                + SharedPrefUtil.getDeviceVersion(app) + " " + SharedPrefUtil.getDeviceSerial(app));
        assertEquals("Echo 4.1.3.0 ECHO00099999", text(info, R.id.device_name) + " "
                + text(info, R.id.device_version) + " " + text(info, R.id.device_serial));

        info.findViewById(R.id.device_removeDeviceButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idleFor(2000);
        assertFalse(band.isConnected());
        assertFalse(SharedPrefUtil.isDeviceSetup(app));

        info.findViewById(R.id.device_setupDeviceButton).performClick();
        assertEquals(ConnectionWizardActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void j23DisplayOptionsAreSentAndEchoed() {
        pair();
        DeviceSettingsActivity screen = TestUser.open(DeviceSettingsActivity.class);
        tapOption(screen, R.string.ID_ECHOFIT_SETTINGS_TIMEFORMAT_24);
        tapOption(screen, R.string.ID_ECHOFIT_SETTINGS_TEXT_INVERTED);
        // MM_DD_YYYY, TWENTY_FOUR_HOUR, SHOWN, DIGITAL (the band's own date, day and face kept)
        assertArrayEquals(new byte[] {1, 1, 1, 1}, settings.displayOptions());
        assertTrue(settings.inverted());
    }

    /** Pairs, turns the phone alerts on in the device settings, and checks the band has them on. */
    private void alertsOn() {
        pair();
        DeviceSettingsActivity screen = TestUser.open(DeviceSettingsActivity.class);
        ((Switch) optionRow(screen, R.string.ID_ECHOFIT_SETTINGS_MOBILENOTIFICATION_SEND).findViewById(R.id.btnChecked))
                .setChecked(true);
        AppHost.idleFor(1000);
        assertTrue(settings.alertsOn());
    }

    /** The phone's call state changes, as the system broadcasts it (the number only while ringing). */
    private void callState(int state, String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        AppHost.idleFor(12000);
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void j24AlertsOnThenACallAnSmsAndAMessageReachTheBand() {
        alertsOn();
        callState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        // An SMS (a GSM deliver PDU from +31641600986: "Hello World!")
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
                .putExtra("pdus", new Object[] {hex("07911326040000F0040B911346610089F60000208062917314080CC8329BFD065DDF72363904")}));
        AppHost.idleFor(12000);
        // A chat notification with a title and text and no ticker, as current apps post them
        Notification chat = new Notification();
        chat.extras.putString(Notification.EXTRA_TITLE, "Team");
        chat.extras.putCharSequence(Notification.EXTRA_TEXT, "hello");
        Robolectric.setupService(MessageTransferring.class).onNotificationPosted(new StatusBarNotification("com.whatsapp",
                "com.whatsapp", 1, null, 0, 0, chat, Process.myUserHandle(), null, 0L));
        AppHost.idleFor(12000);
        assertEquals("[android.app.telephony|Incoming Call|7|5551234, android.app.SMS|+31641600986|12|Hello World!, "
                + "com.whatsapp|Team|5|hello]", settings.alerts().toString());
    }

    /** A call answered and hung up alerts once; one left ringing until it stops is a missed call. */
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void answeredCallAlertsOnceAndAMissedCallStillAlerts() {
        alertsOn();
        callState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals("[android.app.telephony|Incoming Call|7|5551234]", settings.alerts().toString());

        callState(TelephonyManager.CALL_STATE_RINGING, "5559876");
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals("[android.app.telephony|Incoming Call|7|5551234, android.app.telephony|Incoming Call|7|5559876, "
                + "android.app.telephony|Miss Call|7|5559876]", settings.alerts().toString());
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
