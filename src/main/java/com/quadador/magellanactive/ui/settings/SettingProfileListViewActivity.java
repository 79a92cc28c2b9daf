package com.quadador.magellanactive.ui.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.ui.DashboardActivity;
import com.quadador.magellanactive.ui.views.MySlidingMenu;
import com.quadador.magellanactive.ui.views.SlidingMenuFragment;

/**
 * The menu's profile screen: ProfileListViewActivity's rows (gender, birthday, height, weight, each
 * opening its editor) under the menu action bar and the sliding menu. The profile counterpart of
 * SettingGoalsListViewActivity.
 */
public class SettingProfileListViewActivity extends ProfileListViewActivity implements View.OnClickListener {

	private MySlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The edited profile goes to the cloud on the dashboard's next resume, as the goal
		// settings do.
		ListView lv = (ListView) findViewById(R.id.profile_list);
		final AdapterView.OnItemClickListener openEditor = lv.getOnItemClickListener();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openEditor.onItemClick(parent, view, position, id);
				DashboardActivity.gNeedUploadUserProfile = true;
			}
		});

		initActionBarAndSlidingMenu();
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
