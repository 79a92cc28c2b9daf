package com.quadador.magellanactive;

import static com.quadador.magellanactive.TestUser.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quadador.magellanactive.data.Active;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Lap;
import com.quadador.magellanactive.data.Passive;
import com.quadador.magellanactive.history.HistoryActivity;
import com.quadador.magellanactive.history.HistoryFragment;
import com.quadador.magellanactive.host.AppHost;
import com.quadador.magellanactive.host.HostContextShadow;
import com.quadador.magellanactive.ui.ActiveInfoActivity;
import com.quadador.magellanactive.ui.DashboardActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** History per metric with loading more and the date jump (J18), activity history (J19). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextShadow.class)
public class HistoryJobsTest {

    private Context app;
    private int user;

    @Before
    public void setUp() {
        app = AppHost.prepare();
        user = TestUser.signIn(app);
    }

    /** The numbers that the list's day rows show, top to bottom. */
    private static List<String> rows(ListView list, int numberId) {
        Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == 0) {
                out.add(((TextView) adapter.getView(i, null, list).findViewById(numberId)).getText().toString());
            }
        }
        return out;
    }

    /** Steps of 100, 200, ... for today and the days before it. */
    private void insertDays(int days) {
        List<Passive> passives = new ArrayList<>();
        for (int day = 0; day < days; day++) {
            Passive p = new Passive();
            p.setPassive(100 * (day + 1), 80f * (day + 1), 10, day(-day, 12), user);
            passives.add(p);
        }
        DBAdapter.insertPassive(app, passives);
    }

    /** The index of the list's first day row. */
    private static int firstDay(ListView list) {
        int firstDay = 0;
        while (list.getAdapter().getItemViewType(firstDay) != 0) {
            firstDay++;
        }
        return firstDay;
    }

    @Test
    public void stepHistoryLoadsMoreJumpsToADateAndOpensTheDay() throws Exception {
        insertDays(40);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        AppHost.idleFor(1000);
        HistoryFragment steps = (HistoryFragment) history.getSupportFragmentManager().findFragmentByTag("0");
        ListView list = steps.getView().findViewById(R.id.history_list);
        List<String> shown = rows(list, R.id.HistoryNumber);
        assertEquals(20, shown.size());
        assertEquals(Arrays.asList("100", "200"), shown.subList(0, 2));

        // The user drags the list to its end: the footer comes into view and the list settles.
        int count = list.getAdapter().getCount();
        steps.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        steps.onScroll(list, count - 8, 8, count);
        steps.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.await(() -> rows(list, R.id.HistoryNumber).size() > 20);
        shown = rows(list, R.id.HistoryNumber);
        assertEquals(40, shown.size());
        assertEquals("4000", shown.get(39));

        history.findViewById(R.id.history_search).performClick();
        AppHost.idle();
        DialogFragment picker = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("date");
        Calendar jump = Calendar.getInstance();
        jump.setTime(day(-30, 12));
        ((DatePicker) picker.getDialog().findViewById(R.id.dialog_dashboard_date_datePicker))
                .updateDate(jump.get(Calendar.YEAR), jump.get(Calendar.MONTH), jump.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(R.id.dialog_dashboard_date_accept).performClick();
        AppHost.idle();
        shown = rows(list, R.id.HistoryNumber);
        assertEquals("3100", shown.get(0));
        assertEquals(10, shown.size());

        list.performItemClick(null, firstDay(list), firstDay(list));
        Intent day = shadowOf(history).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(0, day.getIntExtra(DashboardActivity.EXTRA_DASHBOARD_PAGE_INDEX, -1));
        Calendar opened = Calendar.getInstance();
        opened.setTimeInMillis(day.getLongExtra(DashboardActivity.EXTRA_DASHBOARD_DATE, 0));
        assertEquals(jump.get(Calendar.DAY_OF_YEAR), opened.get(Calendar.DAY_OF_YEAR));
    }

    /** A day row tapped while the loading header shows above the list opens its own day. */
    @Test
    public void dayRowOpensItsDayWhileTheLoadingHeaderShows() {
        insertDays(5);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        AppHost.idleFor(1000);
        HistoryFragment steps = (HistoryFragment) history.getSupportFragmentManager().findFragmentByTag("0");
        ListView list = steps.getView().findViewById(R.id.history_list);
        // The list settles at its top, which asks for newer days and shows the header meanwhile.
        steps.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, list.getHeaderViewsCount());

        list.performItemClick(null, firstDay(list), firstDay(list));
        Calendar opened = Calendar.getInstance();
        opened.setTimeInMillis(shadowOf(history).getNextStartedActivity().getLongExtra(DashboardActivity.EXTRA_DASHBOARD_DATE, 0));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), opened.get(Calendar.DAY_OF_YEAR));
        AppHost.idleFor(1500);
    }

    @Test
    public void activityHistoryOpensTheActivity() {
        List<Active> actives = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Date start = day(-1, 9 + 6 * i);
            List<Lap> laps = new ArrayList<>();
            for (int l = 0; l < 2; l++) {
                Lap lap = new Lap();
                lap.setLap(new Date(start.getTime() + l * 600000L), 600, 600, 1000 + i, 800f, 50);
                laps.add(lap);
            }
            Active a = new Active();
            a.setActive(start, 1200, 1200, 2000 + i, 100, 1600f, user, laps);
            actives.add(a);
        }
        DBAdapter.insertActive(app, actives);

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        AppHost.idleFor(1000);
        ((TabHost) history.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
        AppHost.idle();
        Fragment activities = history.getSupportFragmentManager().findFragmentByTag("4");
        ListView list = activities.getView().findViewById(R.id.activity_list);
        assertEquals(2, rows(list, R.id.ActivityId).size());

        int second = -1;
        for (int i = 0, rows = 0; second < 0; i++) {
            if (list.getAdapter().getItemViewType(i) == 0 && ++rows == 2) {
                second = i;
            }
        }
        list.performItemClick(null, second, second);
        ActiveInfoActivity info = (ActiveInfoActivity) AppHost.startNext(history);
        assertTrue(AppHost.visibleTexts(info).contains("2001"));
        assertEquals(2, ((ListView) info.findViewById(R.id.lapList)).getAdapter().getCount());
    }
}
