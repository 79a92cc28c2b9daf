/*
 * Edits the daily calorie goal as a number in a text field, loaded from DBAdapter on each start
 * and saved on Save or Next. A text watcher clamps input between 1 and
 * Constant.MAX_CALORIES_NUMBER while the user types, and touching the field clears it. The profile
 * flag is never set here, so the base class shows the action bar whose buttons go back or call
 * doSave.
 */
package com.quadador.magellanactive.ui.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Goal;
import com.quadador.magellanactive.ui.DashboardActivity;
import com.quadador.magellanactive.utilities.Constant;

import java.math.BigInteger;

@SuppressLint("ClickableViewAccessibility")
public class CalorieEditActivity extends CommProfileUIActivity {

	private EditText editor;
	private int value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	setActionBarTitle(getBaseContext().getResources().getString(R.string.ID_CALORIES_GOAL_TITLE));
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calorie);

		// Views must exist before onStart fills the editor with the stored value.
		initViews();

		String hintFormat = getResources().getString(R.string.ID_MINGOALHINT);
		TextView hint = (TextView) findViewById(R.id.minValueHint);
		// Formats the minimum-value hint with the goal title and a minimum of 1.
		hint.setText(String.format(hintFormat, getResources().getString(R.string.ID_CALORIES_GOAL_TITLE), 1));
	}

    @Override
    protected void onStart() {
    	setLayoutId(R.id.calorie_layout);
    	// Reloads from the database on every start, replacing any unsaved text.
    	getCalorie();
	    setCalorie();
    	super.onStart();
    }

	private void getCalorie()
	{
		value = DBAdapter.selectCaloriesGoal(getBaseContext(), user);
	}

    private void setCalorie()
    {
	    editor.setText(""+value);
	}

    private void initViews()
    {
	    editor = (EditText)findViewById(R.id.calorieNumber);
	    // Any touch wipes the field so the user types a fresh number.
	    editor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editor.setText("");
                // Returning false lets the EditText still handle the touch for focus and cursor.
                return false;
            }
        });
        editor.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "0" becomes "1", so the goal cannot start at zero.
                if (s.length() == 1) {
                    if ((Integer.valueOf(s.toString())) == 0) {
                        s.replace(0, 1, String.valueOf(1));
                    }
                } else if (s.length() > 1) {
                    // BigInteger compares inputs too long for an int, e.g. "99999999999" exceeds
                    // the maximum and is replaced by it; the replace fires this watcher again, but
                    // the text then equals the maximum and stays.
                    if (new BigInteger(s.toString()).compareTo(BigInteger.valueOf(Constant.MAX_CALORIES_NUMBER)) > 0 ){
                        s.replace(0, s.length(), String.valueOf(Constant.MAX_CALORIES_NUMBER));
                    }
                }
            }
        });
    }

    private void saveCalorie()
    {
		String s = editor.getText().toString();
		// An empty field saves Goal.MIN_CALORIES_GOAL instead of failing to parse.
		if (s != null && s.length() > 0) {
			value = Integer.parseInt(s);
		} else {
			value = Goal.MIN_CALORIES_GOAL;
		}
	    DBAdapter.updateCaloriesGoal(getBaseContext(), user, value);
    }

	@Override
	public void doSave()
	{
		saveCalorie();
		// Only Save raises these shared static flags; doNext stores the value without them.
		GoalListViewActivity.gGoalChanged = true;
		DashboardActivity.gNeedUploadUserProfile = true;
		onBackPressed();
	}

	@Override
	public void doNext()
	{
		saveCalorie();
	}
}
