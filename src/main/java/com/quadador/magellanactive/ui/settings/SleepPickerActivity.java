/*
 * Lets the user pick a sleep goal in hours with two number pickers, one for the whole hours and
 * one for the decimal digit, and writes the result to the profile store. onStart reads the stored
 * goal through DBAdapter, splits it with UnitChangeConverter into integerValue and decimalValue,
 * and pushes both into the pickers and the label. Each picker's listener updates its own half,
 * recombines both halves into combineValue and refreshes the label. doSave and doNext both persist
 * combineValue, but only doSave also raises the goal-changed and profile-upload flags and leaves
 * the screen.
 */
package com.quadador.magellanactive.ui.settings;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.ui.DashboardActivity;
import com.quadador.magellanactive.utilities.Constant;
import com.quadador.magellanactive.utilities.UnitChangeConverter;

public class SleepPickerActivity extends CommProfileUIActivity {

	private NumberPicker integerPicker = null;
	private NumberPicker decimalPicker = null;
	
	private TextView text;

	private int integerValue;
	private int decimalValue;
	private float combineValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setActionBarTitle(getBaseContext().getResources().getString(R.string.ID_SLEEP_GOAL_TITLE));
    	setIsProfile(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        
        // Must follow setContentView, because findViewById only finds the pickers once the layout
        // is inflated.
        this.initViews();
    	
    }

    @Override
	protected void onStart() {
		setLayoutId(R.id.sleep_layout);
    	// Runs on every start, so picker changes that were never saved are replaced by the stored
    	// goal when the activity comes back.
    	this.getSleep();
    	this.setSleep();
		super.onStart();
	}
	
	// functions for interact with profile_table:
	private void getSleep() {
		this.combineValue = DBAdapter.selectSleepGoal(getBaseContext(), this.user);
		this.integerValue = UnitChangeConverter.getInteger(this.combineValue);
		this.decimalValue = UnitChangeConverter.getDecimal(this.combineValue);
	}
	
	private void setSleep() {
		// NumberPicker.setValue does not fire the change listeners, so combineValue keeps the
		// value read in getSleep and the label has to be refreshed explicitly.
		integerPicker.setValue(this.integerValue);
		decimalPicker.setValue(this.decimalValue);
		this.showNumberText();
	}
	
	private void showNumberText() {
		// Built from the two ints, so integerValue 7 and decimalValue 5 show "7.5 hr".
		this.text.setText(String.valueOf(this.integerValue) + "." + String.valueOf(this.decimalValue) + " hr");
	}
	
    private void initViews() {
    		
    	this.text = (TextView) findViewById(R.id.sleepNumber);
    	integerPicker = (NumberPicker) findViewById(R.id.sleepInteger);
    	integerPicker.setMinValue(Constant.PICKER_HOUR_MIN);
		integerPicker.setMaxValue(Constant.PICKER_HOUR_MAX);
		integerPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
		    @Override
		    public void onValueChange(NumberPicker picker, int oldVal, int newVal){
		        SleepPickerActivity.this.integerValue = newVal;
		        // combineValue is recomputed on every change, so a save always holds both halves.
		        SleepPickerActivity.this.combineValue = UnitChangeConverter.combineData(SleepPickerActivity.this.integerValue, SleepPickerActivity.this.decimalValue);
		        SleepPickerActivity.this.showNumberText();
		    }
		});
		
    	decimalPicker = (NumberPicker) findViewById(R.id.sleepDecimal);
    	decimalPicker.setMinValue(Constant.PICKER_DATA_DECIMAL_MIN);
		decimalPicker.setMaxValue(Constant.PICKER_DATA_DECIMAL_MAX);
		decimalPicker.setFormatter(new NumberPicker.Formatter() {
		    @Override
		    public String format(int index) {
		        final int minValue = 0;
		        // Adding minValue 0 leaves the index unchanged, so value 5 is shown as ".5".
		        return "." + Integer.toString(index + minValue);
		    }
		});
		decimalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
		    @Override
		    public void onValueChange(NumberPicker picker, int oldVal, int newVal){
		        SleepPickerActivity.this.decimalValue = newVal;
		        SleepPickerActivity.this.combineValue = UnitChangeConverter.combineData(SleepPickerActivity.this.integerValue, SleepPickerActivity.this.decimalValue);
		        SleepPickerActivity.this.showNumberText();
		    }
		});

	}
	
    private void saveSleep() {
    	// If neither picker was moved, this writes back the value read in getSleep.
    	DBAdapter.updateSleepGoal(getBaseContext(), this.user, this.combineValue);
	}
    
    @Override
    public void doSave() {
    	this.saveSleep();
    	// These static flags are set only on an explicit save, before the screen closes.
    	GoalListViewActivity.gGoalChanged = true;
    	DashboardActivity.gNeedUploadUserProfile =true;
    	this.onBackPressed();
    }
    
    @Override
    public void doNext() {
    	// Saves without raising the flags or leaving the screen.
    	this.saveSleep();
    }
    


}
