/*
 * Shows one day's sleep summary. newInstance stores the date in the arguments, onCreate restores
 * it and fixes the graph type to sleep, and onCreateView binds the views, styles the bar graph and
 * calls updateView for that date. updateView asks DataLoadingManager for the day's sleep graph
 * data, fills the text labels and progress bar from the Sleep record and hands the bar values to
 * the graph. updateSunrise then places a sunrise marker across the graph width, which onCreate
 * reads from a dimension resource. When the day has no sleep record, the sleep layout is hidden
 * instead.
 */
package com.quadador.magellanactive.ui.bottompage;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.echo.holographlibrary.BarGraph;
import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.DataLoadingManager;
import com.quadador.magellanactive.data.Sleep;
import com.quadador.magellanactive.utilities.DateFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Display sleep graph of a day in bottom page.
 */

public class DaySleepGraphFragment extends GraphFragment {
    private static final String TAG = "bottomPage_DaySleepGraphFragment";
    /**
     * Number of colour grades handed to the bar graph's graded colouring in onCreateView.
     */
    private static final int COLOR_GRADED_LEVEL = 4;

    // Views
    private TextView mTitleLabel;
    private LinearLayout mSleepLayout;
    private TextView mActualTimeLabel;
    private TextView mRestlessTimeLabel;
    private TextView mFellAsleepTimeLabel;
    private TextView mEndTimeLabel;
    private ProgressBar mActualProgressBar;
    private BarGraph mGraphView;
    private ImageView mSunriseView;

    /**
     * Graph width in pixels, used by updateSunrise to turn a fraction of the sleep span into an x
     * offset; it is set in onCreate, before any view exists.
     */
    private float mGraphWidth;

    public static DaySleepGraphFragment newInstance(Date date) {
        Log.d(TAG, "newInstance: Date" + date);

        Bundle args = new Bundle();
        // The date travels as epoch milliseconds so the fragment can be rebuilt from its
        // arguments; onCreate turns it back into a Date.
        args.putLong(GraphFragment.EXTRA_DATE, date.getTime());

        DaySleepGraphFragment fragment = new DaySleepGraphFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDate = new Date(getArguments().getLong(GraphFragment.EXTRA_DATE));
        // The graph type is fixed here rather than read from the arguments, so getTitle and
        // getBackgroundColor always pick the sleep caption and colour.
        mGraphType = GraphData.GRAPH_TYPE_SLEEP;
        // getDimension returns pixels; the int cast drops any fraction before the value is stored
        // as a float.
        mGraphWidth = (int) getResources().getDimension(R.dimen.bottom_page_daySleepGraph_width);
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "OnCreateView");
        View view = inflater.inflate(R.layout.fragment_day_sleep_graph, container, false);
        mTitleLabel = (TextView) view.findViewById(R.id.bottomPageTitle);
        mSleepLayout = (LinearLayout) view.findViewById(R.id.daySleepLayout);
        mActualTimeLabel = (TextView) view.findViewById(R.id.daySleepActualTime);
        mRestlessTimeLabel = (TextView) view.findViewById(R.id.daySleepRestlessTime);
        mFellAsleepTimeLabel = (TextView) view.findViewById(R.id.daySleepFellAsleepTime);
        mEndTimeLabel = (TextView) view.findViewById(R.id.daySleepEndTime);
        mActualProgressBar = (ProgressBar) view.findViewById(R.id.daySleepActualProgress);
        mGraphView = (BarGraph) view.findViewById(R.id.daySleepGraph);
        mSunriseView = (ImageView) view.findViewById(R.id.daySunrise);

        // Style
        mGraphView.setBarColor(getResources().getColor(R.color.graph_bar));
        mGraphView.setBarPadding(0);
        mGraphView.setGradedColor(true, COLOR_GRADED_LEVEL);

        // Update common parts
        mTitleLabel.setText(getTitle());
        view.setBackgroundColor(getBackgroundColor());

        // Fills the views right after they are bound, because updateView writes to the view fields
        // directly and they are only set at this point.
        updateView(mDate);

