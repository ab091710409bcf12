/*
 * LinearLayout that detects horizontal swipes while intercepting touch events meant for its
 * children. On ACTION_DOWN it records the start point and clears the swipe state. On move or up,
 * horizontal travel over MIN_DISTANCE sets the direction, notifies the listener and intercepts the
 * gesture. isSwipeLeft and isSwipeRight report the last direction until resetSwipe or the next
 * ACTION_DOWN.
 */
package com.dranemex.motonet.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SwipeLayout extends LinearLayout {
    private static final int SWIPE_LEFT = 0;
    private static final int SWIPE_RIGHT = 1;
    private static final int SWIPE_NONE = -1;

    /**
     * Measured in raw pixels, so the physical distance varies with screen density.
     */
    private static final int MIN_DISTANCE = 200;
    private float mXStart = 0;
    private float mYStart = 0;

    private int mSwipe = SWIPE_NONE;
    private ISwipeListener mListener;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        boolean horizontal = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The state is cleared on each new touch, so a direction read later always belongs to
            // the current gesture.
            mSwipe = SWIPE_NONE;
            mXStart = ev.getX();
            mYStart = ev.getY();

        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) {

            // True when the finger has moved less than 50 px vertically, so the motion is mostly
            // horizontal.
            if (Math.abs(ev.getY() - mYStart) < 50)
                horizontal = true;

            // Only horizontal travel counts, whatever the vertical drift. For example, a start at
            // x=300 and a current x of 50 gives -250, whose absolute value exceeds 200, so the
            // swipe is left.
            if (Math.abs(ev.getX() - mXStart) > MIN_DISTANCE) {
                result = true;
                if (ev.getX() - mXStart < 0) {
                    mSwipe = SWIPE_LEFT;
                    if (mListener != null)
                        mListener.onSwipeLeft();
                } else {
                    mSwipe = SWIPE_RIGHT;
                    if (mListener != null)
                        mListener.onSwipeRight();
                }
            }

        }

        // A mostly horizontal motion below the threshold returns false without asking
        // LinearLayout. Any other non-swipe falls back to the default interception.
        if (!result && !horizontal)
            result = super.onInterceptTouchEvent(ev);

        return result;
    }

    public boolean isSwipeLeft() {
        return mSwipe == SWIPE_LEFT;
    }

    public boolean isSwipeRight() {
        return mSwipe == SWIPE_RIGHT;
    }

    /**
     * The swipe state stays set after the gesture, so a caller reading isSwipeLeft or isSwipeRight
     * clears it here once handled.
     */
    public void resetSwipe() {
        mSwipe = SWIPE_NONE;
    }

    public void setSwipeListener(ISwipeListener swipeListener) {
        mListener = swipeListener;
    }
}
