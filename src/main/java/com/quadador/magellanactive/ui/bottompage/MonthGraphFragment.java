/*
 * Shows a 30-day bar graph for one graph type, with the best value and a row of date labels under
 * it. newInstance stores the type and date in the arguments, and onCreate restores them and reads
 * the graph width. onCreateView binds and styles the views before calling updateView. updateView
 * loads the month data on a new background thread and posts the result to the UI thread, where the
 * graph, section values, best-value label and axis labels are set. updateAxis asks
 * buildAxisLabelContent for the label text and places each label at the x position of its day.
 */
package com.quadador.magellanactive.ui.bottompage;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echo.holographlibrary.BarGraph;
import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.DataLoadingManager;
import com.quadador.magellanactive.utilities.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class displays the graph in bottom page (Month). It is created by GraphFragmentContainer.
 */
public class MonthGraphFragment extends GraphFragment {
    private static final String TAG = "bottomPage_MonthGraphFragment";

    /**
     * Seconds in a day, used to step dates back and forward by whole days.
     */
    private static final int SEC_IN_ONE_DAY = 60 * 60 * 24;
    /**
     * Number of days the axis is laid out over; both the label spacing and the x positions divide
     * by it.
     */
    private static final int MONTH_GRAPH_DAYS = 30; // assumption

    /**
     * Five labels split the span into four steps.
     */
    private static final int AXIS_LABEL_COUNT = 5;
    private static final int AXIS_LABEL_FONT = 12;
    /**
     * Two lines hold the day number and, when present, the month name under it.
     */
    private static final int AXIS_LABEL_LINES = 2;

    // Views
    private TextView mTitleLabel;
    private BarGraph mGraphView;
    private TextView mBestValueLabel;
    private FrameLayout mAxisLayout;

    /**
     * Graph width in pixels from a dimension resource, truncated to whole pixels; updateAxis
     * spaces the labels across it.
     */
    private float mGraphWidth;

