package com.quadador.magellanactive.ui.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.ui.DashboardActivity;
import com.quadador.magellanactive.ui.views.MySlidingMenu;
import com.quadador.magellanactive.ui.views.SlidingMenuFragment;
import com.quadador.magellanactive.utilities.Constant;
import com.quadador.magellanactive.utilities.UnitChangeConverter;

/**
 * The menu's profile screen: gender, birthday, height and weight of `user`. Tapping a row opens
 * that item's editor, which saves to DBAdapter; the rows are rebuilt on every start, so a saved
 * value shows on return. The profile counterpart of SettingGoalsListViewActivity.
 */
public class SettingProfileListViewActivity extends CommProfileUIActivity implements View.OnClickListener {

	/**
	 * These ids are both list positions and indexes into titles and values, so their order must
	 * match the list.
	 */
	private static final int ID_GENDER = 0;
	private static final int ID_BIRTH = 1;
	private static final int ID_HEIGHT = 2;
	private static final int ID_WEIGHT = 3;
	private static String[] titles = new String[4];
	private static String[] values = new String[4];
	private ListView lv;
	private MySlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setIsProfile(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile2);

		lv = (ListView) findViewById(R.id.profile_list2);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
				// False opens the editor for this single item (Back and Save) rather than the
				// guided flow.
				i.putExtra("is_profile", false);
				startActivity(i);
				// The edited profile goes to the cloud on the dashboard's next resume, as the
				// goal settings do.
				DashboardActivity.gNeedUploadUserProfile = true;
			}
		});

		initActionBarAndSlidingMenu();
	}

	@Override
	protected void onStart() {
		hideNextBtn(true);   // we don't need the next button here.
		super.onStart();
		titles[ID_GENDER] = getString(R.string.ID_GENDER_ITEM);
		titles[ID_BIRTH] = getString(R.string.ID_BIRTHDAY_ITEM);
		titles[ID_HEIGHT] = getString(R.string.ID_HEIGHT_ITEM);
		titles[ID_WEIGHT] = getString(R.string.ID_WEIGHT_ITEM);
		int color = getBaseContext().getResources().getColor(R.color.settings_font);
		int[] colors = {color, color, color, color};
		// values must be filled before the adapter is built from it.
		getProfile();
		lv.setAdapter(new ProfileListAdapter(this, R.layout.list_item_custom, titles, values, colors));
	}

	/**
	 * Row texts, as ProfileListViewActivity shows them: gender 0 is male, height unit 1 is cm
	 * (otherwise ft-in), weight unit 0 is pounds (otherwise kg).
	 */
	private void getProfile() {
		if (DBAdapter.selectGender(getBaseContext(), user) == 0) {
			values[ID_GENDER] = getString(R.string.ID_GENDER_MALE);
		} else {
			values[ID_GENDER] = getString(R.string.ID_GENDER_FEMALE);
		}
		values[ID_BIRTH] = "" + sdf2.format(DBAdapter.selectBirthday(getBaseContext(), user));
		if (1 == DBAdapter.selectHeightUnit(getBaseContext(), user)) {
			values[ID_HEIGHT] = DBAdapter.selectHeight(getBaseContext(), user) + " cm";
		} else {
			int inches = UnitChangeConverter.cm2inches(DBAdapter.selectHeight(getBaseContext(), user));
			int feet = UnitChangeConverter.inches2feet(inches);
			inches = inches - UnitChangeConverter.feet2inches(feet);
			values[ID_HEIGHT] = feet + " ft " + inches + " in";
		}
		if (DBAdapter.selectWeightUnit(getBaseContext(), user) == 0) {
			values[ID_WEIGHT] = ((int) DBAdapter.selectWeight(getBaseContext(), user)) + " lb";
		} else {
			String s = Constant.fnum.format(DBAdapter.selectWeight(getBaseContext(), user));
			values[ID_WEIGHT] = s + " kg";
		}
	}

	/**
	 * Each item is saved by its editor, so the base class hooks do nothing here.
	 */
	@Override
	public void doSave() {
	}

	@Override
	public void doNext() {
	}

	private void initActionBarAndSlidingMenu() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_menuitem);
		actionBar.getCustomView().findViewById(R.id.menu_settings).setOnClickListener(this);
		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
		title.setText(getResources().getString(R.string.ID_MENU_USERPROFILE));
		// Picking the current menu item just closes the menu; any other item finishes this screen.
		mSlidingMenu = new MySlidingMenu(this, new SlidingMenuFragment.OnMenuItemClickListener() {
			@Override
			public void onClickMenuSameItem(int selectedIndex) {
				mSlidingMenu.toggle();
			}

			@Override
			public void onClickMenuNotSameItem(int selectedIndex) {
				SettingProfileListViewActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.menu_settings:
			mSlidingMenu.showMenu();
			break;
		}
	}
}
