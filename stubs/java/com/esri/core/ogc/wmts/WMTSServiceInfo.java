package com.esri.core.ogc.wmts;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map runtime's WMTS service description (the real runtime cannot be had): what
 * a capabilities document gives, filled by the capabilities parser.
 */
public class WMTSServiceInfo {
    public String title;
    /** The GetTile address for KVP requests, when the document names one. */
    public String getTileKvpUrl;
    public final List<WMTSLayerInfo> layers = new ArrayList<WMTSLayerInfo>();
    public final List<WMTSTileMatrixSet> tileMatrixSets = new ArrayList<WMTSTileMatrixSet>();
}
