package com.quadador.magellanactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.history.HistoryActivity;
import com.quadador.magellanactive.host.AppHost;
import com.quadador.magellanactive.host.HostContextShadow;
import com.quadador.magellanactive.ui.DashboardActivity;
import com.quadador.magellanactive.ui.settings.GoalListViewActivity;
import com.quadador.magellanactive.ui.settings.ProfileActivity;
import com.quadador.magellanactive.ui.settings.SettingGoalsListViewActivity;
import com.quadador.magellanactive.ui.settings.SettingProfileListViewActivity;
import com.quadador.magellanactive.ui.views.SlidingMenuFragment;
import com.quadador.magellanactive.utilities.SharedPrefUtil;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The side menu (J14), the first-run profile (J15), profile values (J16) and goals (J17). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextShadow.class)
public class SettingsJobsTest {

    private Context app;
    private int user;

    @Before
    public void setUp() {
        app = AppHost.prepare();
        user = TestUser.signIn(app);
        SharedPrefUtil.storeDeviceInfo(app, SharedPrefUtil.DEVICE_NAME_ECHO_FIT, "1.0.0", "1");
        SlidingMenuFragment.sLastSelectedIndex = SlidingMenuFragment.MENU_DASHBOARD_INDEX;
        DashboardActivity.gNeedUploadUserProfile = false;
        GoalListViewActivity.gGoalChanged = false;
    }

    private static void clickText(Activity activity, int stringId) {
        assertTrue(TestUser.withText(activity, activity.getString(stringId)).performClick());
        AppHost.idle();
    }

    /** Taps a menu row, as the user does after opening the menu with menu_settings. */
    private static void menuRow(FragmentActivity screen, int row) {
        ListFragment menu = (ListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        ListView list = menu.getListView();
        list.performItemClick(list.getChildAt(row), row, row);
        AppHost.idle();
    }

    @Test
    public void sideMenuOpensTheChosenScreen() {
        SlidingMenuFragment.sLastSelectedIndex = 3;
        Activity goals = TestUser.open(SettingGoalsListViewActivity.class);
        goals.getWindow().getDecorView().findViewById(R.id.menu_settings).performClick();
        AppHost.idleFor(100);
        assertNotNull(TestUser.withText(goals, goals.getString(R.string.ID_MENU_HISTORY)));
        menuRow((FragmentActivity) goals, 2);
        assertTrue(goals.isFinishing());
        HistoryActivity history = (HistoryActivity) AppHost.startNext(goals);
        history.getWindow().getDecorView().findViewById(R.id.menu_settings).performClick();
        menuRow(history, 2);
        assertFalse(history.isFinishing());
        assertEquals(null, shadowOf(history).getNextStartedActivity());
        assertEquals(null, TestUser.withText(history, history.getString(R.string.ID_MENU_GOALS)));
    }

    @Test
    public void firstRunProfileChainStoresTheProfile() {
        SharedPrefUtil.clearUserProfileFlag(app);
        Activity screen = TestUser.open(ProfileActivity.class);
        screen.findViewById(R.id.profile_start).performClick();
        screen = AppHost.startNext(screen);
        screen.findViewById(R.id.female).performClick();
        clickText(screen, R.string.ID_NEXT_TITLE);
        screen = AppHost.startNext(screen);
        ((DatePicker) screen.findViewById(R.id.date_picker)).updateDate(1990, Calendar.MAY, 12);
        clickText(screen, R.string.ID_NEXT_TITLE);
        screen = AppHost.startNext(screen);
        clickText(screen, R.string.ID_NEXT_TITLE);
        screen = AppHost.startNext(screen);
        clickText(screen, R.string.ID_NEXT_TITLE);
        screen = AppHost.startNext(screen);
        assertTrue(screen instanceof GoalListViewActivity);
        clickText(screen, R.string.ID_DONE);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, DBAdapter.selectGender(app, user));
        Calendar birthday = Calendar.getInstance();
        birthday.setTime(DBAdapter.selectBirthday(app, user));
        assertEquals(1990, birthday.get(Calendar.YEAR));
        assertEquals(12, birthday.get(Calendar.DAY_OF_MONTH));
        assertEquals(175, DBAdapter.selectHeight(app, user));
        assertTrue(SharedPrefUtil.isUserProfileSetup(app));
        assertTrue(GoalListViewActivity.gGoalChanged && DashboardActivity.gNeedUploadUserProfile);
    }

    @Test
    public void profileValuesAreEditedFromTheList() {
        Activity profile = TestUser.open(SettingProfileListViewActivity.class);
        assertNotNull(TestUser.withText(profile, "175 cm"));
        ListView list = profile.findViewById(R.id.profile_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity gender = AppHost.startNext(profile);
        gender.findViewById(R.id.female).performClick();
        gender.getWindow().getDecorView().findViewById(R.id.rightbtn).performClick();

        assertTrue(gender.isFinishing());
        assertEquals(1, DBAdapter.selectGender(app, user));
        assertTrue(DashboardActivity.gNeedUploadUserProfile);
        profile = TestUser.open(SettingProfileListViewActivity.class);
        assertNotNull(TestUser.withText(profile, profile.getString(R.string.ID_GENDER_FEMALE)));
    }

    @Test
    public void goalsAreEditedInDialogsAndEditors() {
        Activity goals = TestUser.open(SettingGoalsListViewActivity.class);
        ListView list = goals.findViewById(R.id.goal_list2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.DialogValue)).setText("70000");
        dialog.findViewById(R.id.dialog_positiveButton).performClick();
        AppHost.idleFor(100);
        assertEquals(65535, DBAdapter.selectStepGoal(app, user));
        assertNotNull(TestUser.withText(goals, "65535"));
        assertTrue(GoalListViewActivity.gGoalChanged && DashboardActivity.gNeedUploadUserProfile);

        SharedPrefUtil.setUserProfileFlag(app);
        Activity editors = TestUser.open(GoalListViewActivity.class);
        list = editors.findViewById(R.id.goal_list);
        list.performItemClick(list.getChildAt(2), 2, 2);
        Activity calories = AppHost.startNext(editors);
        ((EditText) calories.findViewById(R.id.calorieNumber)).setText("2500");
        calories.getWindow().getDecorView().findViewById(R.id.rightbtn).performClick();
        assertEquals(2500, DBAdapter.selectCaloriesGoal(app, user));
    }
}
