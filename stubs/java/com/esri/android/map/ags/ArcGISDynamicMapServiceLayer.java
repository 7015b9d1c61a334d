package com.esri.android.map.ags;

import com.esri.android.map.DynamicLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.ags.MapServiceInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.internal.io.handler.a;
import com.esri.core.internal.io.handler.h;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.DrawingInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the map runtime's dynamic map service layer (the real runtime cannot be had):
 * initLayer() reads the service JSON (sublayers, extents, spatial reference); getImage fetches
 * url/export (f=image) for the view with the visible sublayers, layer definitions and the
 * credentials' token.
 */
public class ArcGISDynamicMapServiceLayer extends DynamicLayer {
    private final int[] visibleLayers;
    private Map<Integer, String> layerDefinitions;
    private ArcGISLayerInfo[] allLayers = new ArcGISLayerInfo[0];

    public ArcGISDynamicMapServiceLayer(String url) {
        this(url, null, null, true);
    }

    public ArcGISDynamicMapServiceLayer(String url, int[] visibleLayers) {
        this(url, visibleLayers, null, true);
    }

    public ArcGISDynamicMapServiceLayer(String url, int[] visibleLayers, UserCredentials credentials) {
        this(url, visibleLayers, credentials, true);
    }

    /** Drawing options are carried by the real runtime only; the stand-in draws the service's own image. */
    public ArcGISDynamicMapServiceLayer(String url, int[] visibleLayers, Map<Integer, DrawingInfo> drawingOptions,
                                        UserCredentials credentials) {
        this(url, visibleLayers, credentials, true);
    }

    /**
     * invisibleLegendLayers is dropped in this stub, while the real layer uses it to leave those
     * sublayers out of its legend.
     */
    public ArcGISDynamicMapServiceLayer(String url, int[] visibleLayers, int[] invisibleLegendLayers,
                                        UserCredentials credentials, boolean initLayer) {
        this(url, visibleLayers, credentials, initLayer);
    }

    public ArcGISDynamicMapServiceLayer(String url, int[] visibleLayers, UserCredentials credentials, boolean initLayer) {
        super(url, credentials, initLayer);
        this.visibleLayers = visibleLayers;
        if (initLayer) {
            initLayerLater();
        }
    }

    @Override
    protected void initLayer() {
        try {
            MapServiceInfo info = MapServiceInfo.fromJson(h.a(getUrl(), null, false, getCredentials()), getUrl());
            int[] ids = info.getLayerIds();
            ArcGISLayerInfo[] layers = new ArcGISLayerInfo[ids.length];
            for (int i = 0; i < ids.length; i++) {
                // Each entry keeps only the sublayer id, in one flat array, whereas the real
                // layer's entries also carry names and nested sublayers.
                layers[i] = new ArcGISLayerInfo(ids[i]);
            }
            allLayers = layers;
            setDefaultSpatialReference(info.getSpatialReference());
            setFullExtent(info.getFullExtent());
            setInitialExtent(info.getInitialExtent());
        } catch (Exception e) {
            e.printStackTrace();
            changeStatus(OnStatusChangedListener.STATUS.INITIALIZATION_FAILED);
            return;
        }
        super.initLayer();
    }

    public ArcGISLayerInfo[] getAllLayers() {
        return allLayers;
    }

    public int getDpi() {
        return 96;
    }

    public Map<Integer, String> getLayerDefinitions() {
        return layerDefinitions;
    }

    public void setLayerDefinitions(Map<Integer, String> layerDefinitions) {
        this.layerDefinitions = layerDefinitions;
    }

    @Override
    protected byte[] getImage(int width, int height, Envelope extent) throws IOException {
        String sr = getSpatialReference() == null ? "" : String.valueOf(getSpatialReference().getID());
        Map<String, String> params = new HashMap<String, String>();
        params.put("f", "image");
        params.put("bbox", extent.getXMin() + "," + extent.getYMin() + "," + extent.getXMax() + "," + extent.getYMax());
        params.put("bboxSR", sr);
        params.put("imageSR", sr);
        params.put("size", width + "," + height);
        params.put("format", "png");
        params.put("transparent", "true");
        params.put("dpi", String.valueOf(getDpi()));
        if (visibleLayers != null) {
            StringBuilder show = new StringBuilder("show:");
            for (int i = 0; i < visibleLayers.length; i++) {
                show.append(i > 0 ? "," : "").append(visibleLayers[i]);
            }
            params.put("layers", show.toString());
        }
        if (layerDefinitions != null && !layerDefinitions.isEmpty()) {
            StringBuilder definitions = new StringBuilder();
            for (Map.Entry<Integer, String> definition : layerDefinitions.entrySet()) {
                definitions.append(definitions.length() > 0 ? ";" : "").append(definition.getKey()).append(':')
                        .append(definition.getValue());
            }
            params.put("layerDefs", definitions.toString());
        }
        return a.a(withPath(getUrl(), "/export"), params, getCredentials(), null);
    }
}
