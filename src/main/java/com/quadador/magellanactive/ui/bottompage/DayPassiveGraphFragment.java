/*
 * Draws one day's steps, calories or distance as a bar graph, with activity markers and sunrise
 * and sunset icons placed horizontally by time of day. newInstance stores the date and graph type
 * in the arguments. onCreate reads them together with the graph width in pixels. onCreateView
 * binds and styles the views, then updateView fetches DayPassiveGraphData for the date and
 * refreshes the title, markers, bars, best value and sun icons. Clicking a marker reports its
 * index to the registered OnActiveClickListener and opens ActiveInfoActivity.
 */
package com.quadador.magellanactive.ui.bottompage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echo.holographlibrary.BarGraph;
import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.DataLoadingManager;
import com.quadador.magellanactive.ui.ActiveInfoActivity;
import com.quadador.magellanactive.utilities.DateFormatter;

import java.util.Date;
import java.util.List;

public class DayPassiveGraphFragment extends GraphFragment {
    private static final String TAG = "bottomPage_DayPassiveGraphFragment";
    /**
     * 24 × 60 minutes; times of day are scaled from this range onto the graph width.
     */
    private static final int MINUTES_IN_ONE_DAY = 1440;

    private TextView mTitleLabel;
    private BarGraph mGraphView;
    private TextView mBestValueLabel;
    private ImageView mSunriseView;
    private ImageView mSunsetView;
    private FrameLayout mActiveLayout;
    private TextView mNoActiveLabel;

    private OnActiveClickListener mOnActiveClickListener;

    private float mGraphWidth;

    public void setOnActiveClickListener(OnActiveClickListener listener) {
        mOnActiveClickListener = listener;
    }

