/*
 * Edits the daily step goal as typed text. onStart loads the stored goal into value and shows it
 * in the editor. Touching the editor clears it. A TextWatcher turns a lone "0" into "1" and clamps
 * longer entries to Constant.MAX_STEPS_NUMBER. saveStep parses the text back, falls back to
 * Goal.MIN_STEPS_GOAL when the field is empty, and writes the goal. doSave also raises the change
 * flags and returns, while doNext only saves.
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

public class StepEditActivity extends CommProfileUIActivity {

	private EditText editor;

	private int value;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setActionBarTitle(getString(R.string.ID_STEPS_GOAL_TITLE));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step);

        this.initViews();
        
        String hintFormat = this.getResources().getString(R.string.ID_MINGOALHINT);
        TextView hint = (TextView) this.findViewById(R.id.minValueHint);
        // Fills the format with the goal title and the number 1, which matches the smallest single
        // digit the watcher lets through.
        hint.setText(String.format(hintFormat, this.getResources().getString(R.string.ID_STEPS_GOAL_TITLE), Integer.valueOf(1)));

    }    
    
    @Override
	protected void onStart() {
		setLayoutId(R.id.step_layout);
    	this.getStep();
    	this.setStep();
		super.onStart();
		// Set after super.onStart, once the stored value is already in the editor.
		editor.setFocusable(true);		
	}
    
 // functions for interact with profile_table:
 	private void getStep() {
 		this.value = DBAdapter.selectStepGoal(getBaseContext(), this.user);
 	}
 	
 	private void setStep() {
 		// setText runs the TextWatcher, so a stored 0 is shown as "1".
 		this.editor.setText(""+this.value);
 	}
 	
    @SuppressLint("ClickableViewAccessibility")
	private void initViews() {
    	this.editor = (EditText) findViewById(R.id.stepNumber);
    	this.editor.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			// Clears the field on every touch event, not only on the first press. Returning
    			// false lets the EditText still handle the touch for the cursor and keyboard.
    			StepEditActivity.this.editor.setText("");
    			return false;
    		}
   
		});
    	
    	// restrict the value
    	this.editor.addTextChangedListener(new TextWatcher() {
    		@Override
    		public void afterTextChanged(Editable s) {
              if(s.length()==1){
    			// A single "0" is replaced by "1". The replacement fires the watcher again, and
    			// "1" passes unchanged, so this does not loop.
    			if(Integer.valueOf(s.toString())==0){
    				s.replace(0,1,String.valueOf(1));
               }
              }else if(s.length()>1){
                  // BigInteger compares digit strings of any length, including ones too long for
                  // an int, and clamps them. A string such as "05" is left as typed.
                  if (new BigInteger(s.toString()).compareTo(BigInteger.valueOf(Constant.MAX_STEPS_NUMBER)) > 0){
                      s.replace(0,s.length(),String.valueOf(Constant.MAX_STEPS_NUMBER));
                  }
               }
    		}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
    	});
		 
	}
    
    private void saveStep() {
    	String s = this.editor.getText().toString();
    	// An empty field, for example right after a touch cleared it, saves Goal.MIN_STEPS_GOAL
    	// instead of parsing.
    	if (s!=null && s.length()>0) {
    		this.value = Integer.parseInt(s);
    	} else {
    		this.value = Goal.MIN_STEPS_GOAL;
    	}
	    DBAdapter.updateStepGoal(getBaseContext(), this.user, this.value);
	}
    
    @Override
    public void doSave() {
    	this.saveStep();
    	// Only an explicit save raises these static flags before the screen closes.
    	GoalListViewActivity.gGoalChanged = true;
    	DashboardActivity.gNeedUploadUserProfile =true;
    	this.onBackPressed();
    }
    
    @Override
    public void doNext() {
    	// Persists the typed goal without the flags or leaving the screen.
    	this.saveStep();
    }
    

}
