package com.quadador.magellanactive.ui.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Profile;
import com.quadador.magellanactive.history.HistoryActivity;
import com.quadador.magellanactive.ui.DashboardActivity;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;
import com.quadador.magellanactive.ui.settings.SettingGoalsListViewActivity;
import com.quadador.magellanactive.ui.settings.SettingProfileListViewActivity;
import com.quadador.magellanactive.ui.settings.device.DeviceInfoActivity;
import com.quadador.magellanactive.utilities.SharedPrefUtil;

import java.util.ArrayList;

/**
 * Menu list fragment. The highlighted row is tracked in a static index that is shared by every
 * instance.
 */
public class SlidingMenuFragment extends ListFragment {

    private static final String TAG = "SlidingMenuFragment";

    /**
     * The three ECHOFIT arrays are parallel: entry i of the title, destination and image arrays
     * make up one row. They must stay the same length and order, or building the list throws.
     * Index 0 must stay the profile row and index 1 the dashboard row to match the index
     * constants.
     */
    private final int[] ECHOFIT_MENU_TITLE = {
            R.string.ID_MENU_USERPROFILE,
            R.string.ID_MENU_DASHBOARD,
            R.string.ID_MENU_HISTORY,
            R.string.ID_MENU_GOALS,
            R.string.ID_MENU_DEVICE };

    private final Class<?>[] ECHOFIT_MENU_DEST = {
            SettingProfileListViewActivity.class,
            DashboardActivity.class,
            HistoryActivity.class,
            SettingGoalsListViewActivity.class,
            DeviceInfoActivity.class
    };

    private final int[] ECHOFIT_MENU_IMAGE = {
            R.drawable.i_profile,
            R.drawable.i_dashboard,
            R.drawable.i_history,
            R.drawable.i_goals,
            R.drawable.i_device
    };

    /**
     * Single-row menu used when the device is not an EchoFit. It follows the same parallel-array
     * rule. The default selected index 1 matches no row here, so no row starts highlighted.
     */
    private final int[] ECHO_MENU_TITLE = {
            R.string.ID_MENU_DEVICE
    };

    private final Class<?>[] ECHO_MENU_DEST = {
            DeviceInfoActivity.class
    };

    private final int[] ECHO_MENU_IMAGE = {
            R.drawable.i_device
    };

    public static final int MENU_DASHBOARD_INDEX = 1;

    /**
     * This is static and public, so it outlives fragment instances and can be changed from
     * outside. Clicks compare against it to decide whether a row is "the same item".
     */
    public static int sLastSelectedIndex = MENU_DASHBOARD_INDEX;

    private static final int MENU_USERPROFILE_INDEX = 0;

    private OnMenuItemClickListener mListener;

    private ArrayList<MenuItem> mMenuItemList;
    private MenuItemListAdapter mMenuItemListAdapter;

    /**
     * The listener interface for receiving onMenuItemClick events.
     * The class that is interested in processing a onMenuItemClick
     * event implements this interface, and the object created
     * with that class is registered with a component using the
     * component's setOnMenuItemClickListener method. When
     * the onMenuItemClick event occurs, that object's appropriate
     * method is invoked.
     */
    public interface OnMenuItemClickListener {

        /**
         * Clicked the same menu item.
         *
         * @param index index of selected item
         */
        void onClickMenuSameItem(int index);

        /**
         * Clicked the other menu item.
         *
         * @param index index of selected item
         */
        void onClickMenuNotSameItem(int index);
    }

