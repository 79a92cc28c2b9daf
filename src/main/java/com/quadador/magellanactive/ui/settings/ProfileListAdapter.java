/*
 * Binds profile rows by position, putting the entry from titles into ItemTitle, the entry from
 * data into ItemValue, and the entry from colors onto the title text. Inflated rows cache their
 * two TextViews in a ViewHolder tag, so recycled rows skip the lookups.
 */
package com.quadador.magellanactive.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadador.magellanactive.R;

// this class only used for the profile edit page. 
public class ProfileListAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] titles;
    private final String[] data; // the values shown for each item, by position.
    private final int[] colors;// save the color for the item.
    private final int layoutResourceId;

    public ProfileListAdapter(Context context, int layoutResourceId, String[] titles, String[] data, int[] colors) {
        // The row count comes from data, so titles and colors must be at least as long as data or
        // getView will index past them.
        super(context, layoutResourceId, data);
        this.context = context;
        this.titles = titles;
        this.data = data;
        this.colors = colors;
        this.layoutResourceId = layoutResourceId;
    }

    static class ViewHolder {
        TextView title;
        TextView value;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Only new rows are inflated and tagged. A recycled convertView already carries its
        // ViewHolder from an earlier call.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(layoutResourceId, parent, false);
            ViewHolder h = new ViewHolder();
            h.title = (TextView) rowView.findViewById(R.id.ItemTitle);
            h.value = (TextView) rowView.findViewById(R.id.ItemValue);
            rowView.setTag(h);
        }
        ViewHolder h = (ViewHolder) rowView.getTag();
        h.title.setText(titles[position]);
        h.value.setText(data[position]);
        // Only the title takes the per-row color. The value text keeps the layout's color.
        h.title.setTextColor(colors[position]);
        return rowView;
    }
}
