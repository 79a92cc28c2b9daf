package com.quadador.magellanactive.ui.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.utilities.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day selector paged one day at a time, from the start day to the end day of updateDate. Each
 * page is a DateFragment of the given fragment manager. Swiping, the arrows or setCurrentItem
 * select a day, and the listener hears of every change of the selected day. A tap on the page
 * calls the page click listener.
 */
public class DatePageView extends FrameLayout {

    public interface OnDateItemChangeListener {

        /** @param date 00:00 of the selected day */
        void onDateItemSelected(Date date);
    }

    public interface OnDatePageClickListener {
        void onDatePagerClick();
    }

    private ViewPager mPager;
    private DatePagerAdapter mAdapter;
    private OnDateItemChangeListener mOnDateItemChangeListener;
    private OnDatePageClickListener mOnDatePageClickListener;

    /** 00:00 of the first day; null until updateDate. */
    private Date mStartDay;
    private int mDayCount = 0;
    /** 00:00 of the selected day; null until a day is selected. */
    private Date mSelectedDay;

    public DatePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.datepage_view, this, true);
        mPager = (ViewPager) findViewById(R.id.date_pager);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPosition(position);
            }
        });

        findViewById(R.id.date_left_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPager.getCurrentItem() > 0) {
                    mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                }
            }
        });
        findViewById(R.id.date_right_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPager.getCurrentItem() < mDayCount - 1) {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
            }
        });
    }

    /**
     * The pages are fragments of this manager; it must be set before updateDate.
     */
    public void setFragmentManager(FragmentManager fm) {
        mAdapter = new DatePagerAdapter(fm);
        mPager.setAdapter(mAdapter);
    }

    public void setOnDateItemChangeListener(OnDateItemChangeListener listener) {
        mOnDateItemChangeListener = listener;
    }

    public void setOnDatePageClickListener(OnDatePageClickListener listener) {
        mOnDatePageClickListener = listener;
    }

    /**
     * Selects the day of date. A day outside the range selects the nearest end of it.
     */
    public void setCurrentItem(Date date) {
        if (mDayCount == 0) {
            return;
        }
        int position = Math.max(0, Math.min(mDayCount - 1, dayIndex(date)));
        mPager.setCurrentItem(position, false);
        selectPosition(position);
    }

    /**
     * Sets the range of days. The selected day stays when it is still in range; otherwise, and at
     * the first call, the end day is selected.
     */
    public void updateDate(Date start, Date end) {
        mStartDay = DateFormatter.clock00(start);
        mDayCount = Math.max(1, dayIndex(end) + 1);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        int position = mDayCount - 1;
        if (mSelectedDay != null) {
            int selected = dayIndex(mSelectedDay);
            if (selected >= 0 && selected < mDayCount) {
                position = selected;
            }
        }
        mPager.setCurrentItem(position, false);
        selectPosition(position);
    }

    /**
     * Tells the listener when the day at position differs from the selected day.
     */
    private void selectPosition(int position) {
        if (mStartDay == null) {
            return;
        }
        Date day = dayAt(position);
        if (mSelectedDay == null || mSelectedDay.getTime() != day.getTime()) {
            mSelectedDay = day;
            if (mOnDateItemChangeListener != null) {
                mOnDateItemChangeListener.onDateItemSelected(day);
            }
        }
    }

    private void onPageClick() {
        if (mOnDatePageClickListener != null) {
            mOnDatePageClickListener.onDatePagerClick();
        }
    }

    private int dayIndex(Date date) {
        return DateFormatter.daysBetween(mStartDay, date);
    }

    private Date dayAt(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mStartDay);
        calendar.add(Calendar.DAY_OF_MONTH, position);
        return calendar.getTime();
    }

    /**
     * One DateFragment per day of the range.
     */
    private class DatePagerAdapter extends FragmentStatePagerAdapter {

        public DatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return DateFragment.newInstance(dayAt(position));
        }

        @Override
        public int getCount() {
            return (mStartDay != null) ? mDayCount : 0;
        }

        /**
         * A new range may move every day to another position, so all pages are rebuilt.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * One page: the weekday (or "today") above the date.
     */
    public static class DateFragment extends Fragment {

        private static final String ARG_DATE = "com.quadador.magellanactive.ui.views.DatePageView.date";

        public static DateFragment newInstance(Date date) {
            DateFragment fragment = new DateFragment();
            Bundle args = new Bundle();
            args.putLong(ARG_DATE, date.getTime());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_date, container, false);
            Date date = new Date(getArguments().getLong(ARG_DATE));

            TextView weekdayLabel = (TextView) v.findViewById(R.id.weekday);
            TextView dateLabel = (TextView) v.findViewById(R.id.date);
            if (DateFormatter.isSameDay(date, new Date())) {
                weekdayLabel.setText(getResources().getString(R.string.ID_CAPTION_TODAY));
            } else {
                weekdayLabel.setText(new SimpleDateFormat("EEEE", Locale.US).format(date));
            }
            dateLabel.setText(new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(date));

            // a tap goes to the DatePageView that holds the pager
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewParent parent = view.getParent();
                    while (parent != null && !(parent instanceof DatePageView)) {
                        parent = parent.getParent();
                    }
                    if (parent != null) {
                        ((DatePageView) parent).onPageClick();
                    }
                }
            });
            return v;
        }
    }
}
