/*
 * Stand-in for the map runtime's geometry (com.esri.core.geometry): an area of one or more rings; a ring may
 * or may not repeat its first point at its end.
 */
package com.esri.core.geometry;

public class Polygon extends MultiPath {

    @Override
    public Type getType() {
        return Type.POLYGON;
    }
}