    public static MonthGraphFragment newInstance(Date date, int graphType) {
        Log.d(TAG, "newInstance: GraphType " + graphType);

        Bundle args = new Bundle();
        args.putInt(GraphFragment.EXTRA_GRAPH_TYPE, graphType);
        args.putLong(GraphFragment.EXTRA_DATE, date.getTime());

        MonthGraphFragment fragment = new MonthGraphFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGraphType = getArguments().getInt(GraphFragment.EXTRA_GRAPH_TYPE);
        mDate = new Date(getArguments().getLong(GraphFragment.EXTRA_DATE));
        mGraphWidth = (int) getResources().getDimension(R.dimen.bottom_page_graph_width);
        Log.d(TAG, "onCreate: GraphType " + mGraphType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: GraphType " + mGraphType);
        View view = inflater.inflate(R.layout.fragment_month_graph, container, false);

        mTitleLabel = (TextView)view.findViewById(R.id.bottomPageTitle);
        mGraphView = (BarGraph) view.findViewById(R.id.monthGraph);
        mBestValueLabel = (TextView) view.findViewById(R.id.monthGraphBest);
        mAxisLayout = (FrameLayout) view.findViewById(R.id.monthAxisLayout);

        // Style
        mGraphView.setBarColor(getResources().getColor(R.color.graph_bar));
        mGraphView.setAutoBarPadding(true);
        mGraphView.setCorneredBar(true);
        mGraphView.setSectionColor(true, getResources().getColor(R.color.white_smoke), null);

        // Update common parts
        mTitleLabel.setText(getTitle());
        view.setBackgroundColor(getBackgroundColor());

        updateView(mDate);

        return view;
    }

    @Override
    public void updateView(final Date date) {
        // mDate is set at once, before the data arrives.
        super.updateView(date);

        // Load the data off the UI thread, then show it on the UI thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the background thread, so the load does not block the UI thread.
                final GraphData graphData = DataLoadingManager.get(getActivity()).getMonthGraphData(date, mGraphType);

                // The fragment may have been detached while loading. Without an activity there is
                // no UI thread to post to, so the result is dropped.
                if (getActivity() == null) {
                    Log.w(TAG, "new thread getActivity return null");
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Fragment's host activity has finished, can no longer do processing
                            if (getActivity() == null || getActivity().isFinishing()) {
                                Log.w(TAG, "MonthGraphFragment hosted activity has finished.");
                                return;
                            }
                            // Views are only touched here, on the UI thread, after the activity
                            // check above.
                            mGraphView.setGraphData(graphData.getData(), null);
                            mGraphView.setSectionValueList(graphData.getSectionData());
                            mBestValueLabel.setText(graphData.getBestValueWithUnit());

                            // The axis labels are rebuilt after the data, from the same date, so
                            // they match the period the graph was loaded for.
                            updateAxis(date);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    // Axis labels are laid out manually below the graph
    private void updateAxis(Date date) {
        // Remove all axis labels first
        mAxisLayout.removeAllViews();

        ArrayList<String> labelList = buildAxisLabelContent(date, AXIS_LABEL_COUNT, MONTH_GRAPH_DAYS);

        // Position labels along the x axis
        int stepCount = AXIS_LABEL_COUNT - 1;
        // Integer division: 30 / 4 = 7, so labels sit at days 0, 7, 14, 21 and 28, and the last
        // one lands at 28/30 of the width rather than at the edge.
        int labelInterval = MONTH_GRAPH_DAYS / stepCount;
        for (int i = 0; i < AXIS_LABEL_COUNT; ++i) {
            int dayIndex = labelInterval * i;

            // A new label view is made for each position on every refresh, which is why updateAxis
            // clears the layout first.
            TextView dayText = new TextView(getActivity());
            LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.gravity = Gravity.START;
            dayText.setText(labelList.get(i));
            dayText.setTextSize(AXIS_LABEL_FONT);
            dayText.setTextColor(getResources().getColor(R.color.graph_label));
            dayText.setLines(AXIS_LABEL_LINES);
            dayText.setLayoutParams(flp);
            // x is the label's left edge: width / 30 per day, times the label's day index.
            dayText.setX(mGraphWidth / MONTH_GRAPH_DAYS * dayIndex);

            mAxisLayout.addView(dayText);
        }
    }

    // Label format:
    // Each label shows the day of month; when the month differs from the previous
    // label, the short month name is added on a second line.
    private ArrayList<String> buildAxisLabelContent(Date finalDate, int labelCount, int totalDays) {
        ArrayList<String> content = new ArrayList<String>();

        // The span ends at finalDate and covers totalDays days, so it starts totalDays − 1 days
        // earlier: 29 days back for 30.
        Date firstDate = DateFormatter.dateByAddingInterval(finalDate, -(totalDays - 1) * SEC_IN_ONE_DAY);

        // Must match the spacing in updateAxis. With 30 days and 5 labels the step is 7 days, so
        // labels fall 0, 7, 14, 21 and 28 days after firstDate, the last one being a day before
        // finalDate.
        int labelInterval = totalDays / (labelCount - 1);
        Date date;
        Calendar calendar = Calendar.getInstance();
        // Short month names in English, whatever the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM", Locale.US);
        int dateOfMonth;
        int month;
        // Starts at -1, which no Calendar.MONTH value equals, so the first label always carries
        // the month name.
        int lastMonth = -1;
        for (int i = 0; i < labelCount; ++i) {
            date = DateFormatter.dateByAddingInterval(firstDate, SEC_IN_ONE_DAY * labelInterval * i);
            calendar.setTime(date);
            dateOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            month = calendar.get(Calendar.MONTH);
            String monthString = dateFormat.format(date);

            // Integrate date and month
            if (lastMonth != month) {
                // The day number, a line break, then the short month name, filling the two lines
                // set in updateAxis.
                content.add(String.format(Locale.US, "%d\n%s", dateOfMonth, monthString));
            } else {
                content.add(String.valueOf(dateOfMonth));
            }
            lastMonth = month;
        }

        return content;
    }
}
