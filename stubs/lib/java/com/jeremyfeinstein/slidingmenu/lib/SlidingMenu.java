/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), an outside
 * Android library that no package registry serves. Only the members the app calls are here: the
 * menu is put into the activity's window and shown over the content on the left, without the
 * library's drag gestures.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A view that holds the activity's content ("above") and a menu ("behind"). The menu is shown over
 * the left part of the content; the strip of content that stays visible is the behind offset. A
 * touch on that strip closes the menu.
 */
public class SlidingMenu extends RelativeLayout {

    /** The menu is on the left of the content. */
    public static final int LEFT = 0;

    /** The menu may be opened by touching the margin of the content. */
    public static final int TOUCHMODE_MARGIN = 0;

    /** attachToActivity moves the whole window content, action bar included, under the menu. */
    public static final int SLIDING_WINDOW = 0;

    private final FrameLayout mAbove;
    private final FrameLayout mBehind;

    private int mShadowWidth = 0;
    private Drawable mShadowDrawable = null;
    private int mBehindOffset = 0;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private float mFadeDegree = 0f;
    private boolean mMenuShowing = false;
    private boolean mClosingByTouch = false;

    public SlidingMenu(Context context) {
        super(context);
        mAbove = new FrameLayout(context);
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(View.GONE);
        // The menu takes the touches that land on it, so they do not reach the content below.
        mBehind.setClickable(true);
        addView(mBehind, behindLayoutParams());
        setWillNotDraw(false);
    }

    /** LEFT is the only mode that is drawn here. */
    public void setMode(int mode) {
        mMode = mode;
    }

    /** Without drag gestures, the touch mode is only kept. */
    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int dimenResId) {
        mShadowWidth = getResources().getDimensionPixelSize(dimenResId);
        invalidate();
    }

    public void setShadowDrawable(int drawableResId) {
        mShadowDrawable = getResources().getDrawable(drawableResId);
        invalidate();
    }

    public void setBehindOffsetRes(int dimenResId) {
        mBehindOffset = getResources().getDimensionPixelSize(dimenResId);
        mBehind.setLayoutParams(behindLayoutParams());
    }

    /** The content is not faded here; the degree is only kept. */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /**
     * slideStyle is SLIDING_WINDOW, the only style here: the decor view's child (action bar and
     * content) moves into this view, and this view takes its place in the decor, so the menu's
     * views are found by activity.findViewById.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mAbove.addView(decorChild, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the layout into the menu, replacing what it held. */
    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, false));
    }

    private void setMenu(View menu) {
        mBehind.removeAllViews();
        mBehind.addView(menu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        mMenuShowing = true;
        mBehind.setVisibility(View.VISIBLE);
        mBehind.bringToFront();
        invalidate();
    }

    private void showContent() {
        mMenuShowing = false;
        mBehind.setVisibility(View.GONE);
        invalidate();
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    /** While the menu shows, a touch on the content strip beside it closes the menu. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMenuShowing && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() >= mBehind.getRight()) {
            mClosingByTouch = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mClosingByTouch) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP) {
                mClosingByTouch = false;
                showContent();
            } else if (action == MotionEvent.ACTION_CANCEL) {
                mClosingByTouch = false;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Draws the shadow along the menu's right edge while the menu shows. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mMenuShowing && mShadowDrawable != null && mShadowWidth > 0) {
            int left = mBehind.getRight();
            mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    private LayoutParams behindLayoutParams() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.rightMargin = mBehindOffset;
        return params;
    }
}
