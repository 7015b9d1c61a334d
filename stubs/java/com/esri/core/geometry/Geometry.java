/*
 * Stand-in for the map runtime's geometry (com.esri.core.geometry), written for this project from its callers:
 * only the members the app and the map stand-in call. Results come from JTS, proj4j and GeographicLib.
 */
package com.esri.core.geometry;

import java.io.Serializable;

public abstract class Geometry implements Serializable {

    public enum Type {
        POINT, ENVELOPE, POLYLINE, POLYGON
    }

    public abstract Type getType();

    public abstract boolean isEmpty();

    /** Sets env to the bounding box of this geometry (left empty for an empty geometry). */
    public abstract void queryEnvelope(Envelope env);
}
