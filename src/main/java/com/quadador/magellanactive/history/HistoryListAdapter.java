package com.quadador.magellanactive.history;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.Goal;
import com.quadador.magellanactive.data.OneDayData;
import com.quadador.magellanactive.utilities.UnitChangeConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of a history tab. The two lists are parallel (DateCalculation.reArrangementList): a null day
 * is a week header showing the title at the same index, any other day is a row with the day's
 * date, its total for the tab and a star when the day's goal was reached.
 */
@SuppressLint("InflateParams")
public class HistoryListAdapter extends ArrayAdapter<String> {
	/**
	 * Tab ids, as HistoryActivity orders its tabs.
	 */
	private static final int TAB_STEPS = 0;
	private static final int TAB_CALORIES = 1;
	private static final int TAB_DISTANCE = 2;
	private static final int TAB_SLEEP = 3;

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;

	private final int layoutResourceId;
	private final int tabId;
	private List<OneDayData> dataList;
	private List<String> titleList;
	private final Context context;
	private LayoutInflater mInflater;

	public HistoryListAdapter(Context context, int resource, int tabId, List<OneDayData> dayDataList,
			List<String> titleList, Activity activity) {
		super(context, resource);
		this.context = context;
		this.layoutResourceId = resource;
		this.tabId = tabId;
		this.dataList = dayDataList;
		this.titleList = titleList;
		this.mInflater = activity.getLayoutInflater();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (dataList.get(position) == null) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		int rowType = getItemViewType(position);

		if (rowView == null) {
			switch (rowType) {
			case TYPE_ITEM:
				rowView = mInflater.inflate(layoutResourceId, parent, false);
				ViewHolder h = new ViewHolder();
				h.date = (TextView) rowView.findViewById(R.id.HistoryDate);
				h.number = (TextView) rowView.findViewById(R.id.HistoryNumber);
				h.category = (TextView) rowView.findViewById(R.id.HistoryCategory);
				h.star = rowView.findViewById(R.id.HistoryStar);
				rowView.setTag(h);
				break;
			case TYPE_SEPARATOR:
				rowView = mInflater.inflate(R.layout.snippet_history, null);
				ActivityListAdapter.HeaderHolder hh = new ActivityListAdapter.HeaderHolder();
				hh.textView = (TextView) rowView.findViewById(R.id.history_title);
				rowView.setTag(hh);
				break;
			}
		}

		switch (rowType) {
		case TYPE_ITEM:
			bindDay((ViewHolder) rowView.getTag(), dataList.get(position));
			break;
		case TYPE_SEPARATOR:
			ActivityListAdapter.HeaderHolder hh = (ActivityListAdapter.HeaderHolder) rowView.getTag();
			if (position < titleList.size())
				hh.textView.setText(titleList.get(position));
			break;
		}
		return rowView;
	}

	/**
	 * The goal was already scaled by OneDayData: sleep to minutes, distance to metres.
	 */
	private void bindDay(ViewHolder h, OneDayData data) {
		if (DateCalculation.isSameDay(data.getDate(), new Date())) {
			h.date.setText(context.getString(R.string.TODAY));
		} else {
			h.date.setText(new SimpleDateFormat("EEE, MMM dd", Locale.US).format(data.getDate()));
		}

		Goal goal = data.getGoal();
		float value;
		float goalValue;
		switch (tabId) {
		case TAB_CALORIES:
			value = data.getTotalCalories();
			goalValue = goal.getCaloriesGoal();
			h.number.setText(String.valueOf((int) value));
			h.category.setText(context.getString(R.string.CALORIE_UNIT));
			break;
		case TAB_DISTANCE: {
			value = data.getTotalDistance();
			goalValue = goal.getDistanceGoal();
			// "5.00 km" is split into the number and its unit
			String distance = UnitChangeConverter.formatDistanceFromMeters(context, value);
			int space = distance.indexOf(' ');
			h.number.setText(distance.substring(0, space));
			h.category.setText(distance.substring(space + 1));
			break;
		}
		case TAB_SLEEP: {
			value = data.getTotalSleepPeriod();
			goalValue = goal.getSleepGoal();
			int minutes = (int) value;
			h.number.setText(String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60));
			h.category.setText(context.getString(R.string.SLEEP_UNIT));
			break;
		}
		case TAB_STEPS:
		default:
			value = data.getTotalSteps();
			goalValue = goal.getStepGoal();
			h.number.setText(String.valueOf((int) value));
			h.category.setText(context.getString(R.string.STEP_UNIT));
			break;
		}
		h.star.setVisibility((goalValue > 0 && value >= goalValue) ? View.VISIBLE : View.INVISIBLE);
	}

	static class ViewHolder {
		TextView date;
		TextView number;
		TextView category;
		View star;
	}
}
