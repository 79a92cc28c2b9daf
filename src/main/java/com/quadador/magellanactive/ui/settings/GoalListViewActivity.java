/*
 * Lists the four daily goals (steps, distance, calories, sleep) with their current values, and
 * opens the matching editor when a row is tapped. Runs in profile mode, so its bottom button reads
 * Done and jumps to the dashboard in a fresh task; the button is hidden once the profile has been
 * set up. Titles and values live in static arrays refilled from DBAdapter on every onStart, so
 * returning from an editor shows the new value.
 */
package com.quadador.magellanactive.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.ui.DashboardActivity;
import com.quadador.magellanactive.utilities.Constant;
import com.quadador.magellanactive.utilities.SharedPrefUtil;

import java.text.DecimalFormat;

public class GoalListViewActivity extends CommProfileUIActivity {

	/**
	 * Row positions; these must match the order of titles and values filled in onStart.
	 */
	private static final int ID_STEP  = 0;
	private static final int ID_DISTANCE = 1;
    private static final int ID_CALORIE = 2;
    private static final int ID_SLEEP = 3;

	private ListView lv;
	private static String[] titles = new String[4];
	private static String[] values = new String[4];

    // implement OnItemClickListener where items click.
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent i = null;
			switch(position) {
                case ID_STEP:
			        i = new Intent(GoalListViewActivity.this.getBaseContext(), StepEditActivity.class);
			        break;
		        case ID_DISTANCE:
			        i = new Intent(GoalListViewActivity.this.getBaseContext(), DistancePickerActivity.class);
			        break;
                case ID_CALORIE:
			        i = new Intent(GoalListViewActivity.this.getBaseContext(), CalorieEditActivity.class);
			        break;
                case ID_SLEEP:
			        i = new Intent(GoalListViewActivity.this.getBaseContext(), SleepPickerActivity.class);
			        break;
			}
			GoalListViewActivity.this.startActivity(i);
		}
	};

    // Indicate goal is changed. Used to update goal progress in real time.
    public static boolean gGoalChanged = false;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setActionBarTitle(getBaseContext().getResources().getString(R.string.ID_DAILY_GOALS));
    	// Always profile mode, so the base class gives the Up arrow and the bottom button.
    	setIsProfile(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal);

        lv = (ListView)findViewById(R.id.goal_list);
    	lv.setOnItemClickListener(onItemClick);
    }

    @Override
    protected void onStart() {
    	setLayoutId(R.id.goal_layout);
    	setNextButtonTitle(getBaseContext().getResources().getString(R.string.ID_DONE));
	    Intent i = new Intent(this, DashboardActivity.class);
	    // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the dashboard does not
	    // return into setup.
	    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    setNextActivity(i);

        // Must run before super.onStart, which reads the hide flag when adding the button.
        if (SharedPrefUtil.isUserProfileSetup(this)) {
            // Profile is already set up, so the Done button isn't needed.
            hideNextBtn(true);
        }

    	super.onStart();

    	titles[0] = getString(R.string.ID_STEPS_ITEM);
	    titles[1] = getString(R.string.ID_DISTANCE_ITEM);
	    titles[2] = getString(R.string.ID_CALORIES_ITEM);
    	titles[3] = getString(R.string.ID_SLEEP_ITEM);
    	int color = getBaseContext().getResources().getColor(R.color.settings_font);
	    // All four rows share the settings font colour.
	    int[] colors = {color, color, color, color};
        getGoals();
	    // A new adapter each start picks up values changed by the editors.
	    lv.setAdapter(new ProfileListAdapter(this,R.layout.list_item_custom,titles,values,colors));
    }

    private void getGoals() {
	    values[0] = DBAdapter.selectStepGoal(getBaseContext(), user)+"";
	    int unit = DBAdapter.selectDistanceUnit(getBaseContext(),user);
	    float temp = DBAdapter.selectDistanceGoal(getBaseContext(), user);
	    String dis = Constant.fnum.format(temp);
	    // Unit 1 gets " km", anything else " mi".
	    values[1] = dis + (1 == unit ? " km":" mi");
	    values[2] = DBAdapter.selectCaloriesGoal(getBaseContext(), user) + " cal";
	    // One decimal place, e.g. 7.5 shows "7.5 hr" and 8 shows "8.0 hr".
	    DecimalFormat fnum = new DecimalFormat("##0.0");
        String s = fnum.format(DBAdapter.selectSleepGoal(getBaseContext(), user));
	    values[3] = s + " hr";
    }

	@Override
	public void doSave() {
		// doNext is called if next button exists
	}

    @Override
    public void doNext() {
        Log.d("GoalListViewActivity", "Profile already setup");
        // Marks the profile as set up, which hides the Done button on later visits.
        SharedPrefUtil.setUserProfileFlag(this);
        // notify the goal progress UI to refresh
        GoalListViewActivity.gGoalChanged = true;
        DashboardActivity.gNeedUploadUserProfile = true;
    }
}