    public static DayPassiveGraphFragment newInstance(Date date, int graphType) {

        Log.d(TAG, "newInstance: GraphType " + graphType + ", Date " + date);
        Bundle bundle = new Bundle();
        bundle.putLong("com.quadador.magellanactive.ui.bottompage.GraphFragment.date", date.getTime());
        bundle.putInt("com.quadador.magellanactive.ui.bottompage.GraphFragment.graph_type", graphType);
        DayPassiveGraphFragment fragment = new DayPassiveGraphFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDate       = new Date(getArguments().getLong("com.quadador.magellanactive.ui.bottompage.GraphFragment.date"));
        mGraphType  = getArguments().getInt("com.quadador.magellanactive.ui.bottompage.GraphFragment.graph_type");
        // getDimension returns pixels, and the cast drops the fraction, so 300.75 becomes 300.
        mGraphWidth = (int)getResources().getDimension(R.dimen.bottom_page_graph_width);

        Log.d(TAG, "onCreate: GraphType " + mGraphType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView: GraphType " + mGraphType);
        View v = inflater.inflate(R.layout.fragment_day_passive_graph, container, false);
        mTitleLabel         = (TextView) v.findViewById(R.id.bottomPageTitle);
        mGraphView          = (BarGraph) v.findViewById(R.id.dayPassiveGraph);
        mBestValueLabel     = (TextView) v.findViewById(R.id.dayPassiveGraphBest);
        mSunriseView        = (ImageView)v.findViewById(R.id.daySunrise);
        mSunsetView         = (ImageView)v.findViewById(R.id.daySunset);
        mActiveLayout       = (FrameLayout)v.findViewById(R.id.dayPassiveActiveLayout);
        mNoActiveLabel      = (TextView) v.findViewById(R.id.dayPassiveNoActive);

        BarGraph graph = mGraphView;
        graph.setBarColor(getResources().getColor(R.color.graph_bar));
        graph.setAutoBarPadding(true);
        graph.setCorneredBar(true);

        // The background is set before the first data load, which can only happen once all views
        // are bound.
        v.setBackgroundColor(getBackgroundColor());
        updateView(mDate);
        return v;
    }

    /**
     * Requires the views from onCreateView. The data is fetched again on every call, so the date
     * and mGraphType decide what is drawn, and the markers are rebuilt before the bars.
     */
    @Override
    public void updateView(Date date) {
        super.updateView(date);

        mTitleLabel.setText(getTitle());

        final DayPassiveGraphData dayPassiveGraphData = DataLoadingManager.get(getActivity()).getDayPassiveGraphData(date, mGraphType);
        updateActiveList(dayPassiveGraphData.getActiveStartTimeList(), dayPassiveGraphData.getActivePressedList());
        updateGraph(dayPassiveGraphData.getData());
        updateBest(dayPassiveGraphData.getBestValueWithUnit());
        updateSunrise(dayPassiveGraphData.getSunrise());
        updateSunset(dayPassiveGraphData.getSunset());

    }

    /*********************************************************************************************
     * Fill the contents of the view
     ********************************************************************************************/
    private void updateSunrise(Date sunrise) {
        // A null sunrise hides the icon with INVISIBLE and leaves its last x position.
        mSunriseView.setVisibility((sunrise != null)? View.VISIBLE : View.INVISIBLE);
        if(sunrise != null) {
            int totalMin = DateFormatter.totalMinutes(sunrise);
            // Example: with a graph 720 px wide and a sunrise at 360 minutes, the icon sits 360 ×
            // 0.5 = 180 px from the left edge.
            float scaledMin = totalMin * (mGraphWidth / MINUTES_IN_ONE_DAY);
            mSunriseView.setX(scaledMin);
        }
    }

    private void updateSunset(Date sunset) {

        mSunsetView.setVisibility((sunset != null)? View.VISIBLE : View.INVISIBLE);
        if(sunset != null) {
            int totalMin = DateFormatter.totalMinutes(sunset);
            // Same minute-to-pixel scaling as the sunrise icon.
            float scaledMin = totalMin * (mGraphWidth / MINUTES_IN_ONE_DAY);
            mSunsetView.setX(scaledMin);
        }
    }

    private void updateGraph(final List<Float> dataList) {
        mGraphView.setGraphData(dataList, null);
    }

    private void updateBest(String bestValueWithUnit) {
        mBestValueLabel.setText(bestValueWithUnit);
    }

    private void updateActiveList(final List<Date> activeList, final List<Boolean> activePressedList) {

        // Old markers are cleared first so that repeated updates do not stack icons.
        mActiveLayout.removeAllViews();

        if(activeList == null || activeList.size() <= 0) {
            mNoActiveLabel.setVisibility(View.VISIBLE);
        } else {
            for(int i = 0; i < activeList.size(); i++) {
                // activePressedList must have an entry at every index of activeList, because both
                // are read at the same i.
                mActiveLayout.addView(createActiveIcon(activeList.get(i), i, activePressedList.get(i).booleanValue()));
            }
            mNoActiveLabel.setVisibility(View.INVISIBLE);
        }
    }

    private ImageView createActiveIcon(Date activeStartTime, int id, boolean isPressed) {
        ImageView activeView = new ImageView(getActivity());

        int totalMin = DateFormatter.totalMinutes(activeStartTime);
        // Same minute-to-pixel scaling as the sun icons, so a marker lines up with the bar for its
        // start time.
        float scaledMin =   totalMin * (mGraphWidth / MINUTES_IN_ONE_DAY);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int resId;
        // Graph types: 0 steps, 2 distance, others red marker
        if(mGraphType == 0) {
            resId = (isPressed)? R.drawable.i_activitymarker_blue_pressed : R.drawable.i_activitymarker_blue;
        } else if(mGraphType == 2) {
            resId = (isPressed)? R.drawable.i_activitymarker_green_pressed : R.drawable.i_activitymarker_green;
        } else {
            resId = (isPressed)? R.drawable.i_activitymarker_red_pressed : R.drawable.i_activitymarker_red;
        }
        activeView.setImageResource(resId);
        activeView.setX(scaledMin);
        // The tag carries the marker's index in the activity list; onClick reads it back as the
        // activity id.
        activeView.setTag(id);
        activeView.setLayoutParams(params);
        activeView.setClickable(true);
        activeView.setOnClickListener(mOnClickListener);

        return activeView;
    }

    /*********************************************************************************************
     * Listener for Active View which loads new activity info activity
     ********************************************************************************************/
    public interface OnActiveClickListener {
        /**
         * Receives the marker's index in the day's activity list, called just before
         * ActiveInfoActivity is started.
         */
        void onActiveClick(int id);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v instanceof  ImageView) {
                // The tag is the Integer autoboxed from setTag(id) in createActiveIcon.
                int activeId = ((Integer)v.getTag()).intValue();
                // The listener is optional; without one, only the activity is started.
                if(mOnActiveClickListener != null) {
                    mOnActiveClickListener.onActiveClick(activeId);
                }
                Intent intent = new Intent(getActivity(), ActiveInfoActivity.class);
                // These are the same extra keys ActiveListFragment uses: the date as milliseconds
                // plus the activity index.
                intent.putExtra("com.quadador.magellanactive.ui.ActiveInfoActivity.date", mDate.getTime());
                intent.putExtra("com.quadador.magellanactive.ui.ActiveInfoActivity.id", activeId);
                startActivity(intent);
            }
        }
    };
}
