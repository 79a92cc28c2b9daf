/*
 * Shows the current user's alarms in a list, lets the user add, edit or delete them, and pushes
 * the whole list to the attached EchoService when the screen pauses. onStart loads alarms from
 * DBAdapter into the static alarms list, sets the action bar buttons from the count and builds an
 * AlarmListAdapter over that list. Edit mode is switched by the action bar views together with the
 * adapter's bDeleteMode flag. A broadcast receiver, live between onStart and onStop, reloads the
 * list and refreshes the buttons when the adapter reports a deletion. In onPause every stored
 * alarm is converted into an EchoAlarm, and the result is sent only if a service is attached.
 */
package com.quadador.magellanactive.alarm;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.connection.EchoAlarm;
import com.quadador.magellanactive.connection.EchoService;
import com.quadador.magellanactive.connection.EchoServiceActivity;
import com.quadador.magellanactive.data.Alarm;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;
import com.ralrevio.connector.capabilities.EchoFitAlarms;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

@SuppressLint("InflateParams")
public class AlarmActivity extends EchoServiceActivity {

    private ActionBar ab;
    /**
     * Upper bound on stored alarms: at this count or more, updateActionButton hides the add
     * button.
     */
    private static final int MAX_ALARM_COUNT = 4;
    /**
     * Size of the last list loaded by getAlarms; it is 0 when the database returned null.
     */
    private int alarmCount = 0;
    private ImageView editImageView, addImageView; 
    private TextView doneTextView;
    private ListView lv;
    /*
     * This list is used for information exchange among database, Activity and 
     * ListView adapter class
     */
    private static List<Alarm> alarms = null;
    /**
     * Built anew in each onStart over the list loaded just before it; the edit and done buttons
     * switch its bDeleteMode flag.
     */
    private AlarmListAdapter alarmAdapter;
    /**
     * Set and cleared by the service attach callbacks; while it is null, setEchoAlarms builds the
     * list but sends nothing.
     */
    private EchoService mEchoService;

    
    /**
     * Action the list adapter broadcasts after deleting an alarm; the same string is declared
     * there, so both must stay equal.
     */
    private static final String CHANGE_TITLE_ACTION = "com.quadador.magellanactive.alarm.title";
    
