/*
 * Every touch event goes to a ScaleGestureDetector, whose scale steps go straight to the listener,
 * while single-pointer drags are tracked here. A drag starts once movement from the last reported
 * point reaches the touch slop, and each reported step moves that point forward. Drags are not
 * reported while a pinch is in progress. On release a velocity tracker decides whether to report a
 * fling, and both up and cancel free the tracker and reset the drag state.
 */
package org.n.account.ui.component.cropview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns touch events into drag, fling and pinch scale callbacks.
 */
public class ScaleDragDetector implements GestureDetector {

    public final ScaleGestureDetector mScaleDetector;
    public final float mTouchSlop;
    public final float mMinVelocity;
    public OnGestureListener mListener;
    public VelocityTracker mVelocityTracker;
    public float mLastX;
    public float mLastY;
    public boolean mDragging;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Both thresholds come from ViewConfiguration, already scaled for screen density.
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinVelocity = configuration.getScaledMinimumFlingVelocity();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mListener != null) {
                    mListener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                }
                // Returning true marks the factor as consumed, so the next factor is relative to
                // this step, and the listener's successive postScale calls multiply correctly.
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Receives every event first, so its in-progress state is current for the drag check
        // below.
        mScaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A fresh tracker is made for each gesture; it is recycled on up or cancel.
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastX = ev.getX();
                mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mLastX;
                float dy = ev.getY() - mLastY;
                if (!mDragging) {
                    // Until dragging starts, distance is measured from the down point. With a slop
                    // of 16 px, moves of 10 then 20 px start the drag on the second move, and that
                    // first step reports the full dx of 20.
                    mDragging = Math.hypot(dx, dy) >= mTouchSlop;
                }
                // The last point advances only when a drag step is actually reported.
                if (mDragging && !isScaling() && mListener != null) {
                    mListener.onDrag(dx, dy);
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging && mVelocityTracker != null && mListener != null) {
                    mVelocityTracker.addMovement(ev);
                    // Units of 1000 give pixels per second, the same units as the minimum fling
                    // velocity.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float vx = mVelocityTracker.getXVelocity();
                    float vy = mVelocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinVelocity) {
                        // Passes the last reported drag point as the start, with both velocities
                        // negated.
                        mListener.onFling(mLastX, mLastY, -vx, -vy);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Reached by both up, through fall-through, and cancel, so the tracker is released
                // and mDragging is cleared on either one.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                mDragging = false;
                break;
        }
        // Returning true, including on ACTION_DOWN, keeps the later events of the gesture coming
        // to this view.
        return true;
    }

    @Override
    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    @Override
    public boolean isDragging() {
        return mDragging;
    }
}
