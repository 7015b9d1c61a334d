/*
 * Extends the ArcGIS dynamic map layer so that, when a GeoneLayerOption asks for custom handling,
 * each map image is fetched from a hand-built export request instead of through the base class.
 * The constructors that take a visible-sublayer array copy it into a list. exportCustomImage turns
 * every other sublayer into a hide list, applies the option's format and scale factor, appends a
 * token from GeoneUserCredentials for the attached map view, adds the encoded layer definitions
 * and downloads the bytes through HttpUtil. The option has to be set before drawing for the custom
 * path to be taken at all.
 */
package com.mitatro.onemap.arcgiskit.layer;

import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISLayerInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.DrawingInfo;
import com.mitatro.onemap.arcgiskit.map.GeoneMapView;
import com.mitatro.onemap.arcgiskit.map.GeoneUserCredentials;
import com.mitatro.onemap.arcgiskit.util.HttpUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GeoneArcGISDynamicMapServiceLayer extends ArcGISDynamicMapServiceLayer {
    /**
     * Stays null when the layer is built without a visible array, and then custom exports hide no
     * sublayer.
     */
    List<Integer> visibleLayerIds = null;
    GeoneLayerOption option = null;
    GeoneMapView mapView = null;

    public GeoneArcGISDynamicMapServiceLayer(String url) {
        super(url);
    }

    public GeoneArcGISDynamicMapServiceLayer(String url, int[] visiblelayers) {
        super(url, visiblelayers);
        storeVisibleLayers(visiblelayers);
    }

    public GeoneArcGISDynamicMapServiceLayer(String url, int[] visiblelayers, UserCredentials credentials) {
        super(url, visiblelayers, credentials);
        storeVisibleLayers(visiblelayers);
    }

    public GeoneArcGISDynamicMapServiceLayer(String url, int[] visiblelayers, UserCredentials credentials, boolean initLayer) {
        super(url, visiblelayers, credentials, initLayer);
        storeVisibleLayers(visiblelayers);
    }

    public GeoneArcGISDynamicMapServiceLayer(String url, int[] visiblelayers, Map<Integer, DrawingInfo> drawingOptions,
                                             UserCredentials credentials) {
        super(url, visiblelayers, drawingOptions, credentials);
        storeVisibleLayers(visiblelayers);
    }

    public GeoneArcGISDynamicMapServiceLayer(String url, int[] visiblelayers, int[] invisibleLegendLayers, UserCredentials credentials, boolean initLayer) {
        super(url, visiblelayers, invisibleLegendLayers, credentials, initLayer);
        storeVisibleLayers(visiblelayers);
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

    /**
     * A null array leaves the list null rather than empty, which is what makes the export hide
     * nothing in that case.
     */
    void storeVisibleLayers(int[] visibleLayers) {
        if (visibleLayers != null) {
            visibleLayerIds = new ArrayList<Integer>();
            for (int i : visibleLayers) {
                visibleLayerIds.add(i);
            }
        }
    }


    @Override
    protected byte[] getImage(int width, int height, Envelope extent) throws IOException {
        // With no option, or with an option whose isCustom is false, the base class fetches the
        // image as usual.
        if (option != null && option.isCustom()) {
            return exportCustomImage(width, height, extent);
        }
        return super.getImage(width, height, extent);
    }

    protected byte[] exportCustomImage(int width, int height, Envelope extent) throws IOException {
        final String formatter = "&%s=%s";
        String bbox = extent.getXMin() + "," + extent.getYMin() + "," + extent.getXMax() + ","
                + extent.getYMax();
        // The same spatial reference ID is later sent as both bboxSR and imageSR, so the box is
        // read and the image drawn in the layer's own reference.
        String sr = String.valueOf(getSpatialReference().getID());
        ArcGISLayerInfo[] sublayers = getAllLayers();
        StringBuilder hiddenIds = new StringBuilder();
        // Every sublayer not listed as visible goes into a comma list for "hide:". For example,
        // sublayers 0 to 3 with only 1 visible give "hide:0,2,3". If all are visible the value is
        // just "hide:", as it is when no visible list was given.
        for (ArcGISLayerInfo info : sublayers) {
            if (visibleLayerIds != null && !visibleLayerIds.contains(info.getId())) {
                if (hiddenIds.length() == 0) {
                    hiddenIds.append(info.getId());
                } else {
                    hiddenIds.append(",");
                    hiddenIds.append(info.getId());
                }
            }
        }
        String imageFormat = "png";
        if (option != null) {
            imageFormat = option.getImageFormat(imageFormat);
            // Compound assignment casts the float product back to int, truncating it: a width of
            // 300 with factor 1.5 gives 450, and 333 gives 499.
            float factor = option.getScaleFactor();
            width *= factor;
            height *= factor;
        }
        String url = getUrl();
        // Any query on the service URL is cut off so "/export" lands on the path. A token that was
        // in that query comes back only through tokenQuery below.
        int queryStart = url.indexOf("?");
        if (queryStart > -1) {
            url = url.substring(0, queryStart);
        }
        url += "/export?f=image" + String.format(formatter, "bbox", bbox) + String.format(formatter, "bboxSR", sr)
                + String.format(formatter, "size", width + "," + height) + String.format(formatter, "format", imageFormat)
                + String.format(formatter, "transparent", "true")
                + String.format(formatter, "dpi", String.valueOf(getDpi()))
                + String.format(formatter, "imageSR", sr) + String.format(formatter, "layers", "hide:" + hiddenIds.toString());
        // The formatter starts with "&" because the URL already carries a query from "?f=image".
        String tokenQuery = GeoneUserCredentials.getTokenQuery(formatter, this.getCredentials(), getMapView());
        if (!StringUtil.isEmpty(tokenQuery)) {
            url += tokenQuery;
        }
        // Definitions are joined as "id:expression" with ";" in the map's key order, so {0:"A=1",
        // 2:"B>5"} becomes "0:A=1;2:B>5" before UTF-8 URL encoding.
        Map<Integer, String> layerDef = this.getLayerDefinitions();
        if (layerDef != null && layerDef.size() > 0) {
            StringBuilder defs = new StringBuilder();
            for (Integer key : layerDef.keySet()) {
                String val = layerDef.get(key);
                String filter = key + ":" + val;
                if (defs.length() == 0) {
                    defs.append(filter);
                } else {
                    defs.append(";");
                    defs.append(filter);
                }
            }
            url += String.format(formatter, "layerdefs", URLEncoder.encode(defs.toString(), "utf-8"));
        }
        // Runs synchronously on the calling thread and returns the whole response body as the
        // image bytes.
        return HttpUtil.getHttpResponse(url).body().bytes();
    }
}
