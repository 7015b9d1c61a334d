package com.esri.core.symbol;

/** Stand-in for the map runtime's font weight (the real runtime cannot be had). */
public enum FontWeight {
    REGULAR, BOLD
}
