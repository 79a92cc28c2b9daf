/*
 * History screen with five tabs. The first four (steps, calories, distance, sleep) are
 * HistoryFragment instances told their tab id; the fifth is an ActivityFragment. Each tab starts
 * with a 20-day window ending now. Accepting a date in the picker moves that window and reloads
 * only the current tab's fragment. The picker's minimum date follows the earliest stored record
 * for the selected tab's kind, read from the DateCalculation cache or queried when the cache is
 * empty.
 */
package com.quadador.magellanactive.history;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.ui.CustomActivity;
import com.quadador.magellanactive.ui.views.DatePickerDialog;
import com.quadador.magellanactive.ui.views.MySlidingMenu;
import com.quadador.magellanactive.ui.views.SlidingMenuFragment;

import java.util.Date;

@SuppressLint("InflateParams")
public class HistoryActivity extends CustomActivity {
	private static final String TAG = "HistoryActivity";
	private Context mContext = null;
	
	private FragmentTabHost mTabHost;
	/**
	 * The index is the tab id and must match the caption order in getTabItemView; onAcceptClick
	 * casts index 4 to ActivityFragment and every other index to HistoryFragment.
	 */
	private Class mFragmentArray[] = { HistoryFragment.class,
			HistoryFragment.class, HistoryFragment.class,
			HistoryFragment.class, ActivityFragment.class };
	
	private LayoutInflater mLayoutInflater;
	private DatePickerDialog mDatePickerDialog;
	private MySlidingMenu mSlidingMenu;
	
	/**
	 * startDate and endDate bound the current window; searchDate is the date the picker
	 * preselects; minDate is the picker's lower limit.
	 */
	private Date startDate, endDate, minDate, searchDate ;
	private int currentTabId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The caching is delayed, so initDatePicker below may still find the cache empty and query
		// the database itself.
		DateCalculation.captureEarliestDate(this);
		
