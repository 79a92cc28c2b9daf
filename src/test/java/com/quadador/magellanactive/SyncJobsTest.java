package com.quadador.magellanactive;

import static com.quadador.magellanactive.TestUser.EMAIL;
import static com.quadador.magellanactive.TestUser.day;
import static com.quadador.magellanactive.host.EchoBandFiles.FIT;
import static com.quadador.magellanactive.host.EchoBandFiles.PASSIVE;
import static com.quadador.magellanactive.host.EchoBandFiles.SLEEP;
import static com.quadador.magellanactive.host.EchoBandFiles.fit;
import static com.quadador.magellanactive.host.EchoBandFiles.passiveDay;
import static com.quadador.magellanactive.host.EchoBandFiles.sleep;
import static com.quadador.magellanactive.host.EchoBandFiles.stamp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.quadador.magellanactive.data.Active;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.host.AppHost;
import com.quadador.magellanactive.host.CloudStandIn;
import com.quadador.magellanactive.host.CloudStandIn.Kind;
import com.quadador.magellanactive.host.EchoBandFiles;
import com.quadador.magellanactive.host.EchoBandStandIn;
import com.quadador.magellanactive.host.HostContextShadow;
import com.quadador.magellanactive.ui.DashboardActivity;
import com.quadador.magellanactive.ui.bottompage.BottomPagesAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J10, the sync of the cloud's and the band's files through the dashboard, and J6-J9 on the synced days. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextShadow.class)
public class SyncJobsTest {

    private CloudStandIn cloud;
    private Application app;
    private EchoBandFiles bandFiles;
    private int user;
    private Date today;
    private Date yesterday;
    private String todayActivity;
    private DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        cloud = AppHost.cloud();
        EchoBandStandIn band = EchoBandStandIn.inRange();
        bandFiles = band.files();
        user = TestUser.cloudUser(app, 160, day(-30, 0));
        TestUser.paired(app, band.getDevice());

