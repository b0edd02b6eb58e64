/*
 * Wraps the pull-to-refresh layout so that a drag moving sideways more than the system touch slop
 * is left to the child views, while other gestures get the normal refresh handling. The x position
 * saved on ACTION_DOWN is the reference point for each later ACTION_MOVE of the same gesture.
 */
package se.welriro.common.view;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private int mTouchSlop;
    private float mPrevX;
    private boolean mDeclined;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                MotionEvent copyEvent = MotionEvent.obtain(event);
                mPrevX = copyEvent.getX();
                copyEvent.recycle();
                mDeclined = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float xDiff = Math.abs(event.getX() - mPrevX);
                // Once set, mDeclined keeps returning false for the rest of the gesture, even if
                // the finger drifts back within the slop; only the next ACTION_DOWN clears it, and
                // only horizontal distance is measured.
                if (mDeclined || xDiff > mTouchSlop) {
                    mDeclined = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
