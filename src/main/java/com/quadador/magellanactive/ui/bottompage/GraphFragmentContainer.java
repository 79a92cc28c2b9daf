/*
 * Hosts the graph for one graph type and swaps its child graph fragment as the date interval
 * changes. newInstance packs the interval, date and type into the arguments, and onCreate reads
 * them back. onCreateView gives the layout's frame a container id unique to the type and adds a
 * day-sleep, day-passive or month graph fragment to it. updateDateInterval later either replaces
 * that child when the interval changes or asks the current child to redraw for the new date. The
 * listener given to setOnActiveClickListener is handed only to day passive graphs, at the moment
 * they are created.
 */
package com.quadador.magellanactive.ui.bottompage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quadador.magellanactive.R;

import java.util.Date;

public class GraphFragmentContainer extends Fragment {
    private static final String TAG = "bottomPage_GraphFragmentContainer";
    public static final String EXTRA_DATE_INTERVAL = "com.quadador.magellanactive.ui.bottompage.GraphFragmentContainer.date_interval";
    public static final String EXTRA_DATE = "com.quadador.magellanactive.ui.bottompage.GraphFragmentContainer.date";
    public static final String EXTRA_GRAPH_TYPE = "com.quadador.magellanactive.ui.bottompage.GraphFragmentContainer.graph_type";

    /**
     * The interval currently shown; updateDateInterval compares against it to decide between
     * replacing the child and refreshing it.
     */
    private int mDateInterval;
    private Date mDate;
    private int mGraphType;

    // Passed on to the day passive graph fragments
    private DayPassiveGraphFragment.OnActiveClickListener mOnActiveClickListener;


    public static GraphFragmentContainer newInstance(int dateInterval, Date date, int graphType) {
        Log.d(TAG, "new GraphFragmentContainer: DateInterval " + dateInterval + ", GraphType " + graphType + ", Date " + date);

        Bundle args = new Bundle();
        args.putInt(EXTRA_DATE_INTERVAL, dateInterval);
        // Stored as epoch milliseconds; onCreate rebuilds the Date from it.
        args.putLong(EXTRA_DATE, date.getTime());
        args.putInt(EXTRA_GRAPH_TYPE, graphType);

        GraphFragmentContainer fragment = new GraphFragmentContainer();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDateInterval = getArguments().getInt(EXTRA_DATE_INTERVAL);
        mDate = new Date(getArguments().getLong(EXTRA_DATE));
        mGraphType = getArguments().getInt(EXTRA_GRAPH_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_graph_container, container, false);

        // Give each graph type its own container id
        FrameLayout fragmentContainer = (FrameLayout) view.findViewById(R.id.fragmentGraphContainer0);
        int containerId = getFragmentContainerId(mGraphType);
        // The frame is found by its layout id first and then renamed. This lets all four graph
        // types share one layout while findFragmentById and add resolve to each type's own frame.
        fragmentContainer.setId(containerId);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment newFragment;
        // A fragment may already sit in this container from an earlier view of this page; it is
        // removed in the same transaction, so only the new one stays.
        Fragment oldFragment = fm.findFragmentById(containerId);
        if (oldFragment != null) {
            ft.remove(oldFragment);
        }

        // A day interval picks the sleep or the passive day graph by type; any other interval,
        // including DATE_INTERVAL_UNKNOWN, gets the month graph.
        if (mDateInterval == GraphData.DATE_INTERVAL_DAY) {
            if (mGraphType == GraphData.GRAPH_TYPE_SLEEP) {
                newFragment = DaySleepGraphFragment.newInstance(mDate);
            } else {
                newFragment = DayPassiveGraphFragment.newInstance(mDate, mGraphType);
                ((DayPassiveGraphFragment)newFragment).setOnActiveClickListener(mOnActiveClickListener);
            }
        } else {
            newFragment = MonthGraphFragment.newInstance(mDate, mGraphType);
        }

        ft.add(containerId, newFragment);
        // commit schedules the transaction rather than running it at once, so the child is
        // attached after this method returns.
        ft.commit();
        Log.d(TAG, "Add fragment: " + newFragment.getClass().getSimpleName() + ", GraphType " + mGraphType);
        return view;
    }

    // Switches the graph fragment when the interval changes, otherwise refreshes it
    public void updateDateInterval(int dateInterval,
                                   Date date) {
        // mDate is updated on both paths. mGraphType never changes, so the same container id is
        // used throughout.
        mDate = date;

        // Check if need to replace fragment
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        int containerId = getFragmentContainerId(mGraphType);

        // A changed interval needs a different fragment class, so the child is replaced. The new
        // fragment reads the date from its own arguments.
        if (mDateInterval != dateInterval) {
            mDateInterval = dateInterval;
            if (mDateInterval == GraphData.DATE_INTERVAL_DAY) {
                if (mGraphType == GraphData.GRAPH_TYPE_SLEEP) {
                    ft.replace(containerId, DaySleepGraphFragment.newInstance(date));
                } else {
                    DayPassiveGraphFragment newFragment = DayPassiveGraphFragment.newInstance(date, mGraphType);
                    newFragment.setOnActiveClickListener(mOnActiveClickListener);
                    ft.replace(containerId, newFragment);
                }
            } else {
                ft.replace(containerId, MonthGraphFragment.newInstance(date, mGraphType));
            }

            ft.commit();
        } else {
            // Only update current fragment
            Fragment oldFragment = fm.findFragmentById(containerId);
            // With an unchanged interval the existing child is refreshed in place. If no fragment
            // is found, or it is of some other class, nothing happens.
            if (oldFragment != null) {
                if (oldFragment instanceof DayPassiveGraphFragment) {
                    ((DayPassiveGraphFragment)oldFragment).updateView(date);
                } else if (oldFragment instanceof DaySleepGraphFragment) {
                    ((DaySleepGraphFragment)oldFragment).updateView(date);
                } else if (oldFragment instanceof MonthGraphFragment) {
                    ((MonthGraphFragment)oldFragment).updateView(date);
                }
            }

        }
    }

    /**
     * Steps, calories and distance get containers 0 to 2; every other type, sleep and unknown
     * included, gets container 3.
     */
    private int getFragmentContainerId(int graphType) {
        int id;
        if (graphType == GraphData.GRAPH_TYPE_STEPS) {
            id = R.id.fragmentGraphContainer0;
        } else if (graphType == GraphData.GRAPH_TYPE_CALORIES) {
            id = R.id.fragmentGraphContainer1;
        } else if (graphType == GraphData.GRAPH_TYPE_DISTANCE) {
            id = R.id.fragmentGraphContainer2;
        } else {
            id = R.id.fragmentGraphContainer3;
        }
        return id;
    }

    /**
     * Only affects day passive graphs created after this call; a passive graph already attached
     * keeps the listener it was given.
     */
    public void setOnActiveClickListener(DayPassiveGraphFragment.OnActiveClickListener listener) {
        mOnActiveClickListener = listener;
    }
}
