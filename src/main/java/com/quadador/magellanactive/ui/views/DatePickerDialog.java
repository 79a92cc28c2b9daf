package com.quadador.magellanactive.ui.views;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.quadador.magellanactive.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog with a date picker limited to [min date, max date] and preset to the selected date.
 * Accept and Cancel only notify the listener; the caller dismisses the dialog. The dates may be set
 * before the dialog is shown: they are kept and applied when its view is built.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDatePickerClickListener {

        void onCancelClick();

        /** @param date the picked day, at the current time of day */
        void onAcceptClick(Date date);
    }

    private OnDatePickerClickListener mListener;
    private Date mMinDate;
    private Date mMaxDate;
    private Date mSelectedDate;
    private DatePicker mDatePicker;

    public void setOnDatePickerClickListener(OnDatePickerClickListener listener) {
        this.mListener = listener;
    }

    public void setMinDate(Date date) {
        this.mMinDate = date;
        applyRange();
    }

    public void setMaxDate(Date date) {
        this.mMaxDate = date;
        applyRange();
    }

    /**
     * Null presets the picker to today.
     */
    public void setSelectedDate(Date date) {
        this.mSelectedDate = date;
        applySelectedDate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_datepicker, container, false);
        mDatePicker = (DatePicker) v.findViewById(R.id.dialog_dashboard_date_datePicker);
        mDatePicker.setCalendarViewShown(false);
        applyRange();
        applySelectedDate();

        Button acceptButton = (Button) v.findViewById(R.id.dialog_dashboard_date_accept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onAcceptClick(getPickedDate());
                }
            }
        });

        Button cancelButton = (Button) v.findViewById(R.id.dialog_dashboard_date_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onCancelClick();
                }
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        mDatePicker = null;
        super.onDestroyView();
    }

    /**
     * The bounds are set in the order that keeps min <= max at each step, so a new min date after
     * the old max date is not refused by the picker.
     */
    private void applyRange() {
        if (mDatePicker == null) {
            return;
        }
        if (mMinDate != null && mMinDate.getTime() > mDatePicker.getMaxDate()) {
            if (mMaxDate != null) {
                mDatePicker.setMaxDate(mMaxDate.getTime());
            }
            mDatePicker.setMinDate(mMinDate.getTime());
        } else {
            if (mMinDate != null) {
                mDatePicker.setMinDate(mMinDate.getTime());
            }
            if (mMaxDate != null) {
                mDatePicker.setMaxDate(mMaxDate.getTime());
            }
        }
    }

    private void applySelectedDate() {
        if (mDatePicker == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        if (mSelectedDate != null) {
            calendar.setTime(mSelectedDate);
        }
        // the picker keeps the date inside its range
        mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    private Date getPickedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        return calendar.getTime();
    }
}
