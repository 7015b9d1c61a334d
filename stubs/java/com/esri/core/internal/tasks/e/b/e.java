package com.esri.core.internal.tasks.e.b;

import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.ogc.wmts.WMTSServiceMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the map runtime's WMTS tile input (the real runtime cannot be had): KVP GetTile
 * parameters, or for REST the tile address filled from the layer's template under "RestUrl".
 */
public class e extends TaskParameters {
    private final WMTSServiceMode mode;
    private final String layer;
    private final String style;
    private final String format;
    private final String tileMatrixSet;
    private final String tileMatrix;
    private final int row;
    private final int col;
    private final String restTemplate;

    public e(WMTSServiceMode mode, String layer, String style, String format, String tileMatrixSet,
             String tileMatrix, int row, int col, String restTemplate) {
        this.mode = mode;
        this.layer = layer;
        this.style = style;
        this.format = format;
        this.tileMatrixSet = tileMatrixSet;
        this.tileMatrix = tileMatrix;
        this.row = row;
        this.col = col;
        this.restTemplate = restTemplate;
    }

    public WMTSServiceMode a() {
        return mode;
    }

    @Override
    public boolean validate() {
        return mode != null && tileMatrixSet != null && tileMatrix != null
                && (mode == WMTSServiceMode.KVP ? layer != null : restTemplate != null);
    }

    @Override
    public Map<String, String> generateRequestParams() {
        Map<String, String> params = new HashMap<String, String>();
        if (mode == WMTSServiceMode.REST) {
            params.put("RestUrl", restTemplate.replace("{Style}", String.valueOf(style))
                    .replace("{TileMatrixSet}", tileMatrixSet).replace("{TileMatrix}", tileMatrix)
                    .replace("{TileRow}", String.valueOf(row)).replace("{TileCol}", String.valueOf(col)));
            return params;
        }
        params.put("SERVICE", "WMTS");
        params.put("REQUEST", "GetTile");
        params.put("VERSION", "1.0.0");
        params.put("LAYER", layer);
        params.put("STYLE", style == null ? "default" : style);
        params.put("FORMAT", format == null ? "image/png" : format);
        params.put("TILEMATRIXSET", tileMatrixSet);
        params.put("TILEMATRIX", tileMatrix);
        params.put("TILEROW", String.valueOf(row));
        params.put("TILECOL", String.valueOf(col));
        return params;
    }
}
