/*
 * Draws a tiled layer from a URL template whose tile grid, extents and spatial reference 4490 are
 * fixed in code from the TDTConstant origin, scales and resolutions. The URL constructors queue
 * initLayer on the service executor. Each tile is requested by appending column, row, level and an
 * optional token to the template and passing the URL with an empty header map to a.a in the
 * internal ArcGIS handler package. Levels outside the stored zoom range return empty tiles.
 */
package com.mitatro.onemap.arcgiskit.layer;

import android.util.Log;

import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.UserCredentials;
import com.mitatro.onemap.arcgiskit.layer.tdt.TDTConstant;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.RejectedExecutionException;

public class GeoneTdtTiledMapServiceLayer extends TiledServiceLayer {
    /**
     * Both zoom bounds are inclusive, so levels 0 to 17 are fetched.
     */
    private int minZoomLevel = 0;
    private int maxZoomLevel = 17;
    private boolean useCache;
    private String serviceUrl;
    private UserCredentials credentials;

    public GeoneTdtTiledMapServiceLayer(String url) {
        super(url);
        init();
        this.serviceUrl = url;
    }

    /**
     * This constructor neither queues initialisation nor sets serviceUrl or credentials.
     */
    public GeoneTdtTiledMapServiceLayer(boolean initLayer) {
        super(initLayer);
    }

    /**
     * 加载天地图图层
     *
     * @param url         服务地址
     * @param useCache    不大清楚，不使用即可
     * @param credentials 凭证
     */
    public GeoneTdtTiledMapServiceLayer(String url, boolean useCache, UserCredentials credentials) {
        // The credentials stored here add the tk parameter to every tile request.
        super(true);
        init();
        this.useCache = useCache;
        this.serviceUrl = url;
        this.credentials = credentials;
    }

    /**
     * initialize the layer before it use.
     */
    private void init() {
        try {
            getServiceExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    initLayer();
                }
            });
        } catch (RejectedExecutionException e) {
            Log.e("TDT Map Layer", "initialization of the layer failed.", e);
        }
    }

    @Override
    protected void initLayer() {
        // Without a native handle (ID 0), this only creates one and reports a status. The tile
        // grid and extents are set only on a run where the layer already has an ID.
        if (this.getID() == 0L) {
            this.nativeHandle = this.create();
            changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
        } else {
            // Arguments are origin, scales, resolutions, a level count equal to the resolution
            // count, 96 dpi and 256 by 256 pixel tiles.
            final TileInfo tileInfo = new TileInfo(TDTConstant.ORIGIN_2000,
                    TDTConstant.SCALES,
                    TDTConstant.RESOLUTIONS_2000, TDTConstant.RESOLUTIONS_2000.length,
                    96, 256, 256);
            setTileInfo(tileInfo);
            // Both extents are in the degrees of reference 4490 set below, and the initial extent
            // is a small fixed window inside the full extent.
            setFullExtent(new Envelope(95.80873303426465, 16.036465898612885, 123.5371052042365,
                    33.49134845886694));
            setDefaultSpatialReference(SpatialReference.create(4490));
            setInitialExtent(new Envelope(118.2836866618, 32.2490068604,
                    118.3541431519, 32.377771826));
            super.initLayer();
        }
    }

    @Override
    protected byte[] getTile(int level, int col, int row) {
        // A request for level 18, for example, returns an empty array without any network call.
        if (level > maxZoomLevel || level < minZoomLevel)
            return new byte[0];
        return this.getTKTile(level, col, row);
    }

    private byte[] getTKTile(int level, int col, int row) {
        byte[] data = null;
        try {
            StringBuilder sb = new StringBuilder();
            String url = serviceUrl;
            // pick a random subdomain 1-6
            if (url.contains("{0-6}")) {
                Random random = new Random();
                int subdomain = random.nextInt(6) + 1;
                // Every placeholder in the template gets the same randomly chosen number.
                url = url.replace("{0-6}", String.valueOf(subdomain));

            }
            // The parameters are appended with "&", so serviceUrl must already contain a query. A
            // template ending "?T=x" with col 5, row 3, level 7 gives "?T=x&X=5&Y=3&L=7&tk="
            // followed by the token; without credentials the URL's own query must carry the key.
            sb.append(url);
            sb.append("&X=");
            sb.append(col);
            sb.append("&Y=");
            sb.append(row);
            sb.append("&L=");
            sb.append(level);
            // The token is appended as is, without URL encoding.
            if (credentials != null) {
                sb.append("&tk=");
                sb.append(credentials.getToken());
            }
            url = sb.toString();

            HashMap headers = new HashMap();
            data = com.esri.core.internal.io.handler.a.a(url, headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


}
