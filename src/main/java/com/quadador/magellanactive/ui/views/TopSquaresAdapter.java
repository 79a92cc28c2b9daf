/*
 * Feeds four tiles (steps, calories, distance and sleep, in that order) to a list-style view,
 * building a new SquareView for each position and sizing it to a share of the parent's height.
 * notifyDateChanged stores a new day and notifies the host view, which then calls getView again
 * for each tile.
 */
package com.quadador.magellanactive.ui.views;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quadador.magellanactive.R;

import java.util.Date;

/**
 * The Class TopSquaresAdapter.
 */
public class TopSquaresAdapter extends ArrayAdapter<View> {

    private static final String TAG = "TopSquaresAdapter";

    private static final int TOPSQUARES_ITEM_COUNT = 4;
    private static final int TOPSQUARES_COLUMNS_NUM = 2;

    private Context mContext = null;
    private Date mDate;

    /**
     * Instantiates a new top squares adapter.
     *
     * @param context the context
     */
    public TopSquaresAdapter(Context context) {
        super(context, 0);
        this.mContext = context;
        assert (this.mContext != null);
        this.mDate = new Date();
    }

    /**
     * Notify date changed.
     *
     * @param newDate new date
     */
    public void notifyDateChanged(Date newDate) {
        Log.d(TAG, "notify top squares date changed " + newDate);
        this.mDate = newDate;
        notifyDataSetChanged();
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#getCount()
     */
    @Override
    public int getCount() {
        // The count is fixed at four and the adapter's own item list is never filled; each tile is
        // built from its position alone.
        return TOPSQUARES_ITEM_COUNT;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call makes a new tile.
        SquareView view = new SquareView(this.mContext, getSquareType(position));
        float constLayoutSpacing = this.mContext.getResources().getDimension(R.dimen.TOPSQUARES_SPACING);
        // With four tiles and two columns this gives 2 rows; an odd count would add one more row.
        int row = getCount() / TOPSQUARES_COLUMNS_NUM + (getCount() % TOPSQUARES_COLUMNS_NUM != 0 ? 1 : 0);
        // The cast applies to the difference before the integer division: a parent 820 high with
        // spacing 20 gives 800 / 2 = 400 per tile. Before layout the parent height can be 0, which
        // gives a height of zero or less that updateView ignores.
        int viewHeight = (int) (parent.getHeight() - constLayoutSpacing) / row;

        view.updateView(getSquareType(position), this.mDate, viewHeight);
        return view;
    }

    /**
     * Gets the square type.
     *
     * @param position position;
     * @return the square type
     */
    private int getSquareType(int position) {
        // Any position other than 0, 1 and 2 falls through to sleep.
        int type = SquareData.SQUARE_TYPE_SLEEP;

        if (position == 0) { // steps
            type = SquareData.SQUARE_TYPE_STEPS;
        } else if (position == 1) { // calories
            type = SquareData.SQUARE_TYPE_CALORIES;
        } else if (position == 2) { // distance
            type = SquareData.SQUARE_TYPE_DISTANCE;
        }

        return type;
    }

}
