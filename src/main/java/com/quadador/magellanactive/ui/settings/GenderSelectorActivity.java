/*
 * Lets the user pick male or female with a radio group, preloaded from DBAdapter on each start and
 * saved on Save or Next. The radio listener keeps the gender field in step with the checked
 * button, and onStart sets the next screen to the birthday picker.
 */
package com.quadador.magellanactive.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.DBAdapter;

public class GenderSelectorActivity extends CommProfileUIActivity{

	private int gender = 0;
    private RadioGroup radio = null;
    private RadioButton male = null;
    private RadioButton female = null;

	// Listener for radio
    final RadioGroup.OnCheckedChangeListener radiochecker = new RadioGroup.OnCheckedChangeListener()	{
	    @Override
	    public void onCheckedChanged(RadioGroup group, int checkedId)
		{
	    	if (checkedId == R.id.female) {
	    		// Stored code: 1 for female, 0 for male.
	    		gender = 1;
			} else if (checkedId == R.id.male) {
				gender = 0;
			}
	    }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setActionBarTitle(getBaseContext().getResources().getString(R.string.ID_GENDER_TITLE));
    	setIsProfile(getIntent().getExtras().getBoolean("is_profile",false));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender);

        radio = (RadioGroup) findViewById(R.id.gender);
	    // Attached before onStart checks a button, so those setChecked calls also pass through the
	    // listener and set gender.
	    radio.setOnCheckedChangeListener(radiochecker);
	    male = (RadioButton) findViewById(R.id.male);
	    female = (RadioButton) findViewById(R.id.female);
    }

	private void getGender()
	{
		gender = DBAdapter.selectGender(getBaseContext(), user);
	}

    @Override
    protected void onStart() {
    	setLayoutId(R.id.gender_layout);
    	setNextActivity(new Intent(this, BirthdayPickerActivity.class));
	    getGender();
        // Any stored value other than 0 shows female.
        if (gender == 0) {
        	male.setChecked(true);
        	female.setChecked(false);
        } else {
        	male.setChecked(false);
        	female.setChecked(true);
        }

    	super.onStart();
    }

	private void saveGender()
	{
		DBAdapter.updateGender(getBaseContext(), user, gender);
	}

	@Override
	public void doSave()
	{
		saveGender();
		onBackPressed();
	}

	@Override
	public void doNext()
	{
		// Saves only; the base class opens the birthday picker afterwards.
		saveGender();
	}
}
