/*
 * Shows a swipeable guide of seven pages with a circle indicator under a ViewPager. The activity
 * builds the list of page entries in onCreate; the pager adapter creates one fragment per
 * position. Each fragment stores only its position in its arguments and reads its entry from the
 * host activity's list. Each entry gives a title, a watch image and four flags that show or hide
 * corner arrows.
 */
package com.quadador.magellanactive.ui.settings.device;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class EchoFitUserGuideActivity extends FragmentActivity {
    /**
     * Built in onCreate before the adapter is attached, because getCount reads it.
     */
    private ArrayList<EchoFitUserGuideData> mEchoFitUserGuideDataList;

    private FragmentStatePagerAdapter mEchoFitUserGuideFragmentAdapter = new FragmentStatePagerAdapter(
            getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return mEchoFitUserGuideDataList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The page position doubles as the index into mEchoFitUserGuideDataList.
            return new EchoFitUserGuideFragment(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_echofit_user_guide);

        mEchoFitUserGuideDataList = buildDataModel();

        final ActionBar bar = getActionBar();
        // The action bar is set up only when there is one.
        if (bar != null) {
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeAsUpIndicator(R.drawable.ic_action_previous_item);
            bar.setCustomView(R.layout.actionbar_activeinfo);
            final TextView title = (TextView) bar.getCustomView().findViewById(R.id.title);
            title.setText(R.string.echofit_user_guide_title);
        }

        final ViewPager viewPager = (ViewPager)findViewById(R.id.echofit_userGuide_viewPager);
        viewPager.setAdapter(mEchoFitUserGuideFragmentAdapter);

        final CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.echofit_userGuide_indicator);
        indicator.setViewPager(viewPager);
        indicator.setFillColor(getResources().getColor(R.color.darkgray));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return super.onNavigateUp();
    }

    /**
     * List order is page order. Each boolean array holds the arrow flags in the order top-left,
     * top-right, bottom-left, bottom-right; for example the steps page shows only the top-left
     * arrow. The last four pages share the menu image.
     */
    private ArrayList<EchoFitUserGuideData> buildDataModel() {
        ArrayList<EchoFitUserGuideData> list = new ArrayList<EchoFitUserGuideData>();

        list.add(new EchoFitUserGuideData(R.string.echofit_user_guide_detail_menu,
                R.drawable.img_userguide_1watch,
                new boolean[] { true, true, true, true }));
        list.add(new EchoFitUserGuideData(R.string.echofit_user_guide_detail_steps,
                R.drawable.img_userguide_2steps,
                new boolean[] { true, false, false, false }));
        list.add(new EchoFitUserGuideData(R.string.echofit_user_guide_detail_backlight,
                R.drawable.img_userguide_3backlight,
                new boolean[] { false, true, true, true }));

        list.add(new EchoFitUserGuideData(R.string.echofit_user_guide_detail_connect,
                R.drawable.img_userguide_4menu,
                new boolean[] { true, false, false, false }));
        list.add(new EchoFitUserGuideData(R.string.echofit_user_guide_detail_activity,
                R.drawable.img_userguide_4menu,
                new boolean[] { false, false, false, true }));
        list.add(new EchoFitUserGuideData(R.string.echofit_user_guide_detail_sleep,
                R.drawable.img_userguide_4menu,
                new boolean[] { false, true, false, false }));
        list.add(new EchoFitUserGuideData(R.string.echofit_user_guide_detail_exit,
                R.drawable.img_userguide_4menu,
                new boolean[] { false, false, true, false }));

        return list;
    }

    /**
     * Content of one guide page; mShouldShowArrow needs at least four entries, because the
     * fragment reads indices 0 to 3.
     */
    private class EchoFitUserGuideData {
        public int mTitleResId;
        public int mWathImageResId;
        public boolean[] mShouldShowArrow;

        public EchoFitUserGuideData(int titleResId,
                                    int wathImageResId,
                                    boolean[] shouldShowArrow) {
            mTitleResId = titleResId;
            mWathImageResId = wathImageResId;
            mShouldShowArrow = shouldShowArrow;
        }
    }

    /**
     * Static with a public no-argument constructor, so the framework can recreate it. The page
     * index lives in the arguments Bundle and so survives that recreation.
     */
    public static class EchoFitUserGuideFragment extends Fragment {

        private static final String EXTRA_GUIDE_ID = "EchoFitUserGuideFragment.guideId";

        private int mId;
        private TextView mTitleTextView;
        private ImageView mWatchImageView;
        private ImageView mTopLeftImageView;
        private ImageView mTopRightImageView;
        private ImageView mBottomLeftImageView;
        private ImageView mBottomRightImageView;

        public EchoFitUserGuideFragment() {
        }

        public EchoFitUserGuideFragment(int id) {
            Bundle args = new Bundle();
            args.putInt(EXTRA_GUIDE_ID, id);
            setArguments(args);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Restores the page index from the arguments, whichever constructor created the
            // fragment.
            mId = getArguments().getInt(EXTRA_GUIDE_ID);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_echofit_user_guide, container, false);

            mTitleTextView = (TextView) view.findViewById(R.id.echofit_userGuide_title);
            mWatchImageView = (ImageView) view.findViewById(R.id.echofit_userGuide_watchImage);
            mTopLeftImageView = (ImageView) view.findViewById(R.id.echofit_userGuide_topLeftArrow);
            mTopRightImageView = (ImageView) view.findViewById(R.id.echofit_userGuide_topRightArrow);
            mBottomLeftImageView = (ImageView) view.findViewById(R.id.echofit_userGuide_bottomLeftArrow);
            mBottomRightImageView = (ImageView) view.findViewById(R.id.echofit_userGuide_bottomRightArrow);

            // Reads the host activity's list directly, so this fragment only works inside
            // EchoFitUserGuideActivity.
            final ArrayList<EchoFitUserGuideData> dataList =
                    ((EchoFitUserGuideActivity) getActivity()).mEchoFitUserGuideDataList;
            // A null or empty list leaves the layout's default views. mId must be below the list
            // size, which holds for positions the pager supplies from getCount.
            if (dataList != null && dataList.size() > 0) {
                EchoFitUserGuideData data = dataList.get(mId);
                if (data != null) {
                    mTitleTextView.setText(data.mTitleResId);
                    mWatchImageView.setImageResource(data.mWathImageResId);
                    // INVISIBLE rather than GONE keeps each arrow's space, so the watch image does
                    // not move between pages.
                    mTopLeftImageView.setVisibility(data.mShouldShowArrow[0] ? View.VISIBLE : View.INVISIBLE);
                    mTopRightImageView.setVisibility(data.mShouldShowArrow[1] ? View.VISIBLE : View.INVISIBLE);
                    mBottomLeftImageView.setVisibility(data.mShouldShowArrow[2] ? View.VISIBLE : View.INVISIBLE);
                    mBottomRightImageView.setVisibility(data.mShouldShowArrow[3] ? View.VISIBLE : View.INVISIBLE);
                }
            }

            return view;
        }
    }
}
