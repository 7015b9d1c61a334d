package com.esri.android.runtime;

/** Stand-in for the map runtime's licensing entry (the real runtime cannot be had): keeps the client id. */
public class ArcGISRuntime {
    private static String clientId;

    public static void setClientId(String id) {
        clientId = id;
    }
}
