/*
 * Renders each Feature as a titled section that holds its own nested ListView of options, filled
 * by a new OptionListItemAdapter on every getView call. Switch changes from the nested adapter are
 * passed up unchanged through the feature switch listener. Taps on option rows go to the
 * option-item listener together with the feature's title resource id and the row position. The
 * switch listener is called without a null check, so it must be set before any switch is toggled.
 */
package com.quadador.magellanactive.ui.settings.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadador.magellanactive.R;

import java.util.List;
import java.util.Locale;

/**
 * Like the TableView in iOS
 */
public class FeatureListItemAdapter extends ArrayAdapter<Feature> {
  /**
   * Layout resource inflated into every new row wrapper in getView.
   */
  private int mItemLayoutResId;

  public interface OnFeatureOptItemClickListener {
    void onFeatureOptItemClick(int featureTitleId, int optionPosition);
  }

  private OnFeatureOptItemClickListener mListener = null;

  public void setOnFeatureOptItemClickListener(OnFeatureOptItemClickListener listener) {
    this.mListener = listener;
  }

  public FeatureListItemAdapter(Context context, int resource, List<Feature> objects) {
    super(context, resource, objects);

    this.mItemLayoutResId = resource;
  }

  public interface OnFeatureSwitchCheckedChangedListener {
    void onFeatureSwitchCheckedChanged(String tag, boolean checked);
  }
  private FeatureListItemAdapter.OnFeatureSwitchCheckedChangedListener mOnFeatureSwitchCheckedChangedListener;

  public void setFeatureSwitchCheckedChangedListener(
          OnFeatureSwitchCheckedChangedListener featureSwitchCheckedChangedListener) {
    this.mOnFeatureSwitchCheckedChangedListener = featureSwitchCheckedChangedListener;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LinearLayout item_view;

    // A new row is a bare LinearLayout with the item layout inflated and attached into it, so a
    // recycled convertView from this adapter is always that wrapper and the cast below holds.
    if (convertView == null) {
      item_view = new LinearLayout(getContext());
      LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      li.inflate(mItemLayoutResId, item_view, true);
    } else {
      item_view = (LinearLayout)convertView;
    }

    Feature feature_item = getItem(position);

    TextView txtTitle = (TextView)item_view.findViewById(R.id.txtFeatureTitle);
    // The title is looked up from the feature's string resource and shown upper-cased in the
    // device locale.
    txtTitle.setText(getContext().getResources().getString(feature_item.mTitleResId).toUpperCase(Locale.getDefault()));

    ListView listOptions = (ListView) item_view.findViewById(R.id.listOptions);

    OptionListItemAdapter itemAdapter =
            new OptionListItemAdapter(getContext(),
                    R.layout.optionlist_item_view, feature_item.mOptionList);
    itemAdapter.setOptionSwitchCheckedChangedListener(new OptionListItemAdapter.OnOptionSwitchCheckedChangedListener() {
      @Override
      public void onOptionSwitchCheckedChanged(String tag, boolean checked) {
        mOnFeatureSwitchCheckedChangedListener.onFeatureSwitchCheckedChanged(tag, checked);
      }
    });
    listOptions.setAdapter(itemAdapter);
    // The nested list gets a fixed height from mOptionHeight, rounded to whole pixels; for
    // example, 143.6 becomes 144.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, Math.round(feature_item.mOptionHeight));
    listOptions.setLayoutParams(lp);

    // A new listener per row captures this feature's title id, so the callback can tell which
    // section an option tap came from.
    listOptions.setOnItemClickListener(new OnOptionItemClickListener(feature_item.mTitleResId));

    return item_view;

  }

  private class OnOptionItemClickListener implements AdapterView.OnItemClickListener {
    private int mFeatureTitleId;

    public OnOptionItemClickListener(int feature_title_id) {
      this.mFeatureTitleId = feature_title_id;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Taps are dropped while no listener is set.
      if(mListener != null) {
        mListener.onFeatureOptItemClick(mFeatureTitleId, position);
      }
    }
  }
}
