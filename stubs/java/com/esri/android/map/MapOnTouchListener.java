package com.esri.android.map;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the map runtime's default touch handler (the real runtime cannot be had): leaves
 * every touch to the map's own handling (tap and pan).
 */
public class MapOnTouchListener implements View.OnTouchListener {
    public MapOnTouchListener(Context context, MapView view) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
