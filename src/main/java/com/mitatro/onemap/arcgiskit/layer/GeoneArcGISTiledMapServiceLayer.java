/*
 * Extends the ArcGIS tiled map layer to fetch tiles directly by URL when a custom option is set or
 * when the layer was built with the isIIS flag, which reads an exploded "_alllayers" folder cache.
 * In that mode initLayer first downloads the service description as JSON with OkHttp and stores it
 * in serviceInfo, then runs the base initialisation. Tile requests then build either the folder
 * path or the REST "/tile" path and add a token from GeoneUserCredentials.
 */
package com.mitatro.onemap.arcgiskit.layer;

import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.core.ags.MapServiceInfo;
import com.esri.core.io.UserCredentials;
import com.mitatro.onemap.arcgiskit.map.GeoneMapView;
import com.mitatro.onemap.arcgiskit.map.GeoneUserCredentials;
import com.mitatro.onemap.arcgiskit.util.HttpUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.codehaus.jackson.JsonFactory;

public class GeoneArcGISTiledMapServiceLayer extends ArcGISTiledMapServiceLayer{
    GeoneLayerOption option = null;
    GeoneMapView mapView = null;
    boolean iisServer = false;
    public GeoneArcGISTiledMapServiceLayer(String url) {
        super(url);
    }

    public GeoneArcGISTiledMapServiceLayer(String url, UserCredentials credentials) {
        super(url, credentials);
    }

    public GeoneArcGISTiledMapServiceLayer(String url, UserCredentials credentials, boolean initLayer) {
        super(url, credentials, initLayer);
    }

    /**
     * Passing false keeps the base from initialising before iisServer is assigned, and initLayer
     * is then queued on the service executor. If the executor rejects the task, the rejection is
     * swallowed and the layer stays uninitialised.
     */
    public GeoneArcGISTiledMapServiceLayer(boolean isIIS, String url, UserCredentials credentials) {
        super(url, credentials, false);
        this.iisServer = isIIS;
        try {
            getServiceExecutor().submit(new Runnable() {
                public void run() {
                    initLayer();
                }
            });
        } catch (RejectedExecutionException ex) {

        }
    }

    public GeoneLayerOption getOption() {
        return option;
    }


    public void setOption(GeoneLayerOption option) {
        this.option = option;
    }

    public GeoneMapView getMapView() {
        return mapView;
    }

    public void setMapView(GeoneMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    protected byte[] getTile(int level, int col, int row) throws IOException {
        // The folder-cache flag forces the direct path even without an option.
        if ((option != null && option.isCustom()) || iisServer) {
            return getCustomTile(level, col, row);
        }
        return super.getTile(level, col, row);
    }

    protected byte[] getCustomTile(int level, int col, int row) throws IOException {
        String url = getUrl();
        int queryStart = url.indexOf("?");
        if (queryStart > -1) {
            url = url.substring(0, queryStart);
        }
        if (iisServer) {
            // The level is written as two decimal digits and the row and column as eight lowercase
            // hex digits, so level 3, row 26, column 300 gives
            // "/_alllayers/L03/R0000001a/C0000012c.png".
            url += "/_alllayers/L" + String.format("%02d", level) + "/R" + String.format("%08x", row) + "/C"
                    + String.format("%08x", col) + ".png";
        } else {
            // REST tile order is level, then row, then column.
            url += "/tile/" + level + "/" + row + "/" + col;
        }
        // Here the formatter starts with "?" because the query was stripped above and the tile
        // path has none of its own.
        String tokenQuery = GeoneUserCredentials.getTokenQuery("?%s=%s", getCredentials(), getMapView());
        if (!StringUtil.isEmpty(tokenQuery)) {
            url += tokenQuery;
        }
        return HttpUtil.getHttpResponse(url).body().bytes();
    }

    @Override
    protected void initLayer() {
        if (iisServer) {
            OkHttpClient okHttpClient = new OkHttpClient();
            String url = getUrl();
            // String.replace changes every "?", so ".../MapServer?token=a" becomes
            // ".../MapServer/f.json?token=a".
            if (url.indexOf("?") > -1) {
                url = url.replace("?", "/f.json?");
            } else {
                url += "/f.json";
            }
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                String ret = response.body().string();
                // If the request or parsing fails, the trace is printed, serviceInfo keeps its
                // previous value, and the base initLayer below still runs.
                serviceInfo = MapServiceInfo.fromJson(new JsonFactory().createJsonParser(ret), getUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.initLayer();
    }
}
