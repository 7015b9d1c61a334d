package com.esri.core.map;

/** Stand-in for the map runtime's sublayer drawing options (the real runtime cannot be had); carried, not used. */
public class DrawingInfo {
}
