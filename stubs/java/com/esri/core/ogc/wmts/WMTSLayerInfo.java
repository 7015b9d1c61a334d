package com.esri.core.ogc.wmts;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the map runtime's WMTS layer entry (the real runtime cannot be had). */
public class WMTSLayerInfo {
    public String identifier;
    public String title;
    /** The REST tile template ({TileMatrix}, {TileRow}, {TileCol}...), null without one. */
    public String resourceUrlTemplate;
    public final List<String> styles = new ArrayList<String>();
    public final List<String> formats = new ArrayList<String>();
    public final List<String> tileMatrixSetIds = new ArrayList<String>();
}