        return view;
    }

    @Override
    public void updateView(Date date) {
        super.updateView(date);

        // The data is loaded on the calling thread here, unlike the month graph, which loads on a
        // background thread.
        DaySleepGraphData graphData = DataLoadingManager.get(getActivity()).getDaySleepGraphData(date);
        Sleep sleep = graphData.getSleep();
        // A null Sleep means the day has no record. Otherwise the periods are in minutes and are
        // split with / 60 and % 60, so a sleep period of 425 prints as "7h 5m".
        if (sleep != null) {
            // Actual sleep time
            String actualTime = String.format(Locale.US, "%dh %dm", sleep.getSleepPeriod() / 60,
                    sleep.getSleepPeriod() % 60);

            // Restless time (AWAKE_PERIOD + SLEEP_LATENCY)
            int restlessMin = sleep.getSleepLatency() + sleep.getAwakePeriod();
            // With a latency of 15 and an awake period of 40, restlessMin is 55, shown as "0h
            // 55m".
            String restlessTime = String.format(Locale.US, "%dh %dm", restlessMin / 60,
                    restlessMin % 60);

            // Fell asleep time
            Date fellAsleepDate = DateFormatter.dateByAddingInterval(sleep.getStartTime(),
                    sleep.getSleepLatency() * 60);
            // The fell-asleep time is the start time plus the latency, passed in seconds (minutes
            // × 60), and is printed in 12-hour form with an AM/PM marker.
            String fellAsleepTime = DateFormatter.dateToString(fellAsleepDate, "hh:mma");

            // Ended sleep time
            String endSleepTime = DateFormatter.dateToString(sleep.getEndTime(), "hh:mma");

            // Sleep progress = SLEEP_PERIOD / (SLEEP_PERIOD + AWAKE_PERIOD)
            int percent = 0;
            // The guard avoids dividing by zero when both periods are 0, which leaves the bar at
            // 0%. Integer division truncates: 425 asleep and 40 awake give 42500 / 465 = 91.
            if (sleep.getSleepPeriod() + sleep.getAwakePeriod() > 0) {
                percent = sleep.getSleepPeriod() * 100 / (sleep.getSleepPeriod() + sleep.getAwakePeriod());
            }

            // Update views
            mSleepLayout.setVisibility(View.VISIBLE);
            mActualTimeLabel.setText(actualTime);
            mRestlessTimeLabel.setText(restlessTime);
            mFellAsleepTimeLabel.setText(fellAsleepTime);
            mEndTimeLabel.setText(endSleepTime);
            mActualProgressBar.setProgress(percent);

            // Graph
            mGraphView.setGraphData(graphData.getData(), null);

            // Vertical line for sunrise
            int totalGraphMinutes = sleep.getAwakePeriod() + sleep.getSleepPeriod();
            // The marker's scale is awake plus sleep minutes, the same sum used as the denominator
            // of the percentage above.
            updateSunrise(graphData.getSunrise(), sleep.getEndTime(), totalGraphMinutes);
        } else {
            mSleepLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Positions the sunrise marker by treating the graph width as totalGraphMinutes that end at
     * sleepEndTime. The marker is hidden when either time is missing or the span is not positive,
     * which also keeps the division below away from zero.
     */
    private void updateSunrise(Date sunrise, Date sleepEndTime, int totalGraphMinutes) {
        if (sunrise == null ||
                sleepEndTime == null ||
                totalGraphMinutes <= 0) {
            mSunriseView.setVisibility(View.INVISIBLE);
            return;
        }

        mSunriseView.setVisibility(View.VISIBLE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(sleepEndTime);
        // Only the hour and minute of each time are compared; the calendar day of each time is not
        // used.
        int endMin = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        calendar.setTime(sunrise);
        int sunriseMin = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

        // progress is 1 minus the minutes from sunrise to sleep end, divided by the span. An end
        // at 07:00 (420), a sunrise at 06:30 (390) and a span of 465 give (465 − 30) / 465 ≈
        // 0.935, so the marker sits 30 minutes' worth left of the right edge.
        float progress = (totalGraphMinutes * 1.0f - (endMin - sunriseMin)) / totalGraphMinutes;
        float offset = mGraphWidth * progress;
        mSunriseView.setX(offset);
    }
}
