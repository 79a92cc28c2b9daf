/*
 * Draws each Option as a row whose visible parts depend on its style: a check mark, detail texts,
 * or a switch with an optional tip. The adapter listens to its own switches and passes each change
 * to the registered option listener with the notification switch tag. Rows are recycled, so each
 * style branch sets the visibility of every part it could show.
 */
package com.quadador.magellanactive.ui.settings.device;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quadador.magellanactive.R;

import java.util.List;

/**
 * Use in Feature List, like the TableSectionView in iOS
 */
public class OptionListItemAdapter extends ArrayAdapter<Option> implements CompoundButton.OnCheckedChangeListener{
  private static final String TAG = "OptionListItemAdapter";

  private int mItemLayoutResId;

  /**
   * Every switch gets this tag, so a change from any toggle row reports the same tag, and the
   * listener cannot tell rows apart by it.
   */
  public static final String sNotificationSwitchTag = "NotificationSwitchTag";

  public interface OnOptionSwitchCheckedChangedListener {
    void onOptionSwitchCheckedChanged(String tag, boolean checked);
  }

  private OnOptionSwitchCheckedChangedListener mOnOptionSwitchCheckedChangedListener;

  public void setOptionSwitchCheckedChangedListener(OnOptionSwitchCheckedChangedListener optionSwitchCheckedChangedListener) {
    this.mOnOptionSwitchCheckedChangedListener = optionSwitchCheckedChangedListener;
  }

  public OptionListItemAdapter(Context context, int resource, List<Option> objects) {
    super(context, resource, objects);

    this.mItemLayoutResId = resource;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LinearLayout item_view;

    // As in the feature list, new rows are LinearLayout wrappers with the layout attached, which
    // keeps the cast for recycled views valid.
    if (convertView == null) {
      item_view = new LinearLayout(getContext());
      LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      li.inflate(mItemLayoutResId, item_view, true);
    } else {
      item_view = (LinearLayout)convertView;
    }

    Option opt_item = getItem(position);

    TextView txtCaption = (TextView)item_view.findViewById(R.id.txtOptCaption);
    txtCaption.setText(opt_item.mCaptionResId);

    View imgChecked = item_view.findViewById(R.id.imgChecked);
    TextView txtDetail = (TextView)item_view.findViewById(R.id.txtDetail);
    TextView txtDetailTip = (TextView)item_view.findViewById(R.id.txtDetailTip);
    Switch btnChecked = (Switch)item_view.findViewById(R.id.btnChecked);

    // Each branch sets all four optional views, so leftovers from a recycled row of another style
    // never show.
    if (opt_item.mStyle == Option.Style.RATION_GROUP) {
      // In this style, the check mark alone shows whether the option is selected.
      imgChecked.setVisibility(opt_item.mChecked ? View.VISIBLE : View.GONE);
      txtDetail.setVisibility(View.GONE);
      txtDetailTip.setVisibility(View.GONE);
      btnChecked.setVisibility(View.GONE);
    } else if(opt_item.mStyle == Option.Style.DETAIL_TEXT) {
      imgChecked.setVisibility(View.GONE);
      btnChecked.setVisibility(View.GONE);

      // A null detail or tip hides its text view instead of leaving old text from a recycled row.
      if (opt_item.mDetail != null) {
        txtDetail.setVisibility(View.VISIBLE);
        txtDetail.setText(opt_item.mDetail);
      }
      else
      {
        txtDetail.setVisibility(View.GONE);
      }

      if (opt_item.mDetailTip != null) {
        txtDetailTip.setVisibility(View.VISIBLE);
        txtDetailTip.setText(opt_item.mDetailTip);
      }
      else
      {
        txtDetailTip.setVisibility(View.GONE);
      }

    } else if (opt_item.mStyle == Option.Style.TOGGLE_BUTTON) {
      imgChecked.setVisibility(View.GONE);
      txtDetail.setVisibility(View.GONE);
      txtDetailTip.setVisibility(View.GONE);
      btnChecked.setVisibility(View.VISIBLE);

      // Shows the stored state, then registers this adapter for later toggles by the user.
      btnChecked.setChecked(opt_item.mChecked);
      btnChecked.setTag(sNotificationSwitchTag);
      btnChecked.setOnCheckedChangeListener(this);

      if (opt_item.mDetailTip != null) {
        txtDetailTip.setVisibility(View.VISIBLE);
        txtDetailTip.setText(opt_item.mDetailTip);
      }
      else
      {
        txtDetailTip.setVisibility(View.GONE);
      }
    }

    return item_view;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Relies on getView having tagged the switch with a String for the comparison below.
    if (buttonView instanceof Switch) {
      String tag = (String) buttonView.getTag();

      if (tag.equals(sNotificationSwitchTag)) {
        Log.d(TAG, "Notification Switch " + isChecked);
        // Forwarded without a null check, so the option listener must be set before any switch is
        // toggled.
        mOnOptionSwitchCheckedChangedListener.onOptionSwitchCheckedChanged(tag, isChecked);
      }
    }
  }
}
