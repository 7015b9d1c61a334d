package com.esri.core.ogc.wmts;

/** Stand-in for the map runtime's WMTS request style (the real runtime cannot be had). */
public enum WMTSServiceMode {
    KVP, REST
}
