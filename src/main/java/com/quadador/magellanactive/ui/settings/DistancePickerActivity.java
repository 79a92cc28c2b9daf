/*
 * Edits the daily distance goal with three number pickers: a whole part, a single decimal digit
 * and a unit switch between miles and kilometres. The stored float goal is split into the two
 * value pickers through UnitChangeConverter and rebuilt into combineValue after every change, so
 * combineValue always holds what is saved. Unit 1 means km and any other value means miles, which
 * picks both the whole-part range and the label. Switching units converts the current value rather
 * than keeping its digits.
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

public class DistancePickerActivity extends CommProfileUIActivity{

	private int unit = 0;
	private float combineValue;
	private int integerValue;
	private int decimalValue;
	private TextView text;
	private NumberPicker integerPicker = null;
	private NumberPicker decimalPicker = null;
	private NumberPicker unitPicker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	setActionBarTitle(getBaseContext().getResources().getString(R.string.ID_DISTANCE_GOAL_TITLE));
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_distance);
		// Loaded before initViews because the integer picker's range depends on the unit.
		getDistance();
		initViews();
	}

    @Override
    protected void onStart() {
    	setLayoutId(R.id.distance_layout);
    	// Reloads unit and goal on every start, discarding unsaved picker changes.
    	getDistance();
	    setDistance();
    	super.onStart();
    }

	private void getDistance()
	{
		unit = DBAdapter.selectDistanceUnit(getBaseContext(), user);
		combineValue = DBAdapter.selectDistanceGoal(getBaseContext(), user);
		integerValue = UnitChangeConverter.getInteger(combineValue);
		decimalValue = UnitChangeConverter.getDecimal(combineValue);
	}

    private void setDistance() {
	    // Only the maximum changes here; the minimum comes from initViews or the unit listener.
	    // Setting the range before setValue matters because NumberPicker clamps the value to its
	    // current range.
	    integerPicker.setMaxValue(1 == unit ? Constant.PICKER_DIS_KM_MAX : Constant.PICKER_DIS_MI_MAX);
	    integerPicker.setValue(integerValue);
	    decimalPicker.setValue(decimalValue);
	    unitPicker.setValue(unit);
	    showNumberText();
    }

    private void showNumberText() {
	    if (1 == unit) {
	        // E.g. integerValue 5 and decimalValue 3 show "5.3 km".
	        text.setText(integerValue+"."+decimalValue+" km");
        } else {
            text.setText(integerValue+"."+decimalValue+" mi");
        }
    }

    private void initViews() {
	    text = (TextView)findViewById(R.id.distanceNumber);

        integerPicker = (NumberPicker)findViewById(R.id.distanceInteger);//km or miles data picker
        if (1 == unit) {
            integerPicker.setMinValue(Constant.PICKER_DIS_KM_MIN);
            integerPicker.setMaxValue(Constant.PICKER_DIS_KM_MAX);
        } else {
            integerPicker.setMinValue(Constant.PICKER_DIS_MI_MIN);
            integerPicker.setMaxValue(Constant.PICKER_DIS_MI_MAX);
        }
        integerPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
            	integerValue = newVal;
            	// Rebuilds the float goal from both pickers so it matches the display.
            	combineValue = UnitChangeConverter.combineData(integerValue, decimalValue);
            	showNumberText();
            }
        });

        decimalPicker = (NumberPicker)findViewById(R.id.distanceDecimal);//km or miles float data picker
	    decimalPicker.setMinValue(Constant.PICKER_DATA_DECIMAL_MIN);
	    decimalPicker.setMaxValue(Constant.PICKER_DATA_DECIMAL_MAX);
	    decimalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
            	decimalValue = newVal;
            	combineValue = UnitChangeConverter.combineData(integerValue, decimalValue);
            	showNumberText();
            }
        });

        unitPicker = (NumberPicker)findViewById(R.id.distanceUnit);//km,miles switcher
	    unitPicker.setMinValue(0);
	    unitPicker.setMaxValue(1);
	    // Index 0 shows "mi" and index 1 "km", matching unit 1 meaning kilometres.
	    unitPicker.setDisplayedValues(new String[]{"mi","km"});
	    unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){

		        // Reselecting the same unit skips conversion, so the value is not converted twice.
		        if (unit != newVal) { // make sure unit changed
			        if (1 == newVal) {// current unit is km
				        combineValue = UnitChangeConverter.mi2km(combineValue);
				        // Range switches with the unit so the converted whole part fits the
				        // picker.
				        integerPicker.setMinValue(Constant.PICKER_DIS_KM_MIN);
                        integerPicker.setMaxValue(Constant.PICKER_DIS_KM_MAX);
			        } else { // current unit is mile
				        combineValue = UnitChangeConverter.km2mi(combineValue);
				        integerPicker.setMinValue(Constant.PICKER_DIS_MI_MIN);
                        integerPicker.setMaxValue(Constant.PICKER_DIS_MI_MAX);
			        }

			        // Splits the converted value into the two pickers' parts and rebuilds
			        // combineValue from them, so the stored goal equals what the pickers show.
			        integerValue = UnitChangeConverter.getInteger(combineValue);
			        decimalValue = UnitChangeConverter.getDecimal(combineValue);
			        combineValue = UnitChangeConverter.combineData(integerValue, decimalValue);
		        }//end if

		        // Unit must be updated before setDistance, which picks the maximum from it.
		        unit = newVal;
		        setDistance();
		        showNumberText();
            }
        });
    }

    private void saveDistance() {
        // Unit and goal are saved together so the float is read back in the unit it was entered
        // in.
        DBAdapter.updateDistanceUnit(getBaseContext(), user, unit);
        DBAdapter.updateDistanceGoal(getBaseContext(), user, combineValue);
    }

	@Override
	public void doSave()
	{
		saveDistance();
		// Only Save raises these shared flags; doNext saves without them.
		GoalListViewActivity.gGoalChanged = true;
		DashboardActivity.gNeedUploadUserProfile = true;
		onBackPressed();
	}

	@Override
	public void doNext()
	{
		saveDistance();
	}
}
