package com.esri.core.internal.tasks;

/** Stand-in for the map runtime's task callback (the real runtime cannot be had). */
public interface TaskListener<T> {
    void onError(Throwable e);

    void onCompletion(short status, T result);
}
