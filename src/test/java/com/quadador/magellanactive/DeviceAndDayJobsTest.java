package com.quadador.magellanactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.quadador.magellanactive.host.AppHost;
import com.quadador.magellanactive.host.HostContextShadow;
import com.quadador.magellanactive.ui.DashboardActivity;
import com.quadador.magellanactive.ui.settings.device.DeviceInfoActivity;
import com.quadador.magellanactive.ui.settings.device.EchoFitUserGuideActivity;
import com.quadador.magellanactive.utilities.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The user guide (J25), online help (J26) and the sunrise/sunset markers (J27). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextShadow.class)
public class DeviceAndDayJobsTest {

    private Context app;

    @Before
    public void setUp() {
        app = AppHost.prepare();
        TestUser.signIn(app);
        SharedPrefUtil.storeDeviceInfo(app, SharedPrefUtil.DEVICE_NAME_ECHO_FIT, "1.0.0", "1");
    }

    /** Opens the device screen and taps one of its rows; returns the screen the row starts. */
    private static Activity deviceRow(int row) {
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        AppHost.idleFor(100);
        ListView rows = info.findViewById(R.id.device_settingsListView);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        return AppHost.startNext(info);
    }

    private static void collect(View view, int id, List<View> out) {
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    @Test
    public void userGuideShowsItsPages() {
        Activity guide = deviceRow(2);
        ViewPager pages = guide.findViewById(R.id.echofit_userGuide_viewPager);
        assertEquals(7, pages.getAdapter().getCount());
        assertTrue(AppHost.visibleTexts(guide).contains(guide.getString(R.string.echofit_user_guide_detail_menu)));
        pages.setCurrentItem(6);
        AppHost.idleFor(1000);
        assertTrue(AppHost.visibleTexts(guide).contains(guide.getString(R.string.echofit_user_guide_detail_exit)));

        // Turning the screen restores the guide's pages.
        Activity turned = Robolectric.buildActivity(EchoFitUserGuideActivity.class).setup().recreate().get();
        AppHost.idle();
        assertTrue(AppHost.visibleTexts(turned).contains(guide.getString(R.string.echofit_user_guide_detail_menu)));
    }

    @Test
    public void onlineHelpLoadsThePageOrLeavesWhenOffline() {
        Activity help = deviceRow(3);
        WebView page = help.findViewById(R.id.device_help_webview);
        assertEquals("https://vendor.example/start/echo", shadowOf(page).getLastLoadedUrl());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        help = deviceRow(3);
        assertTrue(help.isFinishing());
        assertEquals(app.getString(R.string.ID_MESSAGE_NETWORK_UNREACHABLE), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationFixPlacesSunriseAndSunsetOnTheDayGraph() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        AppHost.idleFor(1000);
        List<View> sunrises = new ArrayList<>();
        collect(dashboard.getWindow().getDecorView(), R.id.daySunrise, sunrises);
        assertEquals(View.INVISIBLE, sunrises.get(0).getVisibility());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.13);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppHost.idleFor(1000);
        sunrises.clear();
        collect(dashboard.getWindow().getDecorView(), R.id.daySunrise, sunrises);
        List<View> sunsets = new ArrayList<>();
        collect(dashboard.getWindow().getDecorView(), R.id.daySunset, sunsets);
        View sunrise = sunrises.get(0);
        View sunset = sunsets.get(0);
        assertEquals(View.VISIBLE, sunrise.getVisibility());
        assertEquals(View.VISIBLE, sunset.getVisibility());
        assertTrue(sunrise.getX() + " < " + sunset.getX(), 0 < sunrise.getX() && sunrise.getX() < sunset.getX());
    }
}
