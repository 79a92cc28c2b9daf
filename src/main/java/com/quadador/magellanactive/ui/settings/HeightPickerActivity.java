/*
 * Lets the user pick a height either in feet and inches or in centimeters, and stores it as a unit
 * code plus a centimeter value for the current user. Every time the activity starts, onStart
 * reloads both values from DBAdapter, splits the centimeters into whole feet and leftover inches,
 * and pushes all of them into the pickers. Each picker's listener updates the shared fields so
 * centimeters stays the single value that gets saved, while feets and inches follow whichever
 * picker moved last. doSave and doNext both write unit and centimeters back through saveHeight.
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

/**
 * Unit code 0 means feet-inches and 1 means centimeters, matching the unit picker's index and its
 * displayed labels.
 */
public class HeightPickerActivity extends CommProfileUIActivity {

    private int unit;
    private int feets;
    private int inches;
    private int centimeters;

    private TextView text;
    private TextView apos;
    private TextView quot;

    private NumberPicker feetPicker = null;
    private NumberPicker inchPicker = null;
    private NumberPicker meterPicker = null;
    private NumberPicker unitPicker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set the title of the activity.
        setActionBarTitle(getBaseContext().getResources().getString(R.string.ID_HEIGHT_TITLE));
        // Both the title and the profile flag are set before super.onCreate, so they are already
        // in place when the parent's onCreate runs.
        setIsProfile(getIntent().getExtras().getBoolean("is_profile", false));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_height);
        // initViews must run here, before onStart, because getHeight and setHeight in onStart
        // write into the pickers it looks up.
        initViews();
    }

    @Override
    protected void onStart() {
        setLayoutId(R.id.height_layout);
        setNextActivity(new Intent(this, WeightPickerActivity.class));
        // Data is reloaded on every start, not only on create, so returning to this screen shows
        // what is currently stored rather than stale picker state.
        getHeight();
        setHeight();
        setView();
        super.onStart();
    }

    /**
     * Converts the stored centimeters to a total inch count and then splits it into whole feet and
     * remaining inches. For example, if the conversions give 70 inches and 5 feet, and
     * feet2inches(5) is 60, the fields end as 5 feet and 10 inches.
     */
    private void getHeight() {
        unit = DBAdapter.selectHeightUnit(getBaseContext(), user);
        centimeters = DBAdapter.selectHeight(getBaseContext(), user);
        inches = UnitChangeConverter.cm2inches(centimeters);
        feets = UnitChangeConverter.inches2feet(inches);
        inches = inches - UnitChangeConverter.feet2inches(feets);
    }

    /**
     * Copies the fields into all four pickers, including the hidden ones, so switching units later
     * shows matching values.
     */
    private void setHeight() {
        feetPicker.setValue(feets);
        inchPicker.setValue(inches);
        meterPicker.setValue(centimeters);
        unitPicker.setValue(unit);
        showNumberText();
    }

    private void showNumberText() {
        // we set different text according to the unit;
        if (unit == 0) { // feet - inch
            text.setText(feets + " ft" + " - " + inches + " in");
        } else { // meters
            text.setText(centimeters + " cm");
        }
    }

    // the user event handle function
    private void initViews() {
        // for show the value number
        text = (TextView) findViewById(R.id.heightNumber);
        apos = (TextView) findViewById(R.id.apos);
        quot = (TextView) findViewById(R.id.quot);

        // for feet
        feetPicker = (NumberPicker) findViewById(R.id.feetNumber);
        feetPicker.setMinValue(Constant.PICKER_FEET_MIN);
        feetPicker.setMaxValue(Constant.PICKER_FEET_MAX);

        // Changing feet or inches recomputes centimeters from both fields, so the value that is
        // saved always reflects the latest feet-inch choice.
        feetPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker,
                                      int oldVal, int newVal) {
                feets = newVal;
                centimeters = UnitChangeConverter.feet2cm(feets, inches);
                showNumberText();
            }
        });

        // for inch
        inchPicker = (NumberPicker) findViewById(R.id.inchNumber);
        inchPicker.setMinValue(Constant.PICKER_INCH_MIN);
        inchPicker.setMaxValue(Constant.PICKER_INCH_MAX);
        inchPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker,
                                      int oldVal, int newVal) {
                inches = newVal;
                centimeters = UnitChangeConverter.feet2cm(feets, inches);
                showNumberText();
            }
        });

        // for meter
        meterPicker = (NumberPicker) findViewById(R.id.meterNumber);
        meterPicker.setMinValue(Constant.PICKER_METER_MIN);
        meterPicker.setMaxValue(Constant.PICKER_METER_MAX);
        // The reverse conversion matches getHeight. A centimeter value can round to a slightly
        // different feet-inch pair than the one last picked.
        meterPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker,
                                      int oldVal, int newVal) {
                centimeters = newVal;
                inches = UnitChangeConverter.cm2inches(centimeters);
                feets = UnitChangeConverter.inches2feet(inches);
                inches = inches - UnitChangeConverter.feet2inches(feets);
                showNumberText();
            }
        });

        // for height unit
        unitPicker = (NumberPicker) findViewById(R.id.heightUnit);
        unitPicker.setMinValue(0);
        unitPicker.setMaxValue(1);
        unitPicker.setDisplayedValues(new String[]{"ft-in", "cm"});
        // When the unit changes, setHeight resyncs every picker from the current fields before
        // setView swaps which pickers are visible.
        unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker,
                                      int oldVal, int newVal) {
                unit = newVal;
                setHeight();
                setView();
                showNumberText();
            }
        });
        // Sets the initial visibility. unit is still 0 at this point, so the feet-inch layout
        // shows until onStart loads the stored unit.
        setView();
    }

    // set the picker items' visibility.
    private void setView() {
        if (unit == 0) { // we use feet and inch.
            feetPicker.setVisibility(View.VISIBLE);
            inchPicker.setVisibility(View.VISIBLE);
            apos.setVisibility(View.VISIBLE);
            quot.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden pickers' layout space, so the row does
            // not shift when the unit changes.
            meterPicker.setVisibility(View.INVISIBLE);
            unitPicker.setVisibility(View.VISIBLE);
        } else { //we use centimeters.
            feetPicker.setVisibility(View.INVISIBLE);
            inchPicker.setVisibility(View.INVISIBLE);
            apos.setVisibility(View.INVISIBLE);
            quot.setVisibility(View.INVISIBLE);
            meterPicker.setVisibility(View.VISIBLE);
            unitPicker.setVisibility(View.VISIBLE);
        }
    }

    // save the height information into db.
    private void saveHeight() {
        // The height is always stored in centimeters, whichever unit is selected. The unit is
        // saved separately and only controls how the height is displayed.
        DBAdapter.updateHeightUnit(getBaseContext(), user, unit);
        DBAdapter.updateHeight(getBaseContext(), user, centimeters);
    }

    @Override
    public void doSave() {
        saveHeight();
        onBackPressed();  // go back to parent activity,new activit will be not created.
    }


    @Override
    public void doNext() {
        // Only persists the values. Unlike doSave, it does not leave this screen itself.
        saveHeight();
    }
}
