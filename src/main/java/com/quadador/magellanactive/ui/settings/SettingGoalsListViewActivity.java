/*
 * Shows the current user's four daily goals (steps, calories, distance, sleep) in a list and lets
 * each row be edited in a dialog. Tapping a row opens a text-entry dialog for steps or calories,
 * or a picker dialog for distance or sleep. Each dialog's done button writes the new value through
 * DBAdapter, then getGoals rebuilds the display strings and the adapter is told to redraw. The
 * distance and sleep dialogs share the picker fields and the integerValue, decimalValue,
 * combineValue and unit fields, rebinding them each time one opens, so those fields describe
 * whichever dialog opened last. The list view is found in onCreate and filled in onStart.
 */
package com.quadador.magellanactive.ui.settings;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.ui.DashboardActivity;
import com.quadador.magellanactive.ui.views.MySlidingMenu;
import com.quadador.magellanactive.ui.views.SlidingMenuFragment;
import com.quadador.magellanactive.utilities.Constant;
import com.quadador.magellanactive.utilities.UnitChangeConverter;

import java.math.BigInteger;
import java.text.DecimalFormat;

public class SettingGoalsListViewActivity extends CommProfileUIActivity implements View.OnClickListener {
	/**
	 * Row titles and display strings, indexed by the ID_ constants below; static, so every
	 * instance of this activity shares them.
	 */
	private static String[] titles = new String[4];
	private static String[] values = new String[4];
	private TextView dialogValue;
	private ListView lv;
	/**
	 * These equal the list positions of the four goal rows; onItemClick switches on the clicked
	 * position with them.
	 */
	private static final int ID_STEP = 0;
	private static final int ID_CALORIE = 1;
	private static final int ID_DISTANCE = 2;
	private static final int ID_SLEEP = 3;
	private Dialog dialog = null;
	private Dialog dialogSleep = null;
	private Dialog dialogDistance = null;
	/**
	 * Which editor (ID_STEP or ID_CALORIE) the text dialog is showing; read by its text watcher
	 * and its done button.
	 */
	private int dialogType = 0;
	private EditText dialogEditText = null;
	private ProfileListAdapter adapter = null;
	private NumberPicker integerPicker;
	private NumberPicker decimalPicker;
	private NumberPicker unitPicker;
	public static boolean gGoalChanged = false;
	private MySlidingMenu mSlidingMenu;
	
	/**
	 * Working state of the open picker dialog: the whole part, the part after the point, their
	 * combination via UnitChangeConverter.combineData, and for distance the unit, where 1 is km
	 * and 0 is mi, matching the unit picker's indexes.
	 */
	private int integerValue;
	private int decimalValue;
	private float combineValue;
	private int unit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setIsProfile(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_goals);

