/*
 * Shows the recorded activities for one date as a numbered list. The date travels as epoch
 * milliseconds in the fragment arguments. onCreate rebuilds the date and creates the adapter, and
 * onCreateView binds the views and then calls updateView. updateView reloads the shared
 * mActiveList from DataLoadingManager and notifies the adapter, whose getCount and getView read
 * that same field. Tapping a row opens ActiveInfoActivity for the current date and that row's
 * position.
 */
package com.quadador.magellanactive.ui.bottompage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.Active;
import com.quadador.magellanactive.data.DataLoadingManager;
import com.quadador.magellanactive.ui.ActiveInfoActivity;
import com.quadador.magellanactive.utilities.DateFormatter;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActiveListFragment extends Fragment {
    private static final String TAG = "bottomPage_ActivityListFragment";
    /**
     * Argument key under which newInstance stores the date as milliseconds and onCreate reads it
     * back.
     */
    public static final String EXTRA_DATE = "com.quadador.magellanactive.ui.bottompage.ActivityListFragment.date";

    private Date mDate;
    private TextView mTitleLabel;
    private TextView mNoActiveLabel;
    private ListView mActiveListView;
    private ActiveAdapter mActiveAdapter;
    private List<Active> mActiveList;

    public static ActiveListFragment newInstance(Date date) {

        Log.d(TAG, "newInstance");
        Bundle bundle = new Bundle();
        // Only the millisecond value is stored, so a null date throws here.
        bundle.putLong(EXTRA_DATE, date.getTime());
        ActiveListFragment fragment = new ActiveListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // mDate is later replaced by each updateView call, so it holds the date last shown.
        mDate = new Date(getArguments().getLong(EXTRA_DATE));
        // The adapter is created once per fragment instance and keeps no items of its own; it
        // reads mActiveList whenever the list asks.
        mActiveAdapter = new ActiveAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_active_list, container, false);
        mTitleLabel         = (TextView) v.findViewById(R.id.bottomPageTitle);
        mActiveListView     = (ListView) v.findViewById(R.id.activeListView);
        mNoActiveLabel      = (TextView) v.findViewById(R.id.activeNonExistLabel);

        // Locale.US keeps the uppercasing independent of the device language.
        mTitleLabel.setText(getResources().getString(R.string.activity_recordings).toUpperCase(Locale.US));

        mActiveListView.setAdapter(mActiveAdapter);
        mActiveListView.setOnItemClickListener(mOnItemClickListener);

        // The first load waits until the views are bound, because updateView writes to
        // mNoActiveLabel.
        updateView(mDate);
        return v;
    }

    /**
     * Must run after onCreateView and while the fragment is attached, since it uses the bound
     * label and getActivity(). A null or empty result shows the "no activity" label, and getCount
     * turns null into zero rows.
     */
    public void updateView(Date date) {
        Log.d(TAG, "updateView " + date);

        mDate = date;

        mActiveList = DataLoadingManager.get(getActivity()).getActiveList(date);

        if(mActiveList != null && mActiveList.size() > 0) {
            // INVISIBLE rather than GONE keeps the label's layout space.
            mNoActiveLabel.setVisibility(View.INVISIBLE);
        } else {
            mNoActiveLabel.setVisibility(View.VISIBLE);
        }
        // Makes the ListView query getCount and getView again against the newly loaded
        // mActiveList.
        mActiveAdapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), ActiveInfoActivity.class);
            // The extras are the date as milliseconds and the 0-based row position as the id; for
            // example, the row labelled 1 sends id 0.
            intent.putExtra("com.quadador.magellanactive.ui.ActiveInfoActivity.date", mDate.getTime());
            intent.putExtra("com.quadador.magellanactive.ui.ActiveInfoActivity.id", position);
            startActivity(intent);
        }
    };

    private class ActiveAdapter extends ArrayAdapter<Active> {
        public ActiveAdapter() {
            // Resource id 0 and no backing array leave the ArrayAdapter's own storage empty, which
            // is why getCount and getView are overridden to work from mActiveList.
            super(getActivity(), 0);
        }

        @Override
        public int getCount() {
            // Check the list was not null
            return (mActiveList != null)? mActiveList.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // If we weren't given a view, inflate one
            if (convertView == null) {
                // Recycled rows are reused as they are; every text field is overwritten below, so
                // no stale values remain.
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.list_item_active, parent, false);
            }

            // Configure the view for this active
            Active active = mActiveList.get(position);

            TextView activeId = (TextView)convertView.findViewById(R.id.active_list_item_id);
            TextView activeStartTime = (TextView)convertView.findViewById(R.id.active_list_item_startTime);
            TextView activeRecordTime = (TextView)convertView.findViewById(R.id.active_list_item_recordedTime);

            String id = getResources().getString(R.string.ID_ACTIVITYLIST_ID);
            // The row label is built 1-based from the position (position 2 gives 3) and then
            // uppercased with Locale.US.
            activeId.setText(String.format(id, position + 1).toUpperCase(Locale.US));
            // The start time is formatted with the "hh:mma" pattern and lowercased with Locale.US.
            activeStartTime.setText(DateFormatter.dateToString(active.getStartTime(), "hh:mma").toLowerCase(Locale.US));
            // The recorded time is passed as seconds and rendered as hours, minutes and seconds.
            activeRecordTime.setText(DateFormatter.secondsToStringHHmmss(active.getRecordedTime()));
            return convertView;
        }
    }
}