	/**
	 * Registered in onStart and unregistered in onStop, so deletions are only picked up while the
	 * activity is started.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(CHANGE_TITLE_ACTION)) {
				getAlarms();
				updateActionButton();
			}
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initActionBar requests the action bar window feature, which has to happen before
        // setContentView adds content.
        initActionBar();
        setContentView(R.layout.activity_alarm);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        lv = (ListView) findViewById(R.id.alarm_list);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
		IntentFilter filter_msg = new IntentFilter();
		filter_msg.addAction(CHANGE_TITLE_ACTION);
		registerReceiver(receiver, filter_msg);
		
        // Loading must come before the adapter is created so the adapter wraps the fresh list;
        // changes made in EditAlarmActivity are picked up here when this activity starts again.
        getAlarms();
		updateActionButton();
        alarmAdapter = new AlarmListAdapter(AlarmActivity.this, 
                R.layout.list_item_alarm, alarms);
        // Each new adapter starts outside delete mode, so coming back to the screen leaves edit
        // mode.
        alarmAdapter.bDeleteMode = false;
        lv.setAdapter(alarmAdapter);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
		unregisterReceiver(receiver);
 }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Sends the device whatever list the last getAlarms call loaded; a null list sends
        // nothing.
        setEchoAlarms(alarms);
    }
    
    @Override
    protected void onServiceAttached(final EchoService echoService) {
        mEchoService = echoService;
    }

    @Override
    protected void onServiceDetached() {
        mEchoService = null;
    }
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
       boolean bHandle = true; 
       // The home arrow enabled in initActionBar just closes the screen.
       if (item.getItemId() == android.R.id.home) { 
          finish(); 
       } else { 
          bHandle = super.onOptionsItemSelected(item); 
       } 
       return bHandle; 
    }
    
    private void initActionBar() {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        ab = getActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflator = (LayoutInflater) getLayoutInflater();
        View v = inflator.inflate(R.layout.actionbar_alarm, null);
        // The custom title view keeps its own width and is centered in the action bar.
        ActionBar.LayoutParams p = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_action_previous_item);
        TextView titleTV = (TextView) v.findViewById(R.id.alarm_title);
        titleTV.setText(getBaseContext().getResources().getString(R.string.ID_ALARM_TITLE));        
        ab.setCustomView(v, p);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        
        // The edit, add and done controls are looked up after the custom view has been set on the
        // action bar.
        editImageView = (ImageView)findViewById(R.id.alarm_edit);
        editImageView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Entering delete mode hides add and edit, shows done, and makes the adapter
                // redraw its rows with delete icons.
                editImageView.setVisibility(View.GONE);
                addImageView.setVisibility(View.GONE);
                doneTextView.setVisibility(View.VISIBLE);
                alarmAdapter.bDeleteMode = true;
                alarmAdapter.notifyDataSetChanged();
            }
        });
        
        addImageView = (ImageView)findViewById(R.id.alarm_add);        
        addImageView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A new alarm opens in EditAlarmActivity with edit_mode false, enabled set to 1,
                // the current hour and minute, and repeatdays set to never.
                Intent i= new Intent(getBaseContext(), EditAlarmActivity.class);
                Bundle bundle = new Bundle();
                Time t = new Time();
                t.setToNow();
                bundle.putBoolean("edit_mode", false);
                bundle.putInt("enable", 1);
                bundle.putInt("hour", t.hour);
                bundle.putInt("minute", t.minute);
                bundle.putString("repeatdays", "never");
                i.putExtra("bundle", bundle);
                startActivity(i);
            }
        });
               
        doneTextView = (TextView) findViewById(R.id.alarm_done);
        doneTextView.setText(getBaseContext().getResources().getString(R.string.ID_DONE));
        doneTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving delete mode reloads the list and recomputes the buttons;
                // updateActionButton also hides done again.
                alarmAdapter.bDeleteMode = false;
                alarmAdapter.notifyDataSetChanged();
                getAlarms();
                updateActionButton();
            }
        });
    }
    
    private void updateActionButton() {
        // Example: with 2 alarms both edit and add show, with 4 only edit shows, and with 0 only
        // add shows.
        if (alarmCount == 0) {
            editImageView.setVisibility(View.GONE);
            addImageView.setVisibility(View.VISIBLE);
        } else if (MAX_ALARM_COUNT <= alarmCount) {
            editImageView.setVisibility(View.VISIBLE);
            addImageView.setVisibility(View.GONE);
        } else {
            editImageView.setVisibility(View.VISIBLE);
            addImageView.setVisibility(View.VISIBLE);            
        }

        // INVISIBLE rather than GONE keeps the done view's space in the bar.
        doneTextView.setVisibility(View.INVISIBLE);    
        ab.show();
}

    private void getAlarms() {
        // Reassigns the static list; an adapter that is already built keeps the list it was given.
        alarms = DBAdapter.selectAlarmDataforUser(getBaseContext(),
                CommProfileUIActivity.user); 
        if (alarms == null) {
            alarmCount = 0;
        } else {
            alarmCount = alarms.size();
        }
    }
    
    private CharSequence getStr(int resId) {
        return getBaseContext().getResources().getText(resId); 
    }
    
    /**
     * Builds the repeat set by substring search for each localized day string, so text holding the
     * Monday and Wednesday strings yields those two days, and text holding none of them yields an
     * empty set. Each day is mapped through the ordinal of EchoAlarm.WeekDay into
     * EchoFitAlarms.DayOfWeek.values(), so both enums must list the days in the same order.
     */
    private EnumSet<EchoFitAlarms.DayOfWeek> toDaysOfWeek( String dayText) {
        EnumSet<EchoFitAlarms.DayOfWeek> repeatDays = 
                EnumSet.noneOf(EchoFitAlarms.DayOfWeek.class);  
        if (dayText.contains(getStr(R.string.mon))) {
            repeatDays.add(EchoFitAlarms.DayOfWeek.values()[EchoAlarm.WeekDay.MONDAY.ordinal()]);    
        }
        if (dayText.contains(getStr(R.string.tue))) {
            repeatDays.add(EchoFitAlarms.DayOfWeek.values()[EchoAlarm.WeekDay.TUESDAY.ordinal()]);    
        }
        if (dayText.contains(getStr(R.string.wed))) {
            repeatDays.add(EchoFitAlarms.DayOfWeek.values()[EchoAlarm.WeekDay.WEDNESDAY.ordinal()]);      
        }
        if (dayText.contains(getStr(R.string.thu))) {
            repeatDays.add(EchoFitAlarms.DayOfWeek.values()[EchoAlarm.WeekDay.THURSDAY.ordinal()]);    
        }
        if (dayText.contains(getStr(R.string.fri))) {
            repeatDays.add(EchoFitAlarms.DayOfWeek.values()[EchoAlarm.WeekDay.FRIDAY.ordinal()]);    
        }
        if (dayText.contains(getStr(R.string.sat))) {
            repeatDays.add(EchoFitAlarms.DayOfWeek.values()[EchoAlarm.WeekDay.SATURDAY.ordinal()]);    
        }
        if (dayText.contains(getStr(R.string.sun))) {
            repeatDays.add(EchoFitAlarms.DayOfWeek.values()[EchoAlarm.WeekDay.SUNDAY.ordinal()]);     
        }
        
        return repeatDays;
   }
    
    private void setEchoAlarms(List<Alarm> lists) {
        EnumSet<EchoFitAlarms.DayOfWeek> repeatDays;
        EchoFitAlarms.Alarm alarm;
        EchoAlarm echoAlarm;
        ArrayList<EchoAlarm> sendAlarms;
        
        if ( lists == null) return;
        
        sendAlarms = new ArrayList<EchoAlarm>();
        repeatDays = EnumSet.noneOf(EchoFitAlarms.DayOfWeek.class);      
        Log.e("elz", "setEchoAlarms +++");
        for(Alarm item : lists) {
            repeatDays = toDaysOfWeek(item.getRepeatdays());
            // The repeat flag is true whenever at least one day matched, and enabled is true only
            // when the stored value is exactly 1.
            alarm = new EchoFitAlarms.Alarm(item.getHour(), item.getMinute(), repeatDays, 
                    !repeatDays.isEmpty(), (item.getEnabled() == 1) ? true : false);
            echoAlarm = new EchoAlarm(alarm);
            sendAlarms.add(echoAlarm);
        }
        
        // Without an attached service the converted list is discarded, and onServiceAttached does
        // not resend it.
        if (mEchoService != null) {
            Log.e("elz", "set the alarm list");
            mEchoService.setAlarmList(sendAlarms);       
        }
        
        Log.e("elz", "setEchoAlarms ---");
    }
}
