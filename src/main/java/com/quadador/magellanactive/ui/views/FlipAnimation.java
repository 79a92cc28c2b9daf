package com.quadador.magellanactive.ui.views;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Card flip around the vertical axis of the view it runs on. The first half turns fromView away;
 * at the halfway point fromView is hidden and toView shown, and the second half turns toView in.
 * reverse() swaps the two views and the turning direction, so a repeat flips back.
 */
public class FlipAnimation extends Animation {

    private final Camera mCamera = new Camera();

    private View mFromView;
    private View mToView;

    private float mCenterX;
    private float mCenterY;

    private boolean mForward = true;

    public FlipAnimation(View fromView, View toView) {
        this.mFromView = fromView;
        this.mToView = toView;

        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void reverse() {
        mForward = !mForward;
        View switchView = mToView;
        mToView = mFromView;
        mFromView = switchView;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCenterX = width / 2f;
        mCenterY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // 0..180 degrees over the run; past the half the view is turned back by 180 so that
        // toView faces the viewer instead of fromView's back.
        float degrees = (float) (180.0 * interpolatedTime);
        if (interpolatedTime >= 0.5f) {
            degrees -= 180.f;
            showOnly(mToView, mFromView);
        } else {
            showOnly(mFromView, mToView);
        }

        if (mForward) {
            degrees = -degrees;
        }

        final Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }

    private static void showOnly(View shown, View hidden) {
        if (shown.getVisibility() != View.VISIBLE) {
            shown.setVisibility(View.VISIBLE);
        }
        if (hidden.getVisibility() != View.INVISIBLE) {
            hidden.setVisibility(View.INVISIBLE);
        }
    }
}
