package com.esri.core.ogc.wmts;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the map runtime's WMTS tile matrix set (the real runtime cannot be had). */
public class WMTSTileMatrixSet {
    public String identifier;
    public String supportedCrs;
    public final List<TileMatrix> tileMatrices = new ArrayList<TileMatrix>();

    public static class TileMatrix {
        public String identifier;
        public double scaleDenominator;
        public double topLeftX;
        public double topLeftY;
        public int tileWidth;
        public int tileHeight;
        public int matrixWidth;
        public int matrixHeight;
    }
}