        today = day(0, 10);
        yesterday = day(-1, 10);
        bandFiles.recordPassiveDay(yesterday, 100);
        bandFiles.recordPassiveDay(today, 50);
        bandFiles.recordSleep(day(-2, 23), day(-1, 7));
        bandFiles.recordSleep(day(-1, 23), day(0, 6));
        todayActivity = bandFiles.recordActivity(today, 3);
    }

    /** Opens the dashboard, which syncs the cloud and the band, and waits for the whole sync to end. */
    private void openDashboardAndSync() throws InterruptedException {
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        AppHost.await(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("old_days_cloud_sync_completed", false)
                && dashboard.findViewById(R.id.sync_button).isEnabled());
    }

    /**
     * J10: opening the dashboard brings the cloud's latest and old days and the band's files into the DB, and the
     * band's files up to the cloud; sync now picks up a new one.
     */
    @Test
    public void syncMovesCloudAndBandFilesIntoTheDatabaseAndTheCloud() throws Exception {
        Date recent = day(-2, 10);
        Date old = day(-60, 10);
        cloud.putFile(EMAIL, Kind.ACTIVITY, stamp(FIT, recent), fit(recent, 1));
        cloud.putFile(EMAIL, Kind.ACTIVITY, stamp(FIT, old), fit(old, 1));
        cloud.putFile(EMAIL, Kind.PASSIVE, stamp(PASSIVE, recent), passiveDay(recent, 10));
        Date night = new Date(recent.getTime() - 8 * 3600000L);
        cloud.putFile(EMAIL, Kind.SLEEP, stamp(SLEEP, night), sleep(night, recent));
        openDashboardAndSync();

        assertNotNull(DBAdapter.selectActiveData(app, recent, user));
        assertNotNull(DBAdapter.selectActiveData(app, old, user));
        assertNotNull(DBAdapter.selectPassiveData(app, recent, user));
        assertNotNull(DBAdapter.selectSleepData(app, recent, user));
        List<Active> synced = DBAdapter.selectActiveData(app, day(0, 0), day(1, 0), user);
        assertEquals(1, synced.size());
        assertEquals(3000, synced.get(0).getTotalSteps());
        assertNotNull(DBAdapter.selectPassiveData(app, today, user));
        assertNotNull(DBAdapter.selectSleepData(app, day(0, 6), user));
        // FIT files leave the band once stored; passive and sleep files stay.
        assertFalse(bandFiles.names().contains(todayActivity));
        assertEquals(4, bandFiles.names().size());
        assertEquals(3, cloud.files(EMAIL, Kind.ACTIVITY).size());
        assertEquals(3, cloud.files(EMAIL, Kind.PASSIVE).size());
        assertEquals(3, cloud.files(EMAIL, Kind.SLEEP).size());
        assertEquals(View.GONE, dashboard.findViewById(R.id.progressSync).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.btnConnect).getVisibility());

        Date later = new Date(today.getTime() + 3 * 3600000L);
        String next = bandFiles.recordActivity(later, 1);
        dashboard.findViewById(R.id.sync_button).performClick();
        assertFalse(dashboard.findViewById(R.id.sync_button).isEnabled());
        AppHost.await(() -> dashboard.findViewById(R.id.sync_button).isEnabled());
        assertEquals(2, DBAdapter.selectActiveData(app, day(0, 0), day(1, 0), user).size());
        assertFalse(bandFiles.names().contains(next));
        assertEquals(4, cloud.files(EMAIL, Kind.ACTIVITY).size());
    }

    /** A FIT file streamed with a bad CRC16 is aborted, one that fails to parse is kept: both stay on the band. */
    @Test
    public void failedFilesStayOnTheBand() throws Exception {
        bandFiles.spoilCrc(todayActivity);
        String broken = bandFiles.recordActivity(yesterday, 1);
        bandFiles.add(broken, EchoBandFiles.FIT, new byte[64]);

        openDashboardAndSync();

        assertEquals(1, bandFiles.aborts());
        assertTrue(bandFiles.names().containsAll(Arrays.asList(todayActivity, broken)));
        assertNull(DBAdapter.selectActiveData(app, today, user));
        assertNull(DBAdapter.selectActiveData(app, yesterday, user));
        assertNotNull(DBAdapter.selectLatestSleepData(app, user));
    }

    /** J6: the top squares show the synced day (passive totals, the night's sleep) against the goal and the best day. */
    @Test
    public void topSquaresShowTheSyncedDayAgainstGoalAndBest() throws Exception {
        openDashboardAndSync();

        assertEquals(Arrays.asList("4800 10000 9600", "192 kcal 2000 192", "0.67 km 10.0 0.7", "6h 50m 8:00 7:50"), squares());
    }

    /** J7: a swipe on the date pager shows the day before; the picker brings back today. */
    @Test
    public void datePagerAndPickerMoveBetweenDays() throws Exception {
        openDashboardAndSync();
        ViewPager dates = (ViewPager) dashboard.getActionBar().getCustomView().findViewById(R.id.date_pager);

        dates.setCurrentItem(dates.getCurrentItem() - 1);
        AppHost.idle();
        assertEquals("9600 10000 9600", squares().get(0));

        String shown = new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(yesterday);
        ((View) TestUser.withText(dashboard, shown).getParent()).performClick();
        AppHost.idle();
        View picker = dashboard.getSupportFragmentManager().findFragmentByTag("date").getView();
        Calendar c = Calendar.getInstance();
        ((DatePicker) picker.findViewById(R.id.dialog_dashboard_date_datePicker))
                .updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.dialog_dashboard_date_accept).performClick();
        AppHost.idle();
        assertEquals("4800 10000 9600", squares().get(0));
        assertNotNull(TestUser.withText(dashboard, dashboard.getString(R.string.ID_CAPTION_TODAY)));
    }

    /** J8: the day graph marks the synced activity, Month shows the month graph, the last page lists the activity. */
    @Test
    public void graphPagesAndActivityList() throws Exception {
        openDashboardAndSync();
        ViewPager pages = (ViewPager) dashboard.findViewById(R.id.dashboard_bottomPages);

        ViewGroup markers = (ViewGroup) pages.findViewById(R.id.dayPassiveActiveLayout);
        assertEquals(1, markers.getChildCount());
        dashboard.findViewById(R.id.dashboard_bottomPagesMonthButton).performClick();
        AppHost.await(() -> pages.findViewById(R.id.monthGraph) != null
                && ((TextView) pages.findViewById(R.id.monthGraphBest)).length() > 0);
        assertNull(pages.findViewById(R.id.dayPassiveGraph));

        pages.setCurrentItem(BottomPagesAdapter.BOTTOM_ACTIVITY_LIST_PAGE_INDEX);
        AppHost.idle();
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.dashboard_dateButtonGroup).getVisibility());
        ListView list = (ListView) pages.findViewById(R.id.activeListView);
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(TestUser.withText(list, "00:29:30"));
    }

    /** J9: a row of the activity list opens the activity with its totals and laps. */
    @Test
    public void activityRowOpensItsLaps() throws Exception {
        openDashboardAndSync();
        ViewPager pages = (ViewPager) dashboard.findViewById(R.id.dashboard_bottomPages);
        pages.setCurrentItem(BottomPagesAdapter.BOTTOM_ACTIVITY_LIST_PAGE_INDEX);
        AppHost.idle();
        ListView list = (ListView) pages.findViewById(R.id.activeListView);

        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity info = AppHost.startNext(dashboard);
        assertEquals("3000", ((TextView) info.findViewById(R.id.totalSteps)).getText().toString());
        assertEquals("00:29:30", ((TextView) info.findViewById(R.id.recordedTime)).getText().toString());
        assertEquals(3, ((ListView) info.findViewById(R.id.lapList)).getAdapter().getCount());
    }

    // ---------------------------------------------------------------------------------------------

    /** Each top square as "value goal best". */
    private List<String> squares() {
        ViewGroup grid = (ViewGroup) dashboard.findViewById(R.id.topSquares);
        List<String> squares = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View square = grid.getChildAt(i);
            squares.add(((TextView) square.findViewById(R.id.square_normal_value)).getText() + " "
                    + ((TextView) square.findViewById(R.id.square_goal_value)).getText() + " "
                    + ((TextView) square.findViewById(R.id.square_best_value)).getText());
        }
        return squares;
    }
}
