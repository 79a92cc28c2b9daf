/*
 * Shows a date picker preloaded with the user's stored birthday, mirrors each selection into a
 * label, and writes the chosen date back through DBAdapter on Save or Next. Title and profile mode
 * are set before super.onCreate, and the layout id and next screen (height picker) before
 * super.onStart, because the base class reads them there. The year, month and day fields are
 * shared by the listener, setBirthday and saveBirth; month is zero-based as in Calendar.
 */
package com.quadador.magellanactive.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.DBAdapter;

import java.util.Calendar;
import java.util.Date;

public class BirthdayPickerActivity extends CommProfileUIActivity {

	private DatePicker date_picker = null;
	private TextView text_date = null;
	private int year, month, day;

    private DatePicker.OnDateChangedListener datePickerListener = new DatePicker.OnDateChangedListener()
    {
    	// called when the selected date changes
        public void onDateChanged(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
        {
        	year = selectedYear;
        	month = selectedMonth;
        	day = selectedDay;
        	// Label is month-day-year with month shifted to one-based, e.g. month 0, day 5, year
        	// 1990 gives "1-5-1990 " with a trailing space.
        	text_date.setText(new StringBuilder().append(month + 1).append("-").append(day).append("-").append(year).append(" "));
            // Re-initialises the picker to the chosen date, keeping this same listener attached.
            date_picker.init(year, month, day, datePickerListener);
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setActionBarTitle(getBaseContext().getResources().getString(R.string.ID_BIRTHDAY_TITLE));
    	// Requires the launching intent to carry extras; is_profile falls back to false when that
    	// key is missing.
    	setIsProfile(getIntent().getExtras().getBoolean("is_profile",false));
        // Title and profile flag must be set first, since the base onCreate builds the action bar
        // from them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday);
    }

    @Override
    protected void onStart() {
    	// Must precede super.onStart, which looks up this view to append the Next button.
    	setLayoutId(R.id.birth_layout);
    	setNextActivity(new Intent(this, HeightPickerActivity.class));
	    setBirthday();
    	super.onStart();
    }

    public void setBirthday()
    {
	    text_date = (TextView) findViewById(R.id.text_date);
	    date_picker = (DatePicker)findViewById(R.id.date_picker);
	    date_picker.setCalendarViewShown(false);

	    // initialize birthday
	    Calendar calendar = Calendar.getInstance();
	    Date birth = DBAdapter.selectBirthday(getBaseContext(), user);
	    calendar.setTime(birth);

	    // update birthday text
	    year = calendar.get(Calendar.YEAR);
	    month = calendar.get(Calendar.MONTH);
	    day = calendar.get(Calendar.DAY_OF_MONTH);
        text_date.setText(new StringBuilder().append(month + 1).append("-").append(day).append("-").append(year).append(" "));
	    date_picker.init(year, month, day, datePickerListener);
	    date_picker.setMaxDate((new Date()).getTime());   // can't select date after today
    }

    private void saveBirth()
    {
	    // update birthday
	    Calendar calendar = Calendar.getInstance();
	    // Only year, month and day are set, so the time of day stays at the moment getInstance was
	    // called.
	    calendar.set(year, month, day);
	    Date birth = calendar.getTime();
	    DBAdapter.updateBirthday(getBaseContext(), user, birth);
    }

    @Override
    public void doSave()
    {
	    saveBirth();
	    onBackPressed();
    }

    @Override
    public void doNext()
    {
    	// Saves only; the base class starts the next activity after this returns.
    	saveBirth();
    }
}
