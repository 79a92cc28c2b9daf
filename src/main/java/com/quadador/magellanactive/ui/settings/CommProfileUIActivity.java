/*
 * Base activity for the profile and goal editors, building the action bar and an optional Next
 * button around a subclass's content. With bIsProfile set it runs in setup-wizard mode: a title
 * bar with an Up arrow, plus a Next button appended to the page that calls doNext and opens the
 * next screen; otherwise the bar carries a left button that goes back and a right button that
 * calls doSave. Subclasses must call setActionBarTitle and setIsProfile before super.onCreate, and
 * setLayoutId, setNextActivity, setNextButtonTitle or hideNextBtn before super.onStart. The static
 * user id is shared by every subclass's DBAdapter calls.
 */
package com.quadador.magellanactive.ui.settings;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.ui.CustomActivity;

import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public abstract class CommProfileUIActivity extends CustomActivity {

    @SuppressWarnings("unused")
    private static final String TAG = "CommProfileUIActivity";

	/**
	 * User id passed by all subclasses to DBAdapter; starts at 0.
	 */
	public static int user = 0;
	protected SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
    protected SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");

	private Button btnNext;

	private boolean bIsProfile = false;
	private boolean bHideNextBtn = false;

	private String title;
	private String nextBtnTitle;
	private int layoutId;
	private Intent nextIntent;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Runs before any subclass setContentView, which subclasses call only after super.onCreate
		// returns.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		ActionBar ab = getActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		View mActionBarView;
		// Read here, so subclasses must set the flag before calling super.onCreate.
		if (bIsProfile)
		{
			mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_setting_nobtn,null);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.MATCH_PARENT,
                            Gravity.CENTER);

			// Add Back button in ActionBar.
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_action_previous_item);

			TextView titleTV = (TextView) mActionBarView.findViewById(R.id.title);
			titleTV.setText(title);
			ab.setCustomView(mActionBarView, params);
			// Default label for the Next button; a subclass may replace it in onStart before
			// super.onStart, as the goal list does with Done.
			setNextButtonTitle(getBaseContext().getResources().getString(R.string.ID_NEXT_TITLE));
		}
		else
		{
			mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_setting,null);

			ab.setDisplayHomeAsUpEnabled(false);
			ab.setHomeButtonEnabled(false);

			TextView titleTV = (TextView) mActionBarView.findViewById(R.id.title);
			titleTV.setText(title);
			ab.setCustomView(mActionBarView);

			Button bItem1 = (Button)mActionBarView.findViewById(R.id.leftbtn);
			bItem1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Left bar button leaves without saving.
					onBackPressed();
				}
			});

			Button bItem2 = (Button)mActionBarView.findViewById(R.id.rightbtn);
			bItem2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Right bar button delegates saving and leaving to the subclass.
					doSave();
				}
			});
		}

		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		ab.show();
	}

	@Override
	protected void onStart() {
		// must be called first
		super.onStart();
		// The null check stops a second button being added when onStart runs again after returning
		// from the next screen.
		if (bIsProfile && !bHideNextBtn && btnNext == null)
		{
			// layoutId must name a ViewGroup in the current content view.
			ViewGroup linearLayout = (ViewGroup) findViewById(layoutId);

			btnNext = new Button(this);
			btnNext.setText(nextBtnTitle);

			RelativeLayout relative = new RelativeLayout(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// A bottom-aligned RelativeLayout wraps the button inside the subclass's layout.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relative.addView(btnNext,params);

			linearLayout.addView(relative, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			// set default style for this button
			btnNext.setTextColor(getResources().getColor(R.color.settings_font));
			btnNext.setBackgroundColor(getResources().getColor(R.color.settings_button));
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saves first, then marks the next screen as part of the profile flow so it
					// also shows a Next button; nextIntent must have been set by setNextActivity.
					doNext();
					nextIntent.putExtra("is_profile",true);
					CommProfileUIActivity.this.startActivity(nextIntent);
				} // end onClick
			});
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The Up arrow, enabled only in profile mode, goes back without saving.
                super.onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void setActionBarTitle(String t)
	{
		title = t;
	}

	public void setIsProfile(boolean is)
	{
		bIsProfile = is;
	}

    public void hideNextBtn(boolean hide)
    {
        bHideNextBtn = hide;
    }

	public void setLayoutId(int id)
	{
		layoutId = id;
	}

	public void setNextActivity(Intent intent)
	{
		nextIntent = intent;
	}

	public void setNextButtonTitle(String title)
	{
		nextBtnTitle = title;
	}

	/**
	 * Called from the right action-bar button outside profile mode.
	 */
	public abstract void doSave();
	/**
	 * Called from the Next button, before the next activity starts.
	 */
	public abstract void doNext();
}
