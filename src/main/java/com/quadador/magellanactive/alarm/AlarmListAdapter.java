/*
 * Renders each Alarm as a row with a 12-hour time, AM/PM, repeat text, an enable switch and delete
 * controls, and writes row actions straight to DBAdapter. The adapter keeps its own alarms
 * reference and replaces it after a delete, then broadcasts the title action so AlarmActivity
 * reloads its count and buttons. Row listeners are attached once, when a row is inflated, and they
 * get the row's current position from a view tag set on every bind. bDeleteMode, set by the
 * activity, decides whether rows show delete icons or open EditAlarmActivity when clicked.
 */
package com.quadador.magellanactive.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.Alarm;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;

import java.util.List;

/**
 * Extends ArrayAdapter<String> but overrides getCount and getView to read the alarms list instead
 * of the superclass's items.
 */
public class AlarmListAdapter extends ArrayAdapter<String> {
    final private Context context;
    private List<Alarm> alarms = null;
    private final int layoutResourceId;
    public boolean bDeleteMode = false;

    private static final String CHANGE_TITLE_ACTION = "com.quadador.magellanactive.alarm.title";

    public AlarmListAdapter(Context context, int layoutResourceId, List<Alarm> lists) {
        super(context, layoutResourceId);
        this.context = context;
        this.alarms = lists;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public int getCount() {
        return (alarms != null) ? alarms.size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (alarms == null) return null;

        final Alarm alarm = alarms.get(position);
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(layoutResourceId, parent, false);
            final ViewHolder h = new ViewHolder();
            h.time = (TextView) rowView.findViewById(R.id.AlarmTime);
            h.ampm = (TextView) rowView.findViewById(R.id.AlarmAMPM);
            h.repeatDays = (TextView) rowView.findViewById(R.id.AlarmRepeat);
            h.switcher = (Switch) rowView.findViewById(R.id.AlarmSwitch);
            h.deleteIcon = (ImageView) rowView.findViewById(R.id.alarm_deleteicon);
            h.deleteText = (TextView) rowView.findViewById(R.id.alarm_deletetext);

            // getView calls setChecked on every bind, which can fire this listener; the early
            // return when the state already matches keeps binds from writing to the database.
            h.switcher
                    .setOnCheckedChangeListener(new OnRowViewCheckedChangeListener(rowView,
                            R.id.ab__id_adapter_item_position) {
                        @Override
                        public void onCheckedCallBack(CompoundButton buttonView, boolean isChecked,
                                int... positionIds) {
                            Log.e("elz", "saved position:" + positionIds[0]);
                            Alarm alarm = alarms.get(positionIds[0]);
                            if (alarm.getEnabled() == (isChecked ? 1 : 0)) return;
                            // The previous enabled value is passed together with the current hour,
                            // minute and repeat days and the updated alarm.
                            int oldEnabled = alarm.getEnabled();
                            alarm.setEnabled((!isChecked) ? 0 : 1);
                            DBAdapter.UpdateAlarmData(getContext(), alarm.getHour(),
                                    alarm.getMinute(), oldEnabled, alarm.getRepeatdays(), alarm);
                        }
                    });
            
            // Tapping a delete icon arms that row by swapping its icon for the delete text, and
            // resets every other visible row back to the icon, so only one row is armed at a time.
            // This relies on the icon's parent being the row and the row's parent being the
            // ListView.
            h.deleteIcon.setOnClickListener(new OnRowViewClickListener(rowView,
                    R.id.ab__id_adapter_item_position) {
                @Override
                public void onClickCallBack(View v, int... positionIds) {
                    Log.e("elz", "delete icon position:" + positionIds[0]);
                    View rowView = (View) v.getParent();
                    ViewHolder h = (ViewHolder) rowView.getTag();
                    
                    h.deleteIcon.setVisibility(View.GONE);
                    h.deleteText.setVisibility(View.VISIBLE);
                    ListView list = (ListView) rowView.getParent();
                    for (int i = 0; i < list.getChildCount(); i++) {
                        if (list.getChildAt(i) == rowView) {
                            continue;
                        }
                        ViewHolder hh = (ViewHolder) list.getChildAt(i).getTag();
                        hh.deleteIcon.setVisibility(View.VISIBLE);
                        hh.deleteText.setVisibility(View.GONE);
                    }
                }
            });
                    
            h.deleteText.setOnClickListener(new OnRowViewClickListener(rowView,
                    R.id.ab__id_adapter_item_position) {
                @Override
                public void onClickCallBack(View v, int... positionIds) {
                    Log.e("elz", "delet text position:" + positionIds[0]);
                    // The alarm is deleted by its hour, minute, enabled flag, repeat text and the
                    // current user; then the list is reloaded from the database and delete mode
                    // ends.
                    Alarm deleteAlarm = alarms.get(positionIds[0]);
                    DBAdapter.deleteAlarmData(getContext(), deleteAlarm.getHour(),
                            deleteAlarm.getMinute(), deleteAlarm.getEnabled(),
                            deleteAlarm.getRepeatdays(), CommProfileUIActivity.user);
                    bDeleteMode = false;
                    alarms = DBAdapter.selectAlarmDataforUser(getContext(),
                            CommProfileUIActivity.user);
                    notifyDataSetChanged();
                    // The broadcast lets AlarmActivity recompute its alarm count and action bar
                    // buttons.
                    Intent intent = new Intent();
                    intent.setAction(CHANGE_TITLE_ACTION);
                    getContext().sendBroadcast(intent);

                }
            });

            rowView.setOnClickListener(new OnRowViewClickListener(rowView,
                    R.id.ab__id_adapter_item_position) {
                @Override
                public void onClickCallBack(View v, int... positionIds) {
                    Log.e("elz", "click text position:" + positionIds[0]);
                    // In delete mode a row tap does nothing; otherwise the editor opens in edit
                    // mode with this alarm's values.
                    if (false == bDeleteMode) {
                        Alarm alarm = alarms.get(positionIds[0]);
                        Intent i = new Intent(getContext(), EditAlarmActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("edit_mode", true);
                        bundle.putInt("enable", alarm.getEnabled());
                        bundle.putInt("hour", alarm.getHour());
                        bundle.putInt("minute", alarm.getMinute());
                        bundle.putString("repeatdays", alarm.getRepeatdays());
                        i.putExtra("bundle", bundle);
                        getContext().startActivity(i);
                    }
                }
            });

            // The ViewHolder goes under the default tag.
            rowView.setTag(h);
        }
        // The position goes under the id key read by the row listeners, on every bind, so a
        // recycled row reports its current position.
        rowView.setTag(R.id.ab__id_adapter_item_position, Integer.valueOf(position));

        ViewHolder holder = (ViewHolder) rowView.getTag();
        // Delete mode only shows the icon and leaves any armed delete text as it was; outside
        // delete mode both are hidden.
        if (true == bDeleteMode) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.deleteText.setVisibility(View.GONE);
        }

        // Hour 0 shows as 12 AM, 12 as 12 PM and 13 as 01 PM: (13 + 11) % 12 + 1 = 1, so 13:05
        // shows as "01 : 05" with PM.
        int h = alarm.getHour();
        String time1 = String.format("%02d : %02d", (h + 11) % 12 + 1, alarm.getMinute());
        holder.time.setText(time1);
        holder.ampm.setText(h >= 12 ? "PM" : "AM");
        holder.repeatDays.setText(alarm.getRepeatdays());
        if (1 == alarm.getEnabled())
            holder.switcher.setChecked(true);
        else
            holder.switcher.setChecked(false);

        return rowView;
    }

    /**
     * Child views are looked up once per inflated row and stored as that row's default tag.
     */
    static class ViewHolder {
        TextView time, ampm, repeatDays;
        Switch switcher;
        ImageView deleteIcon;
        TextView deleteText;
    }
}
