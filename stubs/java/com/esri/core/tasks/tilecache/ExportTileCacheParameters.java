package com.esri.core.tasks.tilecache;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the map runtime's export-tiles input (the real runtime cannot be had): levels and an
 * area of interest (envelope or polygon), sent as the exportTiles job's parameters.
 */
public class ExportTileCacheParameters extends TaskParameters {
    private final boolean createAsTilePackage;
    private final int minLevel;
    private final int maxLevel;
    private final Geometry areaOfInterest;
    private final SpatialReference spatialReference;

    public ExportTileCacheParameters(boolean createAsTilePackage, int minLevel, int maxLevel,
                                     Geometry areaOfInterest, SpatialReference spatialReference) {
        this.createAsTilePackage = createAsTilePackage;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.areaOfInterest = areaOfInterest;
        this.spatialReference = spatialReference;
    }

    @Override
    public boolean validate() {
        return minLevel >= 0 && maxLevel >= minLevel
                && (areaOfInterest instanceof Envelope || areaOfInterest instanceof Polygon);
    }

    @Override
    public Map<String, String> generateRequestParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tilePackage", String.valueOf(createAsTilePackage));
        params.put("exportBy", "LevelID");
        params.put("levels", minLevel == maxLevel ? String.valueOf(minLevel) : minLevel + "-" + maxLevel);
        String sr = spatialReference == null ? "" : ",\"spatialReference\":{\"wkid\":" + spatialReference.getID() + "}";
        StringBuilder area = new StringBuilder();
        if (areaOfInterest instanceof Envelope) {
            Envelope e = (Envelope) areaOfInterest;
            area.append("{\"xmin\":").append(e.getXMin()).append(",\"ymin\":").append(e.getYMin())
                    .append(",\"xmax\":").append(e.getXMax()).append(",\"ymax\":").append(e.getYMax());
        } else {
            Polygon polygon = (Polygon) areaOfInterest;
            area.append("{\"rings\":[[");
            for (int i = 0; i < polygon.getPointCount(); i++) {
                area.append(i > 0 ? "," : "").append('[').append(polygon.getPoint(i).getX()).append(',')
                        .append(polygon.getPoint(i).getY()).append(']');
            }
            area.append("]]");
        }
        params.put("areaOfInterest", area.append(sr).append('}').toString());
        return params;
    }
}
