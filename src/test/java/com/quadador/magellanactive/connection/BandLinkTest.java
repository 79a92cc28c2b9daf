package com.quadador.magellanactive.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.host.AppHost;
import com.quadador.magellanactive.host.EchoBandStandIn;
import com.quadador.magellanactive.host.HostContextShadow;
import com.quadador.magellanactive.ui.ConnectionWizardActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The error paths of WahooInterface's pairing (the path itself runs in BandSettingsJobsTest's J5). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextShadow.class)
public class BandLinkTest {

    private EchoBandStandIn band;
    private ConnectionWizardActivity wizard;

    @Before
    public void setUp() {
        AppHost.prepare();
        band = EchoBandStandIn.inRange();
        wizard = Robolectric.buildActivity(ConnectionWizardActivity.class).setup().get();
        AppHost.idle();
    }

    /** Next on the wizard: scan, connect, confirmation, then the display configuration loads. */
    private void pair() {
        wizard.findViewById(R.id.connection_wizard_base_nextButton).performClick();
        AppHost.idleFor(3000);
    }

    private boolean shown(int id) {
        return wizard.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void assertErrorShown() {
        assertTrue(shown(R.id.connection_wizard_base_view));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(wizard.getString(R.string.ID_HELPGUIDER_MSG_CONNECTION_ERROR),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void bandNoLongerSeenLeavesTheFoundList() {
        EchoService service = Robolectric.buildService(EchoService.class).create().get();
        List<EchoDevice> found = new ArrayList<>();
        service.addConnectionListener(new EchoBaseInterface.EchoDeviceConnectionListener() {
            @Override
            public void onFoundDevices(List<EchoDevice> devices) {
                found.clear();
                found.addAll(devices);
            }

            @Override
            public void onDeviceConnectionStatusChanged(EchoDevice device, EchoBaseInterface.EchoConnectionStatus status, float percent) {
            }
        });
        service.scanDevice();
        AppHost.idleFor(1000);
        assertEquals(1, found.size());
        band.goOutOfRange();
        AppHost.idleFor(11000);
        assertTrue(found.isEmpty());
    }

    @Test
    public void bandLostDuringSetupEndsInError() {
        pair();
        band.goOutOfRange();
        AppHost.idleFor(3000);
        assertErrorShown();
    }

    @Test
    public void refusedConfirmationEndsInError() {
        band.refuseConfirmation();
        pair();
        assertErrorShown();
    }

    @Test
    public void noConfirmationWithin25sEndsInError() {
        band.hide(EchoBandStandIn.CONNECTION_CONTROL_POINT);
        pair();
        assertTrue(shown(R.id.connection_wizard_searching_view));
        AppHost.idleFor(25000);
        assertErrorShown();
    }
}
