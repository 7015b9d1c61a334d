/*
 * Keeps the anchor and content and leaves placement to MapView through layout(). Unlike the
 * runtime's callout, it draws no styled frame or leader around the content.
 */
package com.esri.android.map;

import android.view.View;
import android.view.ViewGroup;

import com.esri.core.geometry.Point;

/**
 * Stand-in for the map runtime's callout (the real runtime cannot be had): shows its content view
 * as a child of the map, centred above the anchor point.
 */
public class Callout {
    private final MapView map;
    private View content;
    private Point anchor;
    private boolean showing;

    Callout(MapView map) {
        this.map = map;
    }

    public void show(Point anchor, View content) {
        this.anchor = anchor;
        showing = true;
        setContent(content);
    }

    public void move(Point anchor) {
        this.anchor = anchor;
        map.requestLayout();
    }

    public void hide() {
        showing = false;
        if (content != null && content.getParent() == map) {
            map.removeView(content);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /** Null removes the content. */
    public void setContent(View view) {
        if (content != null && content != view && content.getParent() == map) {
            map.removeView(content);
        }
        content = view;
        if (view != null && showing && view.getParent() != map) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            map.addView(view);
        }
        map.requestLayout();
    }

    void layout() {
        Point at = map.toScreenPoint(anchor);
        if (content == null || content.getParent() != map || at == null) {
            return;
        }
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int left = (int) at.getX() - width / 2;
        int top = (int) at.getY() - height;
        content.layout(left, top, left + width, top + height);
    }
}
