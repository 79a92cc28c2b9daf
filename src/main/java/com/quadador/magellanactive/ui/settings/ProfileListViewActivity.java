/*
 * Shows the user's gender, birthday, height and weight as a four-row list, and opens the matching
 * editor activity when a row is clicked. Each onStart rereads the values from DBAdapter into the
 * static arrays and sets a fresh ProfileListAdapter, so edits made in an editor appear on return.
 * The ID constants are both the row positions and the array indexes.
 */
package com.quadador.magellanactive.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.utilities.Constant;
import com.quadador.magellanactive.utilities.UnitChangeConverter;

// lists the profile items; a click opens the editor for that item.
public class ProfileListViewActivity extends CommProfileUIActivity {

    private static final int ID_GENDER = 0;
    private static final int ID_BIRTH = 1;
    private static final int ID_HEIGHT = 2;
    private static final int ID_WEIGHT = 3;
    private ListView lv;
    /**
     * These static arrays are shared by every instance of this activity, and onStart overwrites
     * them in place each time.
     */
    private static String[] titles = new String[4];
    private static String[] values = new String[4];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setIsProfile(true); // we set it as profile editor.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // get the listview
        lv = (ListView) findViewById(R.id.profile_list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent i = null;
                switch (position) {
                    case ID_GENDER:
                        i = new Intent(getBaseContext(), GenderSelectorActivity.class);
                        break;
                    case ID_BIRTH:
                        i = new Intent(getBaseContext(), BirthdayPickerActivity.class);
                        break;
                    case ID_HEIGHT:
                        i = new Intent(getBaseContext(), HeightPickerActivity.class);
                        break;
                    case ID_WEIGHT:
                        i = new Intent(getBaseContext(), WeightPickerActivity.class);
                        break;
                }
                // Editors opened from here get is_profile false, which tells them they are doing a
                // single-item edit rather than the setup flow.
                i.putExtra("is_profile", false);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onStart() {
        // Set before super.onStart so the flag is already in place when the parent's onStart runs.
        hideNextBtn(true);   // we don't need the next button here.
        super.onStart();
        titles[ID_GENDER] = getString(R.string.ID_GENDER_ITEM);
        titles[ID_BIRTH] = getString(R.string.ID_BIRTHDAY_ITEM);
        titles[ID_HEIGHT] = getString(R.string.ID_HEIGHT_ITEM);
        titles[ID_WEIGHT] = getString(R.string.ID_WEIGHT_ITEM);
        int color = getBaseContext().getResources().getColor(R.color.settings_font);
        int[] colors = {color, color, color, color};
        getProfile();
        // A new adapter is built on each start rather than notifying the old one, which picks up
        // the values getProfile just refilled.
        lv.setAdapter(new ProfileListAdapter(this, R.layout.list_item_custom, titles, values, colors));

    }

    private void getProfile() {
        // Gender code 0 shows as male, and every other code shows as female.
        if (DBAdapter.selectGender(getBaseContext(), user) == 0) {
            values[ID_GENDER] = getString(R.string.ID_GENDER_MALE);
        } else {
            values[ID_GENDER] = getString(R.string.ID_GENDER_FEMALE);
        }
        values[ID_BIRTH] = "" + sdf2.format(DBAdapter.selectBirthday(getBaseContext(), user));
        int unit = DBAdapter.selectHeightUnit(getBaseContext(), user);
        // Height unit 1 is shown in centimeters, and any other unit is split into feet and inches
        // the same way HeightPickerActivity does.
        if (1 == unit) {
            values[ID_HEIGHT] = DBAdapter.selectHeight(getBaseContext(), user) + " cm";
        } else {
            int inches = UnitChangeConverter.cm2inches(DBAdapter.selectHeight(getBaseContext(), user));
            int feet = UnitChangeConverter.inches2feet(inches);
            inches = inches - UnitChangeConverter.feet2inches(feet);
            values[ID_HEIGHT] = feet + " ft" + inches + " in";
        }
        if (DBAdapter.selectWeightUnit(getBaseContext(), user) == 0) {
            // Weight unit 0 shows pounds truncated by the int cast, so 150.7 becomes "150 lb".
            // Other units show kilograms formatted by Constant.fnum.
            values[ID_WEIGHT] = ((int) DBAdapter.selectWeight(getBaseContext(), user)) + " lb";
        } else {
            float temp = DBAdapter.selectWeight(getBaseContext(), user);

            String s = Constant.fnum.format(temp);
            values[ID_WEIGHT] = s + " kg";
        }
    }


    /**
     * Nothing is saved here because each editor activity persists its own item.
     */
    @Override
    public void doSave() {
    }

    @Override
    public void doNext() {
    }
}
