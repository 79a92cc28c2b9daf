/*
 * Turns a list of SettingListItem objects into row views, either inflating the given row layout
 * into a new LinearLayout or reusing a recycled row. Each row's icon, title and detail come from
 * its item, and a zero resource id or a null detail blanks that view. The colorable and
 * right-arrow flags are read on each getView call and control alternating backgrounds and the
 * arrow.
 */
package com.quadador.magellanactive.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadador.magellanactive.R;

import java.util.List;

public class SettingListAdapter extends ArrayAdapter<SettingListItem> {
	private static final String TAG = "SettingListItemAdapter";
	
	private Context mContext;
	private int mItemLayoutResId;
	private boolean mColorable = false;
	private boolean mRightArrowVisible = false;
	
	/**
	 * Keeps the context and the row layout id; the layout is inflated once for each new row in
	 * getView.
	 */
	public SettingListAdapter(Context context, int resource, List<SettingListItem> objects) {
		super(context, resource, objects);
		mContext = context;
		mItemLayoutResId = resource;
	}
	
	public void setColorable(boolean colorable) {
		mColorable = colorable;
	}
	
	public void setRightArrowVisible(boolean visible) {
		mRightArrowVisible = visible;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout itemView;
		// A new row wraps the inflated layout in a LinearLayout (attachToRoot true), while a
		// recycled row is cast back to LinearLayout, so convertView must be a row this adapter
		// produced.
		if (convertView == null) {
			itemView = new LinearLayout(getContext());
			LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			li.inflate(mItemLayoutResId, itemView, true);  
		}
		else {
			itemView = (LinearLayout)convertView;
		}
		
		SettingListItem item = getItem(position);
		// A zero id or null detail clears that view, so a recycled row does not keep text or
		// icons from an earlier item.
		ImageView imgIcon = (ImageView)itemView.findViewById(R.id.imgIcon);
		if (item.mIconResId != 0) {
			imgIcon.setImageResource(item.mIconResId);
		} else if (imgIcon != null) {
			imgIcon.setImageDrawable(null);
		}
		
		TextView txtTitle = (TextView)itemView.findViewById(R.id.txtTitle);
		if (item.mTitleResId != 0) {
			txtTitle.setText(getContext().getResources().getString(item.mTitleResId));
		} else if (txtTitle != null) {
			txtTitle.setText("");
		}
		
		TextView txtDetail = (TextView)itemView.findViewById(R.id.txtDetail);
		if (item.mDetail != null) {
			txtDetail.setText(item.mDetail);
		} else if (txtDetail != null) {
			txtDetail.setText("");
		}
		
		// Odd positions get light gray and even positions white; for example, rows 0, 1 and 2 are
		// white, gray and white.
		if (mColorable) {
			if ( position % 2 == 1 ) {
				itemView.setBackgroundColor(mContext.getResources().getColor(R.color.lightgray));
			} else {
				itemView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			}
		}
		
		// Nothing here sets the arrow visible; it keeps the layout's visibility unless this flag
		// is off.
		if (!mRightArrowVisible) {
			ImageView imgNext = (ImageView)itemView.findViewById(R.id.imgNext);
			imgNext.setVisibility(View.GONE);
		}
		
		return itemView;
	}
	
}
