package com.esri.core.ags;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.d;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;

/**
 * Stand-in for the map runtime's map service description (the real runtime cannot be had): read
 * from the service's f=json reply (spatial reference, extents, tile grid, sublayers).
 */
public class MapServiceInfo {
    private String url;
    private SpatialReference spatialReference;
    private Envelope fullExtent;
    private Envelope initialExtent;
    private Point tileOrigin;
    private double[] scales;
    private double[] resolutions;
    private int dpi = 96;
    private int tileWidth = 256;
    private int tileHeight = 256;
    private int[] layerIds = new int[0];

    /** Throws EsriServiceException for an error reply. */
    public static MapServiceInfo fromJson(JsonParser parser, String url) throws IOException {
        JsonNode root = d.a().readTree(parser);
        if (root == null || root.has("error")) {
            throw new EsriServiceException(root == null ? "Empty reply" : root.path("error").path("message").asText());
        }
        MapServiceInfo info = new MapServiceInfo();
        info.url = url;
        JsonNode sr = root.path("spatialReference");
        int wkid = sr.path("latestWkid").asInt(sr.path("wkid").asInt(0));
        if (wkid != 0) {
            info.spatialReference = SpatialReference.create(wkid);
        }
        info.fullExtent = envelope(root.get("fullExtent"));
        info.initialExtent = envelope(root.get("initialExtent"));
        JsonNode tileInfo = root.get("tileInfo");
        if (tileInfo != null) {
            info.tileOrigin = new Point(tileInfo.path("origin").path("x").asDouble(),
                    tileInfo.path("origin").path("y").asDouble());
            info.dpi = tileInfo.path("dpi").asInt(96);
            info.tileWidth = tileInfo.path("cols").asInt(256);
            info.tileHeight = tileInfo.path("rows").asInt(256);
            JsonNode lods = tileInfo.path("lods");
            info.scales = new double[lods.size()];
            info.resolutions = new double[lods.size()];
            for (int i = 0; i < lods.size(); i++) {
                info.scales[i] = lods.get(i).path("scale").asDouble();
                info.resolutions[i] = lods.get(i).path("resolution").asDouble();
            }
        }
        JsonNode layers = root.path("layers");
        info.layerIds = new int[layers.size()];
        for (int i = 0; i < layers.size(); i++) {
            info.layerIds[i] = layers.get(i).path("id").asInt();
        }
        return info;
    }

    private static Envelope envelope(JsonNode node) {
        if (node == null || !node.has("xmin")) {
            return null;
        }
        return new Envelope(node.path("xmin").asDouble(), node.path("ymin").asDouble(),
                node.path("xmax").asDouble(), node.path("ymax").asDouble());
    }

    public String getUrl() {
        return url;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public Envelope getFullExtent() {
        return fullExtent;
    }

    public Envelope getInitialExtent() {
        return initialExtent;
    }

    /** Null when the service is not cached (no tile grid). */
    public Point getTileOrigin() {
        return tileOrigin;
    }

    public double[] getScales() {
        return scales;
    }

    public double[] getResolutions() {
        return resolutions;
    }

    public int getDpi() {
        return dpi;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public int[] getLayerIds() {
        return layerIds;
    }
}
