package com.esri.android.map.ags;

import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.ags.MapServiceInfo;
import com.esri.core.internal.io.handler.a;
import com.esri.core.internal.io.handler.h;
import com.esri.core.io.UserCredentials;

import java.io.IOException;

/**
 * Stand-in for the map runtime's cached map service layer (the real runtime cannot be had):
 * initLayer() reads the service JSON (f=json, unless serviceInfo is already set) for the tile
 * grid, extents and spatial reference; getTile fetches url/tile/level/row/col with the
 * credentials' token.
 */
public class ArcGISTiledMapServiceLayer extends TiledServiceLayer {
    protected MapServiceInfo serviceInfo;

    public ArcGISTiledMapServiceLayer(String url) {
        this(url, null);
    }

    public ArcGISTiledMapServiceLayer(String url, UserCredentials credentials) {
        this(url, credentials, true);
    }

    /** With initLayer, initLayer() runs on the service executor; without, the subclass starts it. */
    public ArcGISTiledMapServiceLayer(String url, UserCredentials credentials, boolean initLayer) {
        super(url, credentials, initLayer);
        if (initLayer) {
            initLayerLater();
        }
    }

    @Override
    protected void initLayer() {
        try {
            if (serviceInfo == null) {
                serviceInfo = MapServiceInfo.fromJson(h.a(getUrl(), null, false, getCredentials()), getUrl());
            }
            if (serviceInfo.getTileOrigin() != null) {
                setTileInfo(new TileInfo(serviceInfo.getTileOrigin(), serviceInfo.getScales(),
                        serviceInfo.getResolutions(), serviceInfo.getResolutions().length, serviceInfo.getDpi(),
                        serviceInfo.getTileWidth(), serviceInfo.getTileHeight()));
            }
            setDefaultSpatialReference(serviceInfo.getSpatialReference());
            setFullExtent(serviceInfo.getFullExtent());
            setInitialExtent(serviceInfo.getInitialExtent());
        } catch (Exception e) {
            e.printStackTrace();
            changeStatus(OnStatusChangedListener.STATUS.INITIALIZATION_FAILED);
            return;
        }
        super.initLayer();
    }

    @Override
    protected byte[] getTile(int level, int col, int row) throws IOException {
        return a.a(withPath(getUrl(), "/tile/" + level + "/" + row + "/" + col), null, getCredentials(), null);
    }
}