    /**
     * Sets the on menu item click listener.
     *
     * @param listener listener
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.mListener = listener;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an activity, the list and the adapter both stay null.
        if (getActivity() != null) {
            // The menu variant is chosen once per fragment creation. A later device change needs a
            // new fragment to take effect.
            if (SharedPrefUtil.isEchoFitDevice(getActivity())) {
                this.mMenuItemList = buildEchoFitMenuList();
            }else {
                this.mMenuItemList = buildEchoMenuList();
            }
            this.mMenuItemListAdapter = new MenuItemListAdapter();
            setListAdapter(this.mMenuItemListAdapter);
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setBackgroundResource(R.drawable.img_menu);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.ListFragment#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Log.d(TAG, String.format("switch %d to %d", sLastSelectedIndex, position));
        // Re-clicking the selected row only notifies the listener. No activity is started.
        if (position == sLastSelectedIndex) {
            if (this.mListener != null) {
                this.mListener.onClickMenuSameItem(position);
            }
        } else {
            // The index changes before the activity starts. The adapter is not notified here, so
            // the highlight updates only when rows are redrawn or when updateSelectedIndex runs.
            sLastSelectedIndex = position;
            startActivity(new Intent(getActivity().getBaseContext(), this.mMenuItemList.get(position).mDestActivity));
            // This must directly follow startActivity to replace that launch's transition.
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_keep);
            if (this.mListener != null) {
                this.mListener.onClickMenuNotSameItem(position);
            }
        }
    }

    /**
     * Update selected index.
     *
     * @param index index of selected item
     */
    public void updateSelectedIndex(int index) {
        // The adapter is notified so every visible row redraws its highlight. This relies on
        // onCreate having built the adapter.
        sLastSelectedIndex = index;
        this.mMenuItemListAdapter.notifyDataSetChanged();
    }

    /**
     * Build echo fit menu list.
     *
     * @return all menu items
     */
    private ArrayList<MenuItem> buildEchoFitMenuList() {
        ArrayList<MenuItem> result = new ArrayList<>();

        for (int i = 0; i < ECHOFIT_MENU_TITLE.length; ++i) {
            MenuItem item = new MenuItem(getActivity().getString(ECHOFIT_MENU_TITLE[i]), ECHOFIT_MENU_IMAGE[i], ECHOFIT_MENU_DEST[i]);

            // Only the profile row takes the stored user name as its title. With no profile, the
            // string resource title stays.
            if (i == MENU_USERPROFILE_INDEX) {
                Profile profile = DBAdapter.selectProfileData(getActivity(), CommProfileUIActivity.user);
                if (profile != null) {
                    item.mTitle = profile.getUserName();
                }
            }

            result.add(item);
        }

        return result;
    }

    /**
     * Build echo menu list.
     *
     * @return all menu items
     */
    private ArrayList<MenuItem> buildEchoMenuList() {
        ArrayList<MenuItem> result = new ArrayList<>();

        for (int i = 0; i < ECHO_MENU_TITLE.length; ++i) {
            MenuItem item = new MenuItem(getActivity().getString(ECHO_MENU_TITLE[i]), ECHO_MENU_IMAGE[i], ECHO_MENU_DEST[i]);
            result.add(item);
        }

        return result;
    }

    /**
     * The Class MenuItem.
     */
    private final class MenuItem {

        /** The m title. */
        public String mTitle;

        /** The m image res id. */
        public int mImageResId;

        /** The m dest activity. */
        public Class<?> mDestActivity;

        /**
         * Instantiates a new menu item.
         *
         * @param title    the title
         * @param imgResId the resource id of image
         * @param dest     the destination activity should start
         */
        public MenuItem(String title, int imgResId, Class<?> dest) {
            this.mTitle = title;
            this.mImageResId = imgResId;
            this.mDestActivity = dest;
        }
    }

    /**
     * The Class MenuItemListAdapter.
     */
    private class MenuItemListAdapter extends ArrayAdapter<MenuItem> {

        /**
         * Instantiates a new menu item list adapter.
         */
        public MenuItemListAdapter() {
            // Layout resource 0 is never used because getView inflates its own layout. Rows come
            // from mMenuItemList through getCount, not from the adapter's own list.
            super(getActivity(), 0);
        }

        /* (non-Javadoc)
         * @see android.widget.BaseAdapter#getCount()
         */
        @Override
        public int getCount() {
            // Reports zero rows until the menu list has been built.
            return (SlidingMenuFragment.this.mMenuItemList != null) ? SlidingMenuFragment.this.mMenuItemList.size() : 0;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. Both background branches below set a color, so no stale
            // highlight survives.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_menu, parent, false);
            }

            MenuItem item = SlidingMenuFragment.this.mMenuItemList.get(position);

            ImageView imagview = (ImageView) convertView.findViewById(R.id.slidingmenu_list_item_icon);
            imagview.setImageResource(item.mImageResId);

            TextView titleTextView = (TextView) convertView.findViewById(R.id.slidingmenu_list_item_title);
            titleTextView.setText(item.mTitle);

            // choose background color
            if (position == sLastSelectedIndex) {
                convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.menuList_itemSelectedBg));
            } else {
                convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.menuList_itemNotSelectedBg));
            }

            return convertView;
        }
    }
}
