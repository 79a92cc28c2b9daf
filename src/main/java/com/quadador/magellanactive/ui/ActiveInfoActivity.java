/*
 * Shows the details of one recorded activity session and its laps. onCreate inflates the layout,
 * binds the views through initView, then reads a date (as milliseconds) and an index from the
 * launching intent's extras. It asks the DataLoadingManager singleton for the matching Active and
 * fills the labels through updateView only if one comes back. The lap list is driven by an inner
 * ArrayAdapter that formats each Lap into a reused row view. If the extras are absent or no record
 * matches, the labels and the title are never written.
 */
package com.quadador.magellanactive.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.Active;
import com.quadador.magellanactive.data.DataLoadingManager;
import com.quadador.magellanactive.data.Lap;
import com.quadador.magellanactive.utilities.DateFormatter;
import com.quadador.magellanactive.utilities.UnitChangeConverter;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActiveInfoActivity extends FragmentActivity {
    private static final String TAG = "weiyi_ActiveInfoActivity";

    /**
     * The launcher must put the date as a long of milliseconds, read with getLong, and the id as
     * an int; a missing key reads back as 0.
     */
    public final static String EXTRA_ACTIVE_DATE = "com.quadador.magellanactive.ui.ActiveInfoActivity.date";
    public final static String EXTRA_ACTIVE_ID = "com.quadador.magellanactive.ui.ActiveInfoActivity.id";

    private TextView mActiveRecordedTimeLabel;
    private TextView mActiveStartTimeLabel;
    private TextView mActiveEndTimeLabel;
    private TextView mActiveStepsLabel;
    private TextView mActiveDistanceLabel;
    private TextView mActiveCaloriesLabel;
    private ListView mLapListView;
    private TextView mTitleView;

    /**
     * mDate and mId hold the requested record's key; updateView reuses them for the title instead
     * of reading them from the Active.
     */
    private Date mDate;
    private int mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activeinfo);

        // initView must run after setContentView so findViewById can see the labels, and before
        // updateView, which writes to them.
        initView();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            mDate = new Date(bundle.getLong(EXTRA_ACTIVE_DATE));
            mId = bundle.getInt(EXTRA_ACTIVE_ID);

            DataLoadingManager manager = DataLoadingManager.get(this);
            // A null result leaves every label as the layout set it.
            Active active = manager.getActive(mDate, mId);
            if(active != null)
            {
                updateView(active);
            }
        }
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return super.onNavigateUp();
    }

    private void initView()
    {
        // The result is used without a null check, so the activity's theme must supply an action
        // bar.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_previous_item);
        actionBar.setCustomView(R.layout.actionbar_activeinfo);
        // The title lives in the custom action-bar layout, so it is looked up through the custom
        // view rather than the activity's content.
        mTitleView = (TextView)actionBar.getCustomView().findViewById(R.id.title);

        mActiveRecordedTimeLabel = (TextView)findViewById(R.id.recordedTime);
        mActiveStartTimeLabel = (TextView)findViewById(R.id.startTime);
        mActiveEndTimeLabel = (TextView)findViewById(R.id.endTime);
        mActiveStepsLabel = (TextView)findViewById(R.id.totalSteps);
        mActiveDistanceLabel = (TextView)findViewById(R.id.totalDistance);
        mActiveCaloriesLabel = (TextView)findViewById(R.id.totalCalories);

        mLapListView = (ListView)findViewById(R.id.lapList);
    }

    private void updateView(Active active)
    {
        String recordedtimeStr = DateFormatter.secondsToStringHHmmss(active.getRecordedTime());
        String starttimeStr = DateFormatter.dateToString(active.getStartTime(), "hh:mma").toLowerCase(Locale.US);
        // The end time is not stored; it is the start time moved forward by the elapsed time (not
        // the recorded time), then shown in the same 12-hour "hh:mma" form as the start,
        // lowercased.
        String endtimeStr = DateFormatter.dateToString(DateFormatter.dateByAddingInterval(active.getStartTime(),active.getElapsedTime()), "hh:mma").toLowerCase(Locale.getDefault());
        String stepsStr = String.format(Locale.getDefault(),"%d", active.getTotalSteps());

        // distance only counts when steps were recorded
        String distanceStr = UnitChangeConverter.formatDistanceFromMeters(this,
                active.getTotalSteps() > 0 ? active.getTotalDistance() : 0.0F);
        String caloriesStr = String.format(Locale.getDefault(), "%d", active.getTotalCalories());
        // The id is shown one-based, so an mId of 2 appears as 3 after the date and the caption.
        String title = String.format(Locale.US, "%s %s %d",DateFormatter.dateToString(mDate, "yyyy-MM-dd"), this.getResources().getString(R.string.ID_CAPTION_ACTIVITYINFO), mId+1);

        mTitleView.setText(title);
        mActiveRecordedTimeLabel.setText(recordedtimeStr);
        mActiveStartTimeLabel.setText(starttimeStr);
        mActiveEndTimeLabel.setText(endtimeStr);
        mActiveStepsLabel.setText(stepsStr);
        mActiveDistanceLabel.setText(distanceStr);
        mActiveCaloriesLabel.setText(caloriesStr);

        // A new adapter is built on every call, over the Active's own lap list.
        mLapListView.setAdapter(new LapAdapter(active.getLap()));
    }

    /**
     * Passes 0 as the row resource because getView inflates its own row layout and never falls
     * back to ArrayAdapter's default view creation.
     */
    private class LapAdapter extends ArrayAdapter<Lap> {

        public LapAdapter(List<Lap> lapList) {
            super(getBaseContext(), 0, lapList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only a fresh row is inflated, attached to no parent
            // because the ListView adds it itself.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_lap, parent, false);
            }

            Lap lapinfo = getItem(position);

            String lapIdFormat = ActiveInfoActivity.this.getResources().getString(R.string.ID_ACTIVEINFO_LAP_ID);
            // Laps are numbered from their position plus one, so the first row reads 1; the string
            // resource must take one integer argument.
            String lapIdStr = String.format(lapIdFormat, (position + 1));
            String lapElapsedTimeStr = DateFormatter.secondsToStringHHmmss(lapinfo.getElapsedTime());
            String lapStepsStr = String.format(Locale.US,"%d", lapinfo.getSteps());

            // As for the totals, a lap with zero steps shows zero distance whatever distance it
            // holds.
            float lapDistance = lapinfo.getSteps() > 0 ? lapinfo.getDistance() : 0;
            String lapDistanceStr = UnitChangeConverter.formatDistanceFromMeters(getBaseContext(), lapDistance);

            String lapCaloriesStr = String.format(Locale.US,"%d", lapinfo.getCalories());

            // The labels are looked up again on every bind, since no holder is kept on the row.
            TextView lapIdLabel = (TextView)convertView.findViewById(R.id.lap_list_item_id);
            TextView lapElapsedTimeLabel = (TextView)convertView.findViewById(R.id.lap_list_item_elapsedTime);
            TextView lapStepsLabel = (TextView)convertView.findViewById(R.id.lap_list_item_steps);
            TextView lapDistanceLabel = (TextView)convertView.findViewById(R.id.lap_list_item_distance);
            TextView lapCaloriesLabel = (TextView)convertView.findViewById(R.id.lap_list_item_calories);

            lapIdLabel.setText(lapIdStr);
            lapElapsedTimeLabel.setText(lapElapsedTimeStr);
            lapStepsLabel.setText(lapStepsStr);
            lapDistanceLabel.setText(lapDistanceStr);
            lapCaloriesLabel.setText(lapCaloriesStr);

            return convertView;
        }
    }
}
