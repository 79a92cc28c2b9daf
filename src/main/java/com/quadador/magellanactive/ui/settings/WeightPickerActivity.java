/*
 * Edits body weight with a unit picker that switches between a single pound picker and a kilogram
 * pair, whole kilograms and a decimal digit, separated by a point label. getWeight reads the
 * stored unit and weight and fills kg, kgTenths and lb from whichever unit was stored. Each value
 * picker's listener updates its own field and recomputes the other unit's fields, so the three
 * fields describe the same weight. A unit change re-runs setView, setWeight and showNumberText.
 * saveWeight writes the unit and then the weight in that unit. doSave also leaves the screen,
 * while doNext only saves.
 */
package com.quadador.magellanactive.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.utilities.Constant;
import com.quadador.magellanactive.utilities.UnitChangeConverter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WeightPickerActivity extends CommProfileUIActivity {

	private NumberPicker kgPicker = null;
	private NumberPicker kPicker = null;
	private NumberPicker lbPicker = null;
	private NumberPicker unitPicker = null;
	
	private TextView point;
	private TextView text;

	private int kg;
	private int kgTenths;
	private int lb;
	private int unit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setActionBarTitle(getString(R.string.ID_WEIGHT_TITLE));
    	// The profile flag comes from the launching intent's extras and defaults to false.
    	this.setIsProfile(this.getIntent().getExtras().getBoolean("is_profile", false));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight);
        
        this.initViews();
    	
    }

    @Override
	protected void onStart() {
		this.setLayoutId(R.id.weight_layout);			
		// GoalListViewActivity is set as the next activity on every start.
		this.setNextActivity(new Intent(this, GoalListViewActivity.class));		
		
    	this.getWeight();
    	// setValue fires no listener, so the layout is switched explicitly by setView just below.
    	this.unitPicker.setValue(unit);
    	this.setWeight();
    	this.setView();
		super.onStart();
	}
	
	// functions for interact with profile_table:
	private void getWeight() {
		// Unit 1 is kilograms and anything else is pounds, matching index 1 "kg" of the unit
		// picker.
		this.unit = DBAdapter.selectWeightUnit(getBaseContext(), this.user);
		float temp;
		// Both branches fill kg, kgTenths and lb, so switching units shows the converted weight.
		// In kg mode the stored value is in kilograms; otherwise it is in pounds.
		if (1 == unit) {
			temp = DBAdapter.selectWeight(getBaseContext(), this.user);
			this.kg = UnitChangeConverter.getKgBits(temp);
			this.kgTenths = UnitChangeConverter.getDecimal(temp);
			this.lb = UnitChangeConverter.kg2lb(this.kg, this.kgTenths);
			// setWeight sets this picker again, so this earlier set only matters if that order
			// changes.
			this.kPicker.setValue(this.kgTenths);
		} else {
			// The stored pound value is truncated by the int cast, so 150.7 becomes 150.
			this.lb = (int) DBAdapter.selectWeight(getBaseContext(), this.user);
			temp = UnitChangeConverter.lb2kg(this.lb);
			this.kg = UnitChangeConverter.getKgBits(temp);
			this.kgTenths = UnitChangeConverter.getKgDecimal(temp, this.kg);
		}
	}
	
	private void setWeight() {
		// Only the pickers of the active unit are updated. The hidden ones keep stale values until
		// a unit switch calls this again.
		if (1 == unit) {
			this.kgPicker.setValue(this.kg);
			this.kPicker.setValue(this.kgTenths);
		} else {
			this.lbPicker.setValue(this.lb);
		}
		this.showNumberText();
	}
	
	private void showNumberText() {
		if (1 == this.unit) {
			// For example, kg 70 and kgTenths 5 show "70.5 kg".
			this.text.setText(this.kg + "." + this.kgTenths + " kg");
		} else {
			this.text.setText(this.lb + " lb");
		}
		
	}

	// steps the decimal picker by one through NumberPicker's private changeValueByOne
	private void pointMissBugHack() {
		try
		{
		  // The method is looked up by name. If the lookup or the call fails, the stack trace is
		  // printed and the picker is left as it was.
		  Method method = this.kPicker.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
		  method.setAccessible(true);
		  method.invoke(this.kPicker, true);
		}
		catch (NoSuchMethodException e) {e.printStackTrace();}
		catch (IllegalArgumentException e) {e.printStackTrace();}
		catch (IllegalAccessException e) {e.printStackTrace();}
		catch (InvocationTargetException e) {e.printStackTrace();}			
	}
	
    private void initViews() {
      	
    	this.text = (TextView) findViewById(R.id.weightNumber);
    	this.point = (TextView) findViewById(R.id.weightPoint);
    	this.kgPicker = (NumberPicker) findViewById(R.id.kgNumber);
    	// The whole-kilogram range comes from Constant, and the decimal and pound pickers below
    	// take their ranges from Constant too.
    	this.kgPicker.setMinValue(Constant.PICKER_FIRST_KG_MIN);
		this.kgPicker.setMaxValue(Constant.PICKER_FIRST_KG_MAX);
		this.kgPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
		    @Override
		    public void onValueChange(NumberPicker picker, int oldVal, int newVal){
		    	WeightPickerActivity.this.kg = newVal;
		    	// Recomputes pounds from both kilogram fields so the pound picker is current if
		    	// the user switches unit.
		    	WeightPickerActivity.this.lb = UnitChangeConverter.kg2lb(WeightPickerActivity.this.kg, WeightPickerActivity.this.kgTenths);
		        WeightPickerActivity.this.showNumberText();
		    }
		});
		
		this.kPicker = (NumberPicker) findViewById(R.id.kNumber);
		this.kPicker.setMinValue(Constant.PICKER_SECOND_KG_MIN);
		this.kPicker.setMaxValue(Constant.PICKER_SECOND_KG_MAX);
		this.kPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
		    @Override
		    public void onValueChange(NumberPicker picker, int oldVal, int newVal){
		    	WeightPickerActivity.this.kgTenths = newVal;
		    	WeightPickerActivity.this.lb = UnitChangeConverter.kg2lb(WeightPickerActivity.this.kg, WeightPickerActivity.this.kgTenths);
		        WeightPickerActivity.this.showNumberText();
		    }
		});

		this.lbPicker = (NumberPicker) findViewById(R.id.lbNumber);
		this.lbPicker.setMinValue(Constant.PICKER_LB_MIN);
		this.lbPicker.setMaxValue(Constant.PICKER_LB_MAX);
		this.lbPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
		    @Override
		    public void onValueChange(NumberPicker picker, int oldVal, int newVal){
		    	WeightPickerActivity.this.lb = newVal;
		    	// A pound change refills kg and kgTenths so that switching to kg shows the converted
		    	// weight.
		    	float temp = UnitChangeConverter.lb2kg(WeightPickerActivity.this.lb);
		    	WeightPickerActivity.this.kg = UnitChangeConverter.getKgBits(temp);
		    	WeightPickerActivity.this.kgTenths = UnitChangeConverter.getKgDecimal(temp, WeightPickerActivity.this.kg);
		        WeightPickerActivity.this.showNumberText();
		    }
		});
		
		this.unitPicker = (NumberPicker) findViewById(R.id.weightUnit);
		this.unitPicker.setMinValue(0);
		this.unitPicker.setMaxValue(1);
		// Index 0 shows "lb" and index 1 shows "kg", which is the value compared against 1
		// throughout the class and stored by saveWeight.
		this.unitPicker.setDisplayedValues(new String[] {"lb","kg"});
		this.unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
		    @Override
		    public void onValueChange(NumberPicker picker, int oldVal, int newVal){
		    	// unit must change before setView and setWeight, which both branch on it.
		    	// setWeight then loads values into the pickers that just became visible. setWeight
		    	// already calls showNumberText, so the next call only repeats it.
		    	WeightPickerActivity.this.unit = newVal;
		    	WeightPickerActivity.this.setView();
		    	WeightPickerActivity.this.setWeight();
		        WeightPickerActivity.this.showNumberText();
		    }
		});

		// unit is still 0 here, so the pound layout shows until onStart reads the stored unit.
		this.setView();
	}
    
    // functions for set layout and its elements:
    private void setView() {
    	if (1 == this.unit) {
    		WeightPickerActivity.this.kgPicker.setVisibility(View.VISIBLE);
        	WeightPickerActivity.this.kPicker.setVisibility(View.VISIBLE);
        	WeightPickerActivity.this.point.setVisibility(View.VISIBLE);
        	// INVISIBLE keeps the hidden picker's space in the layout, so the visible ones do not
        	// shift when the unit changes.
        	WeightPickerActivity.this.lbPicker.setVisibility(View.INVISIBLE);
        	WeightPickerActivity.this.unitPicker.setVisibility(View.VISIBLE);
        } else {
        	WeightPickerActivity.this.kgPicker.setVisibility(View.INVISIBLE);
        	WeightPickerActivity.this.kPicker.setVisibility(View.INVISIBLE);
        	WeightPickerActivity.this.point.setVisibility(View.INVISIBLE);
        	WeightPickerActivity.this.lbPicker.setVisibility(View.VISIBLE);
        	WeightPickerActivity.this.unitPicker.setVisibility(View.VISIBLE);
        }
	}
    
	private void saveWeight() {
		// The unit is written first, and the weight that follows is always expressed in that unit.
		DBAdapter.updateWeightUnit(getBaseContext(), this.user , this.unit);
		if (1 == this.unit) {
			// kg 70 and kgTenths 5 give 70 + 0.5 = 70.5 kilograms, computed in float arithmetic.
			float temp = this.kg + this.kgTenths*0.1f;
			DBAdapter.updateWeight(getBaseContext(), this.user , temp);
		} else {
			// Whole pounds are widened to the stored numeric type.
			DBAdapter.updateWeight(getBaseContext(), this.user , this.lb);
		}
	}
	
	@Override
    public void doSave() {
    	this.saveWeight();
    	// Unlike the goal editors, this save raises no change flags before leaving.
    	this.onBackPressed();
    }
	
	@Override
    public void doNext() {
		// Saves unit and weight and stays on the screen.
		this.saveWeight();
    }

}
