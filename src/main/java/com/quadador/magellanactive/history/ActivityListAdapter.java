/*
 * Maps the fragment's index-aligned lists of Active records and title strings to ListView rows: a
 * null record becomes a day header showing the title at that index, and any other record becomes
 * an activity row. No list is given to the superclass, so getCount, getItemViewType and getView
 * all read dataList directly.
 */
package com.quadador.magellanactive.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.Active;
import com.quadador.magellanactive.utilities.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

@SuppressLint("InflateParams")
public class ActivityListAdapter extends ArrayAdapter<String> {
	private static final String TAG = "ActivityListAdapter";
	private final int layoutResourceId;
    private List<Active> dataList;
    private List<String> titleList;
    private final Context context;
    private LayoutInflater mInflater;
    
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private int activeIndex = 0;
    
	public ActivityListAdapter(Context context, int resource, List<Active> dayDataList, List<String> titleList) {
		super(context, resource);
        this.context = context;
        this.dataList = dayDataList;
        this.titleList = titleList;
        this.layoutResourceId = resource;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	* 更新数据列表和标题列表
	**/
	private void updateDateList(List<Active> dateList, List<String> titleList){
		this.dataList = dateList;
		this.titleList = titleList;
		this.notifyDataSetChanged();
	}
	
	/*
	 * 得到不同的view类型的数量
	 */
	@Override
	public int getViewTypeCount() {
	    // With two types, ListView recycles a row only into a position of the same type, so the
	    // tag casts below get the holder class they expect.
	    return 2;
	}
	
	/*
	 * 根据内容是否是日期type返回item的类型
	 */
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
		if(dataList == null)
			return null;
	    View rowView = convertView;
	    ViewHolder h = null;
	    int rowType = getItemViewType(position);

        // Views are inflated only when nothing is recycled; a recycled row keeps the holder and
        // the position tag it was given when first built.
        if (convertView == null) {
        	switch (rowType) {
            case TYPE_ITEM:
            	h = new ViewHolder();
            	LayoutInflater inflater = LayoutInflater.from(context);
    	        rowView = inflater.inflate(layoutResourceId, parent, false);
    	        
    	        h.title =  (TextView) rowView.findViewById(R.id.ActivityId);
    	        h.time = (TextView) rowView.findViewById(R.id.ActivityStartTime);
    	        h.duration = (TextView) rowView.findViewById(R.id.ActivityDuration);
            	
    	        rowView.setTag(h);
                rowView.setTag(R.id.ab__id_adapter_item_position, position);
                break;
            case TYPE_SEPARATOR:
            	rowView = mInflater.inflate(R.layout.snippet_history, null);
                HeaderHolder hh = new HeaderHolder();
                hh.textView = (TextView) rowView.findViewById(R.id.history_title);
                rowView.setTag(hh);
            	break;
            }
        }

        switch (rowType) {
        case TYPE_ITEM:
        	h = (ViewHolder) rowView.getTag();
        	Active data = dataList.get(position);
        	// count the activities of this day up to this row, back to the day header
        	activeIndex = 0;
        	for(int i = position; i >= 0 && dataList.get(i) != null; i--)
        		activeIndex++;
        	h.title.setText(getContext().getString(R.string.ACTIVITY) + " " + activeIndex);
        	// Start times use a 12-hour clock with AM/PM in the US locale whatever the device
        	// locale is; the duration comes from getRecordedTime.
        	SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a", Locale.US);
        	h.time.setText(sdf2.format(data.getStartTime()));
			h.duration.setText(DateFormatter.secondsToStringHHmmss(data.getRecordedTime()));
			break;
        case TYPE_SEPARATOR:
        	HeaderHolder hh = (HeaderHolder) rowView.getTag();
        	// A header with no matching title keeps its current text, which for a recycled view is
        	// an earlier day's title.
        	if(position < titleList.size())
        		hh.textView.setText(titleList.get(position));
        	activeIndex = 0; // new day update activity index to 0
        	break;
        }

	    return rowView;
	}

	/**
	* ActivityListAdapter 里用到，单个格子对象, 复用布局
	**/
	static class ViewHolder {
	    TextView title;
	    TextView time;
	    TextView duration;
	}
	
	public static class HeaderHolder {
        public TextView textView;
    }

	
}
