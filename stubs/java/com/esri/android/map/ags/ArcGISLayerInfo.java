package com.esri.android.map.ags;

/** Stand-in for the map runtime's sublayer entry (the real runtime cannot be had): the sublayer id. */
public class ArcGISLayerInfo {
    private final int id;

    public ArcGISLayerInfo(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
