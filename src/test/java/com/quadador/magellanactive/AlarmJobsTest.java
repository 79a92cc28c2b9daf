package com.quadador.magellanactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quadador.magellanactive.alarm.AlarmActivity;
import com.quadador.magellanactive.alarm.EditAlarmActivity;
import com.quadador.magellanactive.alarm.RepeatActivity;
import com.quadador.magellanactive.data.Alarm;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.host.AppHost;
import com.quadador.magellanactive.host.HostContextShadow;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J20: alarms are added, re-timed, given repeat days, turned off and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextShadow.class)
public class AlarmJobsTest {

    private Context app;
    private int user;

    @Before
    public void setUp() {
        app = AppHost.prepare();
        user = TestUser.signIn(app);
    }

    private static String row(ListView list, int i) {
        View row = list.getChildAt(i);
        return ((TextView) row.findViewById(R.id.AlarmTime)).getText() + " "
                + ((TextView) row.findViewById(R.id.AlarmAMPM)).getText();
    }

    /** Starts the editor the list screen opened, sets the time and saves it, as the user does. */
    private static void editAndSave(AlarmActivity from, int hour, int minute, String... days) {
        Intent next = shadowOf(from).getNextStartedActivity();
        ActivityController<EditAlarmActivity> edit = Robolectric.buildActivity(EditAlarmActivity.class, next).setup();
        TimePicker picker = edit.get().findViewById(R.id.AlarmTimepicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        if (days.length > 0) {
            edit.get().findViewById(R.id.AlarmRepeatBtn).performClick();
            edit.pause();
            RepeatActivity repeat = (RepeatActivity) AppHost.startNext(edit.get());
            for (String day : days) {
                ((CheckBox) repeat.findViewById(repeat.getResources().getIdentifier(day, "id", repeat.getPackageName()))).setChecked(true);
            }
            shadowOf(repeat).clickMenuItem(android.R.id.home);
            assertTrue(repeat.isFinishing());
            edit.resume();
        }
        edit.get().getWindow().getDecorView().findViewById(R.id.rightbtn).performClick();
        assertTrue(edit.get().isFinishing());
    }

    @Test
    public void alarmsAreAddedEditedSwitchedAndDeleted() {
        Alarm stored = new Alarm();
        stored.setAlarm(1, 12, 5, "never", user);
        DBAdapter.insertAlarm(app, stored);
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class).setup();
        AlarmActivity alarms = controller.get();
        AppHost.idleFor(100);
        ListView list = alarms.findViewById(R.id.alarm_list);
        assertEquals("12 : 05 PM", row(list, 0));

        alarms.getWindow().getDecorView().findViewById(R.id.alarm_add).performClick();
        editAndSave(alarms, 6, 45, "monday", "wednesday");
        list.getChildAt(0).performClick();
        editAndSave(alarms, 14, 10);
        controller.pause().stop().restart().start().resume();
        AppHost.idleFor(100);
        List<Alarm> saved = DBAdapter.selectAlarmDataforUser(app, user);
        assertEquals(2, saved.size());
        assertEquals(2, list.getChildCount());
        Alarm added = saved.get(0).getHour() == 6 ? saved.get(0) : saved.get(1);
        Alarm edited = saved.get(0).getHour() == 6 ? saved.get(1) : saved.get(0);
        assertEquals(45, added.getMinute());
        assertTrue(added.getRepeatdays().contains(app.getString(R.string.mon))
                && added.getRepeatdays().contains(app.getString(R.string.wed)));
        assertEquals(10, edited.getMinute());

        int addedRow = row(list, 0).startsWith("06") ? 0 : 1;
        ((Switch) list.getChildAt(addedRow).findViewById(R.id.AlarmSwitch)).setChecked(false);
        assertEquals(0, DBAdapter.selectAlarmDataforUser(app, user).get(addedRow).getEnabled());

        alarms.getWindow().getDecorView().findViewById(R.id.alarm_edit).performClick();
        list.getChildAt(1 - addedRow).findViewById(R.id.alarm_deleteicon).performClick();
        list.getChildAt(1 - addedRow).findViewById(R.id.alarm_deletetext).performClick();
        AppHost.idleFor(100);
        saved = DBAdapter.selectAlarmDataforUser(app, user);
        assertEquals(1, saved.size());
        assertEquals(6, saved.get(0).getHour());
        assertEquals(View.VISIBLE, alarms.getWindow().getDecorView().findViewById(R.id.alarm_add).getVisibility());
    }
}