		mContext = this;
		endDate = new Date();
		startDate = DateCalculation.getStartDate(endDate);
		searchDate = endDate;
		initActionBar();
		setContentView(R.layout.activity_history);
		initView(savedInstanceState);
	}
	
	private void initView(Bundle savedInstanceState) {
		mLayoutInflater = LayoutInflater.from(this);
		
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count = mFragmentArray.length;
		
		for(int i = 0; i < count; i++){  
            // The tag is the tab index as a string; getFragment and onTabChanged rely on that to
            // map back to the tab id.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(""+i)).setIndicator(getTabItemView(i));  
            Bundle b = new Bundle();
            // The activities tab only receives the end date; the other tabs receive the window and
            // their tab id.
            if (i == 4) {
            	b.putLong("com.quadador.magellanactive.history.ActivityFragment.enddate", endDate.getTime());
            } else {
            	b.putLong("com.quadador.magellanactive.history.DashboardFragment.startdate", startDate.getTime());
            	b.putLong("com.quadador.magellanactive.history.DashboardFragment.enddate", endDate.getTime());
	            b.putInt("com.quadador.magellanactive.history.DashboardFragment.tabid", i);
            }
            
            mTabHost.addTab(tabSpec, mFragmentArray[i], b);  
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.color.settings_bg);
		}  
		
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {  
		    @Override  
		    public void onTabChanged(String tabId) {  
		    	currentTabId = Integer.valueOf(tabId);
		    	minDate =DateCalculation.getEarliestDate(currentTabId);
		    	
		    	if(minDate == null){
		    		Log.e("elz", " onTabChanged: minDate = null");
		    		minDate = DateCalculation.selectEarliestDate(mContext, currentTabId);
		    	} else {	    		
		    		Log.e("elz", " onTabChanged: minDate "+minDate.toString());
		    	}
		    	// When the earliest date is today, as happens with the now fallback for no
		    	// records, the minimum is moved one day back, before the maximum of now.
		    	if (DateCalculation.isSameDay(minDate, new Date())){
		    		minDate  =DateCalculation.getPreviousDay(minDate, 1);
		    		Log.e("elz", " initDatePicker: minDate is null-1-, so set to  "+minDate.toString());
		    	}
		    	
		    	mDatePickerDialog.setMinDate(minDate);
		    	Log.e("elz", " onTabChanged: change minDate ---  "+String.valueOf(minDate));
		    }               
		});  
    
		initDatePicker(); 
		initSlidingMenu();
	}
	/**
	 * Returns null when no fragment with that tag is attached; the callers check for this.
	 */
	private Fragment getFragment(int tabId) {
		return getSupportFragmentManager().findFragmentByTag(""+tabId);
	}
	
	/**
	 * Must run before the picker can be opened from the action bar, and uses the same minimum
	 * rules as onTabChanged for the initial tab 0.
	 */
	private void initDatePicker() {
		mDatePickerDialog = new DatePickerDialog();
		mDatePickerDialog.setOnDatePickerClickListener(mOnDatePickerClickListener);
		minDate =DateCalculation.getEarliestDate(currentTabId);
		if(minDate == null){
    		Log.e("elz", " initDatePicker: minDate = null");
    		minDate = DateCalculation.selectEarliestDate(mContext, currentTabId);
    	} else {	    		
    		Log.e("elz", " initDatePicker: minDate "+minDate.toString());
    	}
		if (DateCalculation.isSameDay(minDate, new Date())){
    		minDate  =DateCalculation.getPreviousDay(minDate, 1);
    		Log.e("elz", " initDatePicker: minDate is null-2-, so set to  "+minDate.toString());
    	}
		
		mDatePickerDialog.setMinDate(minDate);
		mDatePickerDialog.setMaxDate(new Date());
	}
	

	@SuppressLint("InflateParams")
	private View getTabItemView(int index) {
		View detailView = mLayoutInflater.inflate(R.layout.tab_item_view, null);
		TextView detailTextView = (TextView) detailView.findViewById(R.id.textview);
		
		String s[] = {
		getBaseContext().getString(R.string.ID_CAPTION_STEPS),
		getBaseContext().getString(R.string.ID_CAPTION_CALORIES),
		getBaseContext().getString(R.string.ID_CAPTION_DISTANCE),
		getBaseContext().getString(R.string.ID_CAPTION_SLEEP),
		getBaseContext().getString(R.string.ID_CAPTION_ACTIVITIES)		
		};
		detailTextView.setText(s[index]);
		return detailView;
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			ret = super.onOptionsItemSelected(item);
		} 
		
		return ret;
	}	
	
	// 生成事件， 改变searchDate, 生成对应日期数据
	private DatePickerDialog.OnDatePickerClickListener mOnDatePickerClickListener = new DatePickerDialog.OnDatePickerClickListener() {

		// Resets searchDate so that the next opening preselects the current window's end rather
		// than the rejected date.
		@Override
		public void onCancelClick() {
			mDatePickerDialog.dismiss();
			searchDate = endDate; 
		}

		// The chosen date becomes the window's end, and the start is set 19 days earlier. Only the
		// current tab's fragment is refreshed; other tabs keep the window they already had.
		@Override
		public void onAcceptClick(Date date) {
			Log.d(TAG, "onAcceptClick selected date " + date);
			mDatePickerDialog.dismiss();
			searchDate = date;
			
			// 根据 date 重新生成数据
			endDate = searchDate;
			startDate =DateCalculation.getStartDate(endDate);
			if(currentTabId == 4){
				ActivityFragment aFragment = (ActivityFragment) getFragment(currentTabId);
				if(aFragment != null) {
					aFragment.updateView(endDate);
				}
			} else {
				HistoryFragment hFragment = (HistoryFragment) getFragment(currentTabId);
				if(hFragment != null) {
					hFragment.updateView(startDate, endDate, currentTabId);
				}
			}
			
		}
		
	};
	
	/**
	 * The search icon's listener reads mDatePickerDialog, which initView assigns later; by the
	 * time the icon can be clicked, it has been set.
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_history);

		View actionBarView = actionBar.getCustomView();
		ImageView menuView = (ImageView) actionBarView
				.findViewById(R.id.menu_settings);
		menuView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSlidingMenu.showMenu();
			}

		});

		TextView titleTV = (TextView) actionBarView
				.findViewById(R.id.history_title);
		titleTV.setText(getBaseContext().getResources().getString(
				R.string.ID_CAPTION_HISTORY));

		ImageView editImageView = (ImageView) findViewById(R.id.history_search);
		editImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the icon while the picker is showing closes it; otherwise it opens with
				// searchDate preselected.
				if (mDatePickerDialog.isAdded()) {
					mDatePickerDialog.dismiss();
				} else {
					mDatePickerDialog.setSelectedDate(searchDate);
					mDatePickerDialog.show(getSupportFragmentManager(),
							"date");
				}
			}

		});
	}

	/**
	 * Choosing the item that is already selected just closes the menu, while any other item
	 * finishes this activity.
	 */
	private void initSlidingMenu() {
		mSlidingMenu = new MySlidingMenu(this,
				new SlidingMenuFragment.OnMenuItemClickListener() {

					@Override
					public void onClickMenuSameItem(int selectedIndex) {
						mSlidingMenu.toggle();
					}

					@Override
					public void onClickMenuNotSameItem(int selectedIndex) {
						finish();
					}

				});
	}
}
