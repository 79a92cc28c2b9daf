package com.quadador.magellanactive.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of the dashboard's top squares. It may be pulled past its ends by a short distance and
 * springs back when released.
 */
public class BounceGridView extends GridView {

    /**
     * How far, in dp, the grid may be pulled past either end.
     */
    private static final int MAX_OVERSCROLL_DP = 40;

    private int mMaxOverscrollDistance;

    public BounceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mMaxOverscrollDistance = (int) (density * MAX_OVERSCROLL_DP);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    /**
     * The list view springs back by itself once the touch ends; only the allowed distance
     * changes here.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, mMaxOverscrollDistance, isTouchEvent);
    }
}
