/*
 * Adds or edits one alarm. It reads the alarm's enable flag, time and repeat text from the
 * "bundle" extra of the launching intent, shows the time in a 12-hour picker, and saves when the
 * action bar's right button is pressed. Repeat days travel through the public static repeatDays
 * string: processExtraData seeds it, RepeatActivity rewrites it while days are toggled, and
 * onResume copies it into the label on return. The static bEditMode picks both the title and
 * whether doSave inserts a row or updates the old one.
 */
package com.quadador.magellanactive.alarm;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.Alarm;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.ui.CustomActivity;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;

public class EditAlarmActivity extends CustomActivity {
    private TextView titleTV;
    /**
     * Static, so it is shared by all instances; processExtraData resets it for every intent
     * handled.
     */
    private static boolean bEditMode = false;
    /**
     * Keeps the values exactly as they arrived; in edit mode its hour, minute, enabled flag and
     * repeat text identify the row that UpdateAlarmData replaces.
     */
    private Alarm oldAlarm;
    private TimePicker picker;
    private Button button;
    private int hour = 0;
    private int minutes = 0;
    /**
     * Space-separated day names, read and written directly by RepeatActivity, since that activity
     * is started without extras.
     */
    public static String repeatDays;

    private TextView repeatTv;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this precedes
        // setContentView below.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        oldAlarm = new Alarm();
        ActionBar ab = getActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View customView = (View)(this.getLayoutInflater()).inflate(R.layout.actionbar_setting, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_action_previous_item);
        // titleTV must exist before processExtraData runs, because that method sets the caption on
        // it.
        titleTV = (TextView)customView.findViewById(R.id.title);
        ab.setCustomView(customView, params);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.show();
        Button bItem1 = (Button)customView.findViewById(R.id.leftbtn);
        bItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                EditAlarmActivity.this.onBackPressed();
            }
        });
        Button bItem2 = (Button)customView.findViewById(R.id.rightbtn);
        bItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                doSave();
            }
        });
        setContentView(R.layout.activity_editalarm);

        // Runs before the picker is set up, so the picker starts at the intent's hour and minute.
        processExtraData();

        picker = (TimePicker) findViewById(R.id.AlarmTimepicker);//找到相对应的TimePicker元件
        // Only the display is 12-hour; getCurrentHour still returns 0 to 23.
        picker.setIs24HourView(false);
        picker.setCurrentHour(oldAlarm.getHour());
        picker.setCurrentMinute(oldAlarm.getMinute());
        // The listener fires only when the time changes, so doSave reads the picker again.
        picker.setOnTimeChangedListener((view, A_hour, A_minute) -> {
            hour=A_hour;
            minutes=A_minute;
        });

        button = (Button)findViewById(R.id.AlarmRepeatBtn);
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // No extras are passed; RepeatActivity takes its starting state from the static
                // repeatDays.
                Intent i = new Intent(EditAlarmActivity.this.getBaseContext(), RepeatActivity.class);
                startActivity(i);

            }

        });
        repeatTv = (TextView)findViewById(R.id.AlarmRepeatDays);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bHandled;
        if (item.getItemId() == android.R.id.home){
            this.finish();
            bHandled = true;
        }
        else {
            bHandled = super.onOptionsItemSelected(item);
        }
        return bHandled;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so processExtraData reads the new bundle, not the one the
        // activity was created with.
        setIntent(intent);
        processExtraData();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Shows any repeat text RepeatActivity wrote while this activity was paused.
        repeatTv.setText(repeatDays);
    }

    private void processExtraData()
    {
        // A "bundle" extra is required; without it getBundleExtra yields null and the next line
        // throws.
        Bundle bundle=this.getIntent().getBundleExtra("bundle");

        /*true:edit false: add alarm*/
        bEditMode = bundle.getBoolean("edit_mode");
        repeatDays = bundle.getString("repeatdays");
        oldAlarm.setAlarm(bundle.getInt("enable"), bundle.getInt("hour"),
                bundle.getInt("minute"), bundle.getString("repeatdays"), CommProfileUIActivity.user);

        if (true == bEditMode){
            titleTV.setText(getBaseContext().getResources().getString(R.string.ID_CAPTION_EDITALARM));
        }
        else
            titleTV.setText(getBaseContext().getResources().getString(R.string.ID_CAPTION_ADDALARM));
    }

    private void saveRepeatDays()
    {
        Alarm new_Alarmdata= new Alarm();

        // Add mode inserts a new row; the saved alarm is always enabled (1) in both branches.
        if (false == bEditMode) {
            new_Alarmdata.setAlarm(1, hour, minutes, repeatDays, CommProfileUIActivity.user);
            DBAdapter.insertAlarm(getBaseContext(), new_Alarmdata);
        }
        else {
            new_Alarmdata.setAlarm(1, hour, minutes, repeatDays, CommProfileUIActivity.user);
            // The old row is found by its original hour, minute, enabled flag and repeat text, so
            // these come from oldAlarm rather than the new values.
            DBAdapter.UpdateAlarmData(getBaseContext(), oldAlarm.getHour(), oldAlarm.getMinute(),
                    oldAlarm.getEnabled(), oldAlarm.getRepeatdays(),
                    new_Alarmdata);
        }
    }

    private void doSave()
    {
        // Read back from the picker because the change listener never fires if the user leaves the
        // time as shown.
        hour = picker.getCurrentHour();
        minutes = picker.getCurrentMinute();
        saveRepeatDays();
        // Returns to the previous screen once the row is written.
        onBackPressed();
    }
}
