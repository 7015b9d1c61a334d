package com.esri.android.map.ags;

import com.esri.android.map.TiledServiceLayer;

/**
 * Stand-in for the map runtime's offline tile package layer (the real runtime cannot be had): it
 * keeps the package path as its URL and draws nothing, as reading tile packages is the renderer's
 * work.
 */
public class ArcGISLocalTiledLayer extends TiledServiceLayer {
    public ArcGISLocalTiledLayer(String path) {
        super(path, null, true);
        initLayer();
    }

    @Override
    protected byte[] getTile(int level, int col, int row) {
        return null;
    }
}
