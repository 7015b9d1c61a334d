package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Replacement for the swipe-layout library's SwipeLayout, with only the members the app calls.
 * A FrameLayout whose first child is the bottom view (e.g. a delete button) and whose last child
 * is the surface: while swiping is enabled, a drag to the left slides the surface aside by the
 * bottom view's width, a drag to the right slides it back.
 */
public class SwipeLayout extends FrameLayout {
    private boolean swipeEnabled = true;
    private float downX;
    private final int touchSlop;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        if (!enabled && getChildCount() > 1)
            getChildAt(getChildCount() - 1).setTranslationX(0);
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downX = ev.getX();
        return swipeEnabled && getChildCount() > 1 && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getChildCount() < 2)
            return super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downX = ev.getX();
        else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            View surface = getChildAt(getChildCount() - 1);
            if (dx < -touchSlop)
                surface.setTranslationX(-getChildAt(0).getWidth());
            else if (dx > touchSlop)
                surface.setTranslationX(0);
        }
        return true;
    }
}
