/*
 * Stand-in for the bar graph of a fork of HoloGraphLibrary (com.echo.holographlibrary.BarGraph),
 * an outside Android library that no package registry serves. Only the members the app calls are
 * here; their API is the fork's, not the published library's.
 */
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one bar per value, from the bottom up, scaled so the largest value (or section value)
 * fills the height. Options: bar colour, the gap between bars (fixed or derived from the bar
 * count), rounded bar tops, colour graded by the bar's level, and a mark per bar at its section
 * value (the month graph's daily goals).
 */
public class BarGraph extends View {

    /** With auto padding, this part of each bar's slot is left as gap. */
    private static final float AUTO_PADDING_RATIO = 0.3f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;

    private List<Float> mValues = new ArrayList<Float>();
    private List<Float> mSectionValues = null;
    private int mBarColor = Color.WHITE;
    private boolean mAutoBarPadding = false;
    private int mBarPadding;
    private boolean mCorneredBar = false;
    private boolean mGradedColor = false;
    private int mGradedLevels = 1;
    private boolean mSectionColorEnabled = false;
    private int mSectionColor = Color.LTGRAY;

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mBarPadding = (int) (2 * mDensity);
    }

    public void setBarColor(int color) {
        mBarColor = color;
        invalidate();
    }

    public void setAutoBarPadding(boolean autoPadding) {
        mAutoBarPadding = autoPadding;
        invalidate();
    }

    /** A fixed gap in pixels between bars; auto padding is turned off. */
    public void setBarPadding(int padding) {
        mAutoBarPadding = false;
        mBarPadding = padding;
        invalidate();
    }

    public void setCorneredBar(boolean cornered) {
        mCorneredBar = cornered;
        invalidate();
    }

    /**
     * When enabled, each bar takes one of levels shades of the bar colour, the higher the bar the
     * stronger the shade.
     */
    public void setGradedColor(boolean enabled, int levels) {
        mGradedColor = enabled;
        mGradedLevels = Math.max(1, levels);
        invalidate();
    }

    /**
     * The colour of the marks drawn from setSectionValueList. The callers pass null as the third
     * argument; nothing here reads it.
     */
    public void setSectionColor(boolean enabled, int color, Object unused) {
        mSectionColorEnabled = enabled;
        mSectionColor = color;
        invalidate();
    }

    /** One bar per value; null draws nothing. The callers pass null as the second argument. */
    public void setGraphData(List<Float> values, Object unused) {
        mValues = (values != null) ? new ArrayList<Float>(values) : new ArrayList<Float>();
        invalidate();
    }

    /** One mark per bar at this value (index i belongs to bar i); null draws none. */
    public void setSectionValueList(List<Float> sectionValues) {
        mSectionValues = (sectionValues != null) ? new ArrayList<Float>(sectionValues) : null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mValues.size();
        if (count == 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float bottom = top + height;

        float max = 0;
        for (Float v : mValues) {
            if (v != null && v > max) {
                max = v;
            }
        }
        if (mSectionValues != null) {
            for (Float v : mSectionValues) {
                if (v != null && v > max) {
                    max = v;
                }
            }
        }

        float slot = width / count;
        float gap = mAutoBarPadding ? slot * AUTO_PADDING_RATIO : Math.min(mBarPadding, slot - 1);
        float barWidth = Math.max(1, slot - gap);

        mPaint.setStyle(Paint.Style.FILL);
        if (max > 0) {
            for (int i = 0; i < count; i++) {
                Float v = mValues.get(i);
                if (v == null || v <= 0) {
                    continue;
                }
                float barLeft = left + i * slot + gap / 2;
                float barTop = bottom - v / max * height;
                mPaint.setColor(barColor(v / max));
                if (mCorneredBar) {
                    // round the top only: a rounded rect, then a square rect over its lower corners
                    float radius = Math.min(barWidth / 2, bottom - barTop);
                    mRect.set(barLeft, barTop, barLeft + barWidth, bottom);
                    canvas.drawRoundRect(mRect, radius, radius, mPaint);
                    mRect.set(barLeft, barTop + radius, barLeft + barWidth, bottom);
                    canvas.drawRect(mRect, mPaint);
                } else {
                    mRect.set(barLeft, barTop, barLeft + barWidth, bottom);
                    canvas.drawRect(mRect, mPaint);
                }
            }
        }

        if (mSectionValues != null && max > 0) {
            mPaint.setColor(mSectionColorEnabled ? mSectionColor : mBarColor);
            float markHeight = Math.max(1, 2 * mDensity);
            for (int i = 0; i < count && i < mSectionValues.size(); i++) {
                Float s = mSectionValues.get(i);
                if (s == null || s <= 0) {
                    continue;
                }
                float y = bottom - s / max * height;
                float markLeft = left + i * slot + gap / 2;
                mRect.set(markLeft, y - markHeight / 2, markLeft + barWidth, y + markHeight / 2);
                canvas.drawRect(mRect, mPaint);
            }
        }
    }

    /** The bar colour, or with graded colour its shade for the bar's level (fraction of the top). */
    private int barColor(float fraction) {
        if (!mGradedColor || mGradedLevels <= 1) {
            return mBarColor;
        }
        int level = Math.min(mGradedLevels - 1, (int) (fraction * mGradedLevels));
        int alpha = Color.alpha(mBarColor) * (level + 1) / mGradedLevels;
        return (mBarColor & 0x00FFFFFF) | (alpha << 24);
    }
}
