package com.esri.android.map.event;

/** Stand-in for the map runtime's zoom listener (the real runtime cannot be had). */
public interface OnZoomListener {
    void preAction(float pivotX, float pivotY, double factor);

    void postAction(float pivotX, float pivotY, double factor);
}
