package com.quadador.magellanactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadador.magellanactive.connection.EchoService;
import com.quadador.magellanactive.host.AppHost;
import com.quadador.magellanactive.host.CloudStandIn;
import com.quadador.magellanactive.host.EchoBandDfu;
import com.quadador.magellanactive.host.EchoBandStandIn;
import com.quadador.magellanactive.host.HostContextShadow;
import com.quadador.magellanactive.ui.DashboardActivity;
import com.quadador.magellanactive.ui.FirmwareUpdateActivity;
import com.quadador.magellanactive.ui.settings.device.DeviceInfoActivity;
import com.quadador.magellanactive.ui.settings.device.FirmwareListActivity;
import com.quadador.magellanactive.utilities.SharedPrefUtil;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J12, the update the dashboard offers, and J13, a version picked from the firmware list; both flash the band. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextShadow.class)
public class FirmwareJobsTest {

    private CloudStandIn cloud;
    private Application app;
    private EchoBandStandIn band;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        cloud = AppHost.cloud();
        band = EchoBandStandIn.inRange();
        band.setFirmwareRevision("1.2.8");
        cloud.addFirmware("Echo", "1.2.8", false, false, "First release", EchoBandDfu.image("1.2.8"));
        cloud.addFirmware("Echo", "1.4.0", false, true, "Beta", EchoBandDfu.image("1.4.0"));
        TestUser.cloudUser(app, 175, new Date());
        TestUser.paired(app, band.getDevice());
        SharedPrefUtil.storeDeviceInfo(app, EchoBandStandIn.NAME, "1.2.8", "ECHO00012345");
    }

    /** J12: the dashboard connects the band, offers the cloud's current firmware, and the update flashes it. */
    @Test
    public void offeredUpdateIsInstalled() throws Exception {
        cloud.addFirmware("Echo", "1.3.0", true, false, "Faster sync", EchoBandDfu.image("1.3.0"));
        FirmwareUpdateActivity update = acceptOfferedUpdate();
        assertEquals(app.getString(R.string.ID_MESSAGE_FWUPDATE_UPDATE_SUCCESS), awaitUpdateEnd());
        assertEquals("1.3.0", band.getFirmwareRevision());
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.firmware_update_progress)).getProgress());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(update.isFinishing());
    }

    /** The band refuses an image whose CRC does not match: the update fails, the band restarts on its old firmware, the app lets it go. */
    @Test
    public void refusedImageEndsInFailure() throws Exception {
        byte[] spoilt = EchoBandDfu.image("1.3.0");
        spoilt[100] ^= 1;
        cloud.addFirmware("Echo", "1.3.0", true, false, "Faster sync", spoilt);
        acceptOfferedUpdate();
        assertEquals(app.getString(R.string.ID_MESSAGE_FWUPDATE_UPDATE_FAILED), awaitUpdateEnd());
        assertEquals("1.2.8", band.getFirmwareRevision());
        EchoService service = AppHost.service(EchoService.class);
        assertFalse(service.hasConnectedDevice());

        // After the failed update the band connects again, and a later drop of its link is noticed.
        service.connectLatestDevice();
        AppHost.await(service::hasConnectedDevice);
        band.dropLink();
        AppHost.idleFor(500);
        assertFalse(service.hasConnectedDevice());
    }

    /** J13: a long press on the band's image lists the cloud's versions; the chosen one is installed. */
    @Test
    public void chosenVersionIsInstalled() throws Exception {
        DeviceInfoActivity info = TestUser.open(DeviceInfoActivity.class);
        info.findViewById(R.id.device_reconnectDeviceButton).performClick();
        AppHost.await(() -> AppHost.service(EchoService.class).hasConnectedDevice());

        info.findViewById(R.id.device_image).performLongClick();
        AppHost.idleFor(3000);
        Activity list = AppHost.startNext(info);
        assertTrue(list instanceof FirmwareListActivity);
        ListView rows = list.findViewById(android.R.id.list);
        AppHost.await(() -> rows.getAdapter().getCount() == 2);
        AppHost.idle();
        // Newest first: "name vVendor.Version".
        assertEquals("Echo v1.1.4.0", ((TextView) rows.getChildAt(0).findViewById(R.id.firmware_list_item_name)).getText());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppHost.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();

        assertTrue(AppHost.startNext(list) instanceof FirmwareUpdateActivity);
        assertEquals(app.getString(R.string.ID_MESSAGE_FWUPDATE_UPDATE_SUCCESS), awaitUpdateEnd());
        assertEquals("1.4.0", band.getFirmwareRevision());
    }

    /** Opens the dashboard, which connects and syncs the band, and takes the update it offers. */
    private FirmwareUpdateActivity acceptOfferedUpdate() throws InterruptedException {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        String title = app.getString(R.string.ID_CAPTION_FWUPDATE_TITLE);
        // The offer comes while the dashboard syncs the band; the update is taken once the sync is over.
        AppHost.await(() -> offer(title) != null && dashboard.findViewById(R.id.sync_button).isEnabled());
        TextView message = offer(title).findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("4.1.3.0"));
        offer(title).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        return (FirmwareUpdateActivity) AppHost.startNext(dashboard);
    }

    private static AlertDialog offer(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
    }

    /** Waits for the update screen's closing dialog (success or failure) and returns its message. */
    private String awaitUpdateEnd() throws InterruptedException {
        String success = app.getString(R.string.ID_MESSAGE_FWUPDATE_UPDATE_SUCCESS);
        String failed = app.getString(R.string.ID_MESSAGE_FWUPDATE_UPDATE_FAILED);
        AppHost.await(() -> {
            String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            return message.equals(success) || message.equals(failed);
        });
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
