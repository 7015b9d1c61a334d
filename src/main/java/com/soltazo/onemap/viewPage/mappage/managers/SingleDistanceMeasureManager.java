/*
 * Extends the base measuring tool so that each segment of the line or polygon being sketched gets
 * its own length label at its midpoint. Labels live in a separate graphics layer and are tracked
 * by each segment's WKT text, mapped to the graphic id. On each sketch change the labels are
 * compared with the current segments: labels whose segments still exist are kept, new segments get
 * new labels, and labels of segments that no longer exist are removed. Stopping or clearing a
 * measurement empties both the layer and the id map.
 */
package com.soltazo.onemap.viewPage.mappage.managers;

import android.content.Context;
import android.graphics.Color;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.FontWeight;
import com.esri.core.symbol.TextSymbol;
import com.soltazo.onemap.R;
import com.mitatro.onemap.arcgiskit.map.GeoneMapView;
import com.mitatro.onemap.arcgiskit.util.WktUtil;

import java.util.HashMap;

/**
 * 单段距离测量管理类
 */

public class SingleDistanceMeasureManager extends GeMeasureManager {

    /**
     * Maps each labelled segment's WKT to the id of its text graphic; it must stay in step with
     * graphicsLayer, since stale ids would point to removed graphics.
     */
    HashMap<String, Integer> graphicIds = new HashMap<>();
    GraphicsLayer graphicsLayer = new GraphicsLayer();

    public SingleDistanceMeasureManager(Context context, GeoneMapView map) {
        super(context, map);
        // The label layer is added to the map once here; all later label work goes through it.
        map.addLayer(graphicsLayer);
        // Midpoint handles are turned off in the sketch, so only the segment labels appear between
        // vertices.
        sketchManager.setShowMidPoint(false);
    }

    @Override
    public void startMeasureLine() {
        super.startMeasureLine();
    }

    @Override
    public void stopMeasureLine() {
        super.stopMeasureLine();
        clearSegmentLabels();
    }

    @Override
    public void startMeasurePolygon() {
        super.startMeasurePolygon();
    }

    @Override
    public void stopMeasurePolygon() {
        super.stopMeasurePolygon();
        clearSegmentLabels();
    }

    @Override
    void clearMeasure() {
        super.clearMeasure();
        clearSegmentLabels();
    }

    void clearSegmentLabels() {
        // Layer and map are cleared together; if only the layer were cleared, the next didChange
        // would treat the old WKT keys as already labelled and draw no labels for them.
        graphicsLayer.removeAll();
        graphicIds.clear();
    }

    @Override
    public void didChange(Geometry geometry, Point touchPoint, Point moveChangeP) {

        // The base class updates its overall measurement first; a lone point has no segments, so
        // nothing more is done.
        showMeasure(geometry, moveChangeP);

        if (geometry instanceof Point) return;

        MultiPath pathGeometry = (MultiPath) geometry;
        if(pathGeometry != null){

            int pointCount = pathGeometry.getPointCount();
            // Built fresh on each change: it holds only the segments present now, and replaces
            // graphicIds at the end.
            HashMap<String, Integer> currentCache = new HashMap<>();

            if(pointCount > 1){

                for(int i = 0; i < pointCount - 1; i++){
                    Point p1 = pathGeometry.getPoint(i);
                    Point p2 = pathGeometry.getPoint(i + 1);

                    Polyline line = new Polyline();
                    line.startPath(p1);
                    line.lineTo(p2);

                    String wkt = WktUtil.getWkt(line);
                    // A segment whose WKT is unchanged keeps its label; it is removed from the old
                    // map so that only vanished segments are left there. Example: points A,B,C
                    // give AB and BC; if C moves to D, AB is kept and BD gets a new label.
                    if(graphicIds.containsKey(wkt)){
                        int id = graphicIds.get(wkt);
                        currentCache.put(wkt, id);
                        graphicIds.remove(wkt);
                    }else{
                        Point centerPoint = WktUtil.getCenterPoint(p1, p2);

                        String length = getFormattedLength(line);
                        // The localized metre and kilometre unit strings in the formatted length
                        // are replaced with their English forms before the label is drawn.
                        length = length.replace(mContext.getString(R.string.measure_unit_m), mContext.getString(R.string.measure_unit_m_eng));
                        length = length.replace(mContext.getString(R.string.measure_unit_km), mContext.getString(R.string.measure_unit_km_eng));
                        TextSymbol symbol = new TextSymbol(15, length, Color.BLUE);
                        symbol.setFontWeight(FontWeight.BOLD);
                        Graphic g = new Graphic(centerPoint, symbol);
                        int id = graphicsLayer.addGraphic(g);
                        currentCache.put(wkt, id);
                    }
                }
            }

            // Whatever is left in the old map belongs to segments that no longer exist, such as BC
            // in the example above, so their labels are removed. With fewer than two points every
            // old label goes.
            for (String key: graphicIds.keySet()){
                graphicsLayer.removeGraphic(graphicIds.get(key));
            }
            graphicIds = currentCache;
        }
    }

}
