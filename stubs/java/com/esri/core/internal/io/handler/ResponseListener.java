package com.esri.core.internal.io.handler;

/** Stand-in for the map runtime's response hook (the real runtime cannot be had): told each reply's HTTP status. */
public interface ResponseListener {
    void onResponse(int httpStatus);
}