		lv = (ListView) findViewById(R.id.goal_list2);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case ID_STEP:
					showEditorDialog(ID_STEP);
					break;
				case ID_CALORIE:
					showEditorDialog(ID_CALORIE);
					break;
				case ID_DISTANCE:
					showDistanceDialog();
					break;
				case ID_SLEEP:
					showSleepDialog();
					break;
				}
				// Raised on every row click, even when the dialog is then cancelled.
				GoalListViewActivity.gGoalChanged = true;
				DashboardActivity.gNeedUploadUserProfile = true;
				DashboardActivity.gNeedUploadUserProfile = true;
			}
		});
		
		initActionBarAndSlidingMenu();
	}


	@Override
	protected void onStart() {
		setLayoutId(R.id.goal_layout2);
		setNextButtonTitle(getBaseContext().getResources().getString(R.string.ID_DONE));
		{
			// The next target restarts the dashboard as the root of a new task; CLEAR_TASK with
			// NEW_TASK removes the task's existing activities first.
			Intent i = new Intent(this, DashboardActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			setNextActivity(i);
		}

		hideNextBtn(true);
		super.onStart();
		// Filled on every start, before the adapter below is built from them.
		titles[ID_STEP] = getString(R.string.ID_STEPS_ITEM);
		titles[ID_DISTANCE] = getString(R.string.ID_DISTANCE_ITEM);
		titles[ID_CALORIE] = getString(R.string.ID_CALORIES_ITEM);
		titles[ID_SLEEP] = getString(R.string.ID_SLEEP_ITEM);

		getGoals();
		// Colors are listed in position order (steps, calories, distance, sleep) to match the ID_
		// constants, not the order in which the titles above were assigned.
		int[] colors = new int[] { getBaseContext().getResources().getColor(R.color.steps), 
				    		   	   getBaseContext().getResources().getColor(R.color.calories),
				    		   	   getBaseContext().getResources().getColor(R.color.distance),
				    		   	   getBaseContext().getResources().getColor(R.color.sleep)};
		// A new adapter is made on each start, wrapping the shared titles and values arrays that
		// getGoals later rewrites in place.
		adapter = new ProfileListAdapter(this, R.layout.list_item_custom, titles,
				values, colors);
		lv.setAdapter(adapter);
	}

	/**
	 * Builds a fresh distance dialog on each call and rebinds dialogValue and all three picker
	 * fields to its views.
	 */
	private void showDistanceDialog() {
		dialogDistance = new Dialog(this, R.style.no_title_dialog);
		dialogDistance.setContentView(R.layout.dialog_distancepicker);
		TextView title = (TextView) dialogDistance.findViewById(R.id.DialogTitle3);
		dialogValue = (TextView) dialogDistance.findViewById(R.id.DialogValue3);
		title.setText(this.getResources().getString(R.string.ID_DISTANCE_GOAL_TITLE));

		// The initial label uses the stored goal formatted by Constant.fnum; setDistance below
		// replaces it with text built from the picker values.
		unit = DBAdapter.selectDistanceUnit(getBaseContext(), user);
		float temp = DBAdapter.selectDistanceGoal(getBaseContext(), user);
		String s = Constant.fnum.format(temp);
		dialogValue.setText(s + ((1 == unit) ? " km" : " mi"));
		
		integerPicker = (NumberPicker) dialogDistance.findViewById(R.id.distanceInteger2);
		// The whole-number range has to match the stored unit before setDistance assigns
		// integerValue, because NumberPicker keeps its value within min and max.
		if(1 == unit){
			integerPicker.setMinValue(Constant.PICKER_DIS_KM_MIN);
			integerPicker.setMaxValue(Constant.PICKER_DIS_KM_MAX);
		}else{
			integerPicker.setMinValue(Constant.PICKER_DIS_MI_MIN);
			integerPicker.setMaxValue(Constant.PICKER_DIS_MI_MAX);
		}
		// Each wheel change rebuilds combineValue from both parts, so the done button saves what
		// the wheels show.
		integerPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				integerValue = newVal;
				combineValue = UnitChangeConverter.combineData(integerValue, decimalValue);
				showDistanceText();
			}
		});
		
		decimalPicker = (NumberPicker) dialogDistance.findViewById(R.id.distanceDecimal2);
		decimalPicker.setMinValue(Constant.PICKER_DATA_DECIMAL_MIN);
		decimalPicker.setMaxValue(Constant.PICKER_DATA_DECIMAL_MAX);
		decimalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				decimalValue = newVal;
				combineValue = UnitChangeConverter.combineData(integerValue, decimalValue);
				showDistanceText();
			}
		});
		
		unitPicker = (NumberPicker) dialogDistance.findViewById(R.id.distanceUnit2);
		unitPicker.setMinValue(0);
		unitPicker.setMaxValue(1);
		// Index 0 is miles and 1 is kilometres, the same coding as the stored unit.
		unitPicker.setDisplayedValues(new String[] { "mi", "km" });
		unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// On a real unit change, the goal is converted and the whole-number range swapped.
				// The converted value is then split and recombined, so combineValue equals what
				// the wheels will display. Picking the same unit skips conversion.
				if(unit != newVal){
					if(1==newVal){
						combineValue = UnitChangeConverter.mi2km(combineValue);
				        integerPicker.setMinValue(Constant.PICKER_DIS_KM_MIN);
						integerPicker.setMaxValue(Constant.PICKER_DIS_KM_MAX);
					}else{
						combineValue = UnitChangeConverter.km2mi(combineValue);
				        integerPicker.setMinValue(Constant.PICKER_DIS_MI_MIN);
						integerPicker.setMaxValue(Constant.PICKER_DIS_MI_MAX);
					}
				    integerValue = UnitChangeConverter.getInteger(combineValue);
				    decimalValue = UnitChangeConverter.getDecimal(combineValue);
				    combineValue = UnitChangeConverter.combineData(integerValue, decimalValue);
				}
				// setDistance then moves all three wheels to the new values and refreshes the
				// label.
				unit = newVal;
				setDistance();
				showDistanceText();
			}
		});
		// Stored values are loaded before being pushed into the pickers; in the reverse order the
		// wheels would show field values left over from an earlier dialog.
		getDistance();
		setDistance();

		// cancel button
		ImageButton btnCancel = (ImageButton) dialogDistance.findViewById(R.id.dialog_negativeButton2);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDistance.dismiss();
			}
		});

		// save button
		ImageButton btnDone = (ImageButton) dialogDistance.findViewById(R.id.dialog_positiveButton2);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the unit and the goal, then reloads the list strings so the distance row
				// shows the new value.
				saveDistance(combineValue);
				getGoals();
				adapter.notifyDataSetChanged();
				dialogDistance.dismiss();
			}
		});

		dialogDistance.show();
	}
	
	/**
	 * Reads the stored unit and goal and splits the goal into the two wheel values with
	 * UnitChangeConverter.
	 */
	private void getDistance() {
		unit = DBAdapter.selectDistanceUnit(getBaseContext(), user);
		combineValue = DBAdapter.selectDistanceGoal(getBaseContext(), user);
		integerValue = UnitChangeConverter.getInteger(combineValue);
        decimalValue = UnitChangeConverter.getDecimal(combineValue);
	}
	
	/**
	 * Pushes the working fields into the wheels; the pickers must already be bound by
	 * showDistanceDialog.
	 */
	private void setDistance() {
		integerPicker.setValue(integerValue);
		decimalPicker.setValue(decimalValue);
		unitPicker.setValue(unit);
		showDistanceText();
	}
	
	/**
	 * Builds the label from the two parts; for example, integerValue 5 and decimalValue 2 with
	 * unit 1 give "5.2 km".
	 */
	private void showDistanceText(){
		if (1 == unit)
			dialogValue.setText(integerValue + "." + decimalValue + " km");
		else
			dialogValue.setText(integerValue + "." + decimalValue + " mi");
	}
	
	/**
	 * Same pattern as the distance dialog but without a unit wheel; it rebinds the shared picker
	 * fields and dialogValue to its own views.
	 */
	private void showSleepDialog() {
		dialogSleep = new Dialog(this, R.style.no_title_dialog);
		dialogSleep.setContentView(R.layout.dialog_sleeppicker);
		TextView title = (TextView) dialogSleep.findViewById(R.id.DialogTitle2);
		dialogValue = (TextView) dialogSleep.findViewById(R.id.DialogValue2);
		title.setText(this.getResources().getString(R.string.ID_SLEEP_GOAL_TITLE));

		dialogValue.setText("" + DBAdapter.selectSleepGoal(getBaseContext(), user));
		
		integerPicker = (NumberPicker) dialogSleep.findViewById(R.id.sleepInteger2);
		integerPicker.setMinValue(Constant.PICKER_HOUR_MIN);
		integerPicker.setMaxValue(Constant.PICKER_HOUR_MAX);
		integerPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				integerValue = newVal;
				combineValue = UnitChangeConverter.combineData(integerValue, decimalValue);
				showSleepText();
			}
		});
		
		decimalPicker = (NumberPicker) dialogSleep.findViewById(R.id.sleepDecimal2);
		decimalPicker.setMinValue(Constant.PICKER_DATA_DECIMAL_MIN);
		decimalPicker.setMaxValue(Constant.PICKER_DATA_DECIMAL_MAX);
		
		// Shows each decimal wheel entry with a leading point, so value 5 appears as ".5".
		decimalPicker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int index){
				String tmpStr = Integer.toString(index+0);
			    
			    return "."+tmpStr;
			}
        });
		decimalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				decimalValue = newVal;
				combineValue = UnitChangeConverter.combineData(integerValue, decimalValue);
				showSleepText();
			}
		});
		
		// Loads the stored goal into the fields, then into the wheels, in that order for the same
		// reason as in the distance dialog.
		getSleep();
		setSleep();

		// cancel button
		ImageButton btnCancel = (ImageButton) dialogSleep.findViewById(R.id.dialog_negativeButton2);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogSleep.dismiss();
			}
		});

		// save button
		ImageButton btnDone = (ImageButton) dialogSleep.findViewById(R.id.dialog_positiveButton2);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSleep(combineValue);
				getGoals();
				adapter.notifyDataSetChanged();
				dialogSleep.dismiss();
			}
		});

		dialogSleep.show();
	}
	
	/**
	 * Splits the stored sleep goal, in hours, into whole and fractional wheel values.
	 */
	private void getSleep() {
		combineValue = DBAdapter.selectSleepGoal(getBaseContext(), user);
		integerValue = UnitChangeConverter.getInteger(combineValue);
        decimalValue = UnitChangeConverter.getDecimal(combineValue);
	}
	
	private void setSleep() {
		integerPicker.setValue(integerValue);
		decimalPicker.setValue(decimalValue);
		showSleepText();
	}
	
	/**
	 * For example, 7 and 5 give "7.5 hr".
	 */
	private void showSleepText(){
		dialogValue.setText(String.valueOf(integerValue) + "." + String.valueOf(decimalValue) + " hr");
	}
	
	/**
	 * Shared text-entry dialog for the step and calorie goals; style picks which goal is loaded
	 * and which is saved. The hint is filled with the goal title and a minimum of 1.
	 */
	private void showEditorDialog(int style) {
		dialog = new Dialog(this, R.style.no_title_dialog);
		dialog.setContentView(R.layout.dialog_edittext);
		dialogType = style;
		TextView title = (TextView) dialog.findViewById(R.id.DialogTitle);
		TextView words = (TextView) dialog.findViewById(R.id.DialogNote);
		dialogEditText = (EditText) dialog.findViewById(R.id.DialogValue);
		String hintFormat = getResources().getString(R.string.ID_MINGOALHINT);
		
		if (style == ID_STEP) {
			String stepGoal = getResources().getString(R.string.ID_STEPS_GOAL_TITLE);
			title.setText(stepGoal);
			words.setText(String.format(hintFormat, stepGoal, 1));
			dialogEditText.setText("" + DBAdapter.selectStepGoal(getBaseContext(), user));
		} else if (style == ID_CALORIE) {
			String calGoal = getResources().getString(R.string.ID_CALORIES_GOAL_TITLE);
			title.setText(calGoal);
			words.setText(String.format(hintFormat, calGoal, 1));
			dialogEditText.setText("" + DBAdapter.selectCaloriesGoal(getBaseContext(), user));
		}
		// Any touch empties the field so a new number can be typed; returning false lets the
		// EditText still handle the touch itself.
		dialogEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				dialogEditText.setText("");
				return false;
			}
		});
		dialogEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A lone 0 becomes 1, keeping the goal at least 1.
				if (s.length() == 1) {
					if (Integer.valueOf(s.toString()) == 0) {
						s.replace(0, 1, String.valueOf(1));
					}
				} else if (s.length() > 1) {
					if (dialogType == ID_STEP) {
						if (new BigInteger(s.toString()).compareTo(BigInteger.valueOf(Constant.MAX_STEPS_NUMBER)) > 0) {
							s.replace(0, s.length(), String.valueOf(Constant.MAX_STEPS_NUMBER));
						}
					} else {
						if (new BigInteger(s.toString()).compareTo(BigInteger.valueOf(Constant.MAX_CALORIES_NUMBER)) > 0) {
							s.replace(0, s.length(), String.valueOf(Constant.MAX_CALORIES_NUMBER));
						}
					}
				}
			}
		});

		// cancel button
		ImageButton btnCancel = (ImageButton) dialog.findViewById(R.id.dialog_negativeButton);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// save button
		ImageButton btnDone = (ImageButton) dialog.findViewById(R.id.dialog_positiveButton);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text saves nothing, but the list is still refreshed and the dialog closed.
				if (dialogType == ID_STEP) {
					if (!dialogEditText.getText().toString().equals("")) {
						saveStep(Integer.parseInt(dialogEditText.getText()
								.toString()));
					}
				} else if (ID_CALORIE == dialogType) {
					if (!dialogEditText.getText().toString().equals("")) {
						saveCalorie(Integer.parseInt(dialogEditText.getText()
								.toString()));
					}
				}
				getGoals();
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void saveStep(int value) {
		DBAdapter.updateStepGoal(getBaseContext(), user, value);
	}
	
	private void saveCalorie(int value) {
		DBAdapter.updateCaloriesGoal(getBaseContext(), user, value);
	}

	private void saveSleep(float goal) {
		DBAdapter.updateSleepGoal(getBaseContext(), user, goal);
	}
	
	/**
	 * The unit is stored together with the goal, so the number is read back in the unit it was
	 * entered in.
	 */
	private void saveDistance(float goal) {
		DBAdapter.updateDistanceUnit(getBaseContext(), user, unit);
		DBAdapter.updateDistanceGoal(getBaseContext(), user, goal);
	}
	
	/**
	 * Rebuilds every display string from the database; for example, a sleep goal of 8 becomes "8.0
	 * hr" through the ##0.0 pattern.
	 */
	private void getGoals() {
		values[ID_STEP] = "" + DBAdapter.selectStepGoal(getBaseContext(), user);
		// This local unit shadows the field, so refreshing the list leaves an open distance
		// dialog's unit untouched.
		int unit = DBAdapter.selectDistanceUnit(getBaseContext(), user);
		float temp = DBAdapter.selectDistanceGoal(getBaseContext(), user);
		String dis = Constant.fnum.format(temp);
		values[ID_DISTANCE] = dis + ((1 == unit) ? " km" : " mi");
		values[ID_CALORIE] = DBAdapter.selectCaloriesGoal(getBaseContext(), user) + " cal";
		DecimalFormat fnum = new DecimalFormat("##0.0");
		float steps = DBAdapter.selectSleepGoal(getBaseContext(), user);
		String s = fnum.format(steps);
		values[ID_SLEEP] = s + " hr";

	}

	/**
	 * Empty: each dialog saves its own goal when its done button is pressed.
	 */
	@Override
	public void doSave() {
	}

	@Override
	public void doNext() {
	}

	/**
	 * Installs a custom action bar with a menu button and a title, and creates the sliding menu.
	 * Picking the current menu item toggles the menu, and any other item finishes this activity.
	 */
	private void initActionBarAndSlidingMenu(){
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_menuitem);
	    actionBar.getCustomView().findViewById(R.id.menu_settings).setOnClickListener(this);
		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
		title.setText(getResources().getString(R.string.ID_DAILY_GOALS));
		mSlidingMenu = new MySlidingMenu(this, new SlidingMenuFragment.OnMenuItemClickListener() {
			@Override
			public void onClickMenuSameItem(int selectedIndex) {
				mSlidingMenu.toggle();
			}

			@Override
			public void onClickMenuNotSameItem(int selectedIndex) {
				SettingGoalsListViewActivity.this.finish();
			}
		});
	}
	
	/**
	 * Only the action bar's menu button is handled here; it opens the sliding menu.
	 */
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
