package com.quadador.magellanactive.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.connection.EchoDevice;

import java.util.List;

/**
 * Rows of the found devices, one per device in list order, each showing the device name. The
 * order must stay that of the caller's list, because a click is resolved by position in it.
 */
public class EchoDeviceListAdapter extends ArrayAdapter<EchoDevice> {

    private final LayoutInflater mInflater;

    public EchoDeviceListAdapter(Context context) {
        super(context, R.layout.device_view);
        this.mInflater = LayoutInflater.from(context);
    }

    /** Replaces the rows with the given devices. */
    public void updateDeviceList(List<EchoDevice> devices) {
        setNotifyOnChange(false);
        clear();
        if (devices != null) {
            for (EchoDevice device : devices) {
                add(device);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = this.mInflater.inflate(R.layout.device_view, parent, false);
        }
        TextView nameLabel = (TextView) rowView.findViewById(R.id.labelDeviceName);
        EchoDevice device = getItem(position);
        nameLabel.setText(device.mName);
        return rowView;
    }
}
