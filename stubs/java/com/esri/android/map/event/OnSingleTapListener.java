package com.esri.android.map.event;

/** Stand-in for the map runtime's tap listener (the real runtime cannot be had): view coordinates. */
public interface OnSingleTapListener {
    void onSingleTap(float x, float y);
}
