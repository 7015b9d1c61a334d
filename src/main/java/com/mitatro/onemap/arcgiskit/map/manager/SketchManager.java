/*
 * Lets the user sketch a point, polyline, polygon or freehand line on the map, drawing every
 * vertex, midpoint and shape as graphics in one GraphicsLayer that the constructor adds to the
 * map. startDraw picks the mode and registers the manager as the map's single-tap listener, or as
 * its raw touch listener for freehand. Each tap goes through onSingleTap, which draws a midpoint
 * and then calls the mode's draw method; each draw and undo step ends by notifying the
 * SketchChangeListener. The geometries, graphic ids and the two id lists are shared state that the
 * draw and undo methods keep in step, and resetState clears them all together.
 */
package com.mitatro.onemap.arcgiskit.map.manager;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapOnTouchListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.FillSymbol;
import com.esri.core.symbol.LineSymbol;
import com.esri.core.symbol.MarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.mitatro.onemap.R;
import com.mitatro.onemap.arcgiskit.map.GeoneMapView;
import com.mitatro.onemap.arcgiskit.util.WktUtil;

import java.util.ArrayList;
import java.util.List;

public class SketchManager implements OnSingleTapListener, View.OnTouchListener {
    /**
     * The four mode values that startDraw, onSingleTap, undoDraw and getCurrentGeometry compare
     * against drawType; drawType is the empty string when no mode is active, so it matches none of
     * them.
     */
    public static final String TYPE_FREEDOM  = "drawFreedom";
    public static final String TYPE_POINT  = "drawpoint";
    public static final String TYPE_POLYLINE  = "drawpolyline";
    public static final String TYPE_POLYGON  = "drawpolygon";

    /**
     * Marker annotation on startDraw's parameter to show that it takes one of the TYPE_ constants;
     * it declares no members.
     */
    public @interface SketchType {
    }

    private GeoneMapView mapView;
    private GraphicsLayer mLayer;

    /**
     * Only the newest vertex uses currentPointSymbol: drawNode turns the previous vertex into
     * previousPointSymbol, and undoPoint turns it back when the newest vertex is removed.
     */
    private MarkerSymbol currentPointSymbol, previousPointSymbol, midPointSymbol;
    private LineSymbol lineSymbol;
    private FillSymbol fillSymbol;

    private boolean showMidPoint = true;

    private Polyline mPolyLine;
    /**
     * Layer graphic ids for the shapes, or -1 when no such graphic exists; resetState,
     * undoDrawPolyline, undoFreedom and onTouch all depend on this sentinel.
     */
    private int mPolyLineGraphicId;
    private Polygon mPolygon;
    private int mPolygonGraphicId;

    private boolean isDrawing;
    private String drawType = "";
    /**
     * Layer graphic ids of vertex and midpoint markers in drawing order; undo always removes the
     * last entry of each, so ids must be appended in the order the graphics are added.
     */
    private List<Integer> pointGidList = new ArrayList<>();
    private List<Integer> midPointGidList = new ArrayList<>();


    private SketchChangeListener sketchChangeListener;

    public SketchManager(GeoneMapView mapView) {
        this.mapView = mapView;
        this.mLayer = new GraphicsLayer();
        this.mapView.addLayer(mLayer);
        Context context = this.mapView.getContext();
        this.midPointSymbol = new SimpleMarkerSymbol(ContextCompat.getColor(context, R.color.measure_middle_fill), 8, SimpleMarkerSymbol.STYLE.CIRCLE)
                .setOutline(new SimpleLineSymbol(Color.DKGRAY, 1, SimpleLineSymbol.STYLE.SOLID));
        this.lineSymbol = new SimpleLineSymbol(ContextCompat.getColor(context, R.color.measure_shape_outline), 2);
        this.fillSymbol = new SimpleFillSymbol(ContextCompat.getColor(context, R.color.measure_shape_fill), SimpleFillSymbol.STYLE.SOLID)
                .setOutline(new SimpleLineSymbol(ContextCompat.getColor(context, R.color.measure_shape_outline), 2, SimpleLineSymbol.STYLE.SOLID));
        this.currentPointSymbol = new SimpleMarkerSymbol(ContextCompat.getColor(context, R.color.measure_current_fill), 10, SimpleMarkerSymbol.STYLE.CIRCLE)
                .setOutline(new SimpleLineSymbol(Color.DKGRAY, 1));
        this.previousPointSymbol = new SimpleMarkerSymbol(ContextCompat.getColor(context, R.color.measure_prev_fill), 10, SimpleMarkerSymbol.STYLE.SQUARE)
                .setOutline(new SimpleLineSymbol(Color.WHITE, 1));
    }

    /*get/set*/

    public boolean isShowMidPoint() {
        return showMidPoint;
    }

    public void setShowMidPoint(boolean showMidPoint) {
        this.showMidPoint = showMidPoint;
    }

    public SketchChangeListener getSketchChangeListener() {
        return sketchChangeListener;
    }

    public void setSketchChangeListener(SketchChangeListener sketchChangeListener) {
        this.sketchChangeListener = sketchChangeListener;
    }

    /*public method */

    public void startDraw(@SketchType String type) {
        // The old sketch's graphics and geometry are cleared before the mode changes, so a new
        // mode never extends the previous shape.
        resetState();
        // A freehand sketch still running gives the map its own touch handling back first.
        if (TYPE_FREEDOM.equals(this.drawType)) {
            pauseFreedom();
        }
        this.drawType = type;
        isDrawing = true;
        // Freehand replaces the map's touch listener and so stops panning until pauseFreedom is
        // called; the other modes only listen for taps.
        if (TYPE_FREEDOM.equals(type)) {
            this.mapView.setOnTouchListener(this);
        } else {
            this.mapView.setOnSingleTapListener(this);
        }
    }

    public void endDraw() {
        resetState();
        isDrawing = false;
        if (TYPE_FREEDOM.equals(this.drawType)) {
            pauseFreedom();
        } else {
            this.mapView.setOnSingleTapListener(null);
        }
        // With an empty type, onSingleTap and undoDraw do nothing and getCurrentGeometry returns
        // null.
        this.drawType = "";
    }

    public void clearDraw() {
        resetState();
    }

    /**
     * Drops both shapes and both id lists and removes every graphic from the layer, so no stale id
     * can later be passed to updateGraphic or removeGraphic.
     */
    protected void resetState() {
        mPolyLine = null;
        mPolyLineGraphicId = -1;
        mPolygon = null;
        mPolygonGraphicId = -1;
        pointGidList.clear();
        midPointGidList.clear();
        mLayer.removeAll();
    }

    /*internal method*/

    private void triggerChange(Geometry geometry, Point relatedPoint, Point lastPoint) {
        if (this.sketchChangeListener != null) {
            this.sketchChangeListener.didChange(geometry, relatedPoint, lastPoint);
        }
    }

    private Point getLastPoint() {
        // Reads the newest vertex back from its graphic; returns null when no vertex has been
        // drawn, which is why callers pass it on to the listener unchanged.
        Integer gid = getLastPointGid();
        if (gid.intValue() > -1) {
            Graphic gr = mLayer.getGraphic(gid);
            return ((Point) gr.getGeometry());
        }
        return null;
    }

    private Integer getLastPointGid() {
        int len = pointGidList.size();
        if (len > 0) {
            return pointGidList.get(len - 1);
        }
        return -1;
    }

    private Integer getLastMidPointGid() {
        int len = midPointGidList.size();
        if (len > 0) {
            return midPointGidList.get(len - 1);
        }
        return -1;
    }

    private Point getLastMidPoint() {
        Integer gid = getLastMidPointGid();
        if (gid.intValue() > -1) {
            Graphic gr = mLayer.getGraphic(gid);
            return ((Point) gr.getGeometry());
        }
        return null;
    }

    //不论哪一类，都需要添加节点
    private void drawNode(Point mapPt) {
        // Demotes the previous newest vertex to the square symbol before adding the new one, so
        // the two symbols always mark old and current vertices.
        Integer lastGid = getLastPointGid();
        if (lastGid.intValue() > -1) {
            mLayer.updateGraphic(lastGid.intValue(), previousPointSymbol);
        }
        Graphic gr = new Graphic(mapPt, currentPointSymbol);
        int gid = mLayer.addGraphic(gr);
        pointGidList.add(gid);
    }

    private void drawPoint(Point point) {
        // undoPoint removes the previous marker and the last midpoint graphic, including one
        // onSingleTap may have just added, so point mode keeps a single marker.
        undoPoint();
        drawNode(point);
        triggerChange(point, point, point);
    }

    private void drawPolyline(Point point) {
        // The first tap starts the path and adds its graphic; later taps extend the same Polyline
        // object and refresh that graphic.
        if (mPolyLine == null) {
            mPolyLine = new Polyline();
            mPolyLine.startPath(point);
            mPolyLineGraphicId = mLayer.addGraphic(new Graphic(mPolyLine, lineSymbol));
        } else {
            mPolyLine.lineTo(point);
            mLayer.updateGraphic(mPolyLineGraphicId, mPolyLine);
        }
        drawNode(point);
        triggerChange(mPolyLine, point, point);

    }

    private void drawPolygon(Point point, Point midPoint) {
        if (mPolygon == null) {
            mPolygon = new Polygon();
            mPolygon.startPath(point);
            mPolygonGraphicId = mLayer.addGraphic(new Graphic(this.mPolygon, fillSymbol));
            // The listener hears about the first polygon vertex here, before the node is drawn;
            // later taps report the midpoint as the related point.
            triggerChange(mPolygon, point, point);
        } else {
            int pointCounts = mPolygon.getPointCount();
            // Vertex counts grow 1, 2, 4, 5, ...: the third tap adds p2 and an explicit closing
            // copy of p0, giving [p0,p1,p2,p0].
            if (pointCounts <= 1) {
                mPolygon.lineTo(point);
            } else if (pointCounts == 2) {
                mPolygon.lineTo(point);
                mPolygon.lineTo(mPolygon.getPoint(0));
            } else {
                int pathCount = mPolygon.getPathCount();
                // Inserts before the closing copy so it stays last, e.g. [p0,p1,p2,p0] with p3 at
                // index 3 becomes [p0,p1,p2,p3,p0]; with a single path the overall index equals
                // the index inside the path.
                mPolygon.insertPoint(pathCount - 1, pointCounts - 1, point);
            }
            mLayer.updateGraphic(mPolygonGraphicId, mPolygon);
            triggerChange(mPolygon, midPoint, point);
        }
        drawNode(point);
    }

    private Point drawMidPoint(Point p1, Point p2) {
        // The midpoint between the last vertex and the new tap; a null result adds no graphic and
        // no id.
        Point midPt = WktUtil.getCenterPoint(p1, p2);
        if (midPt != null) {
            Graphic g;
            if (showMidPoint) {
                g = new Graphic(midPt, midPointSymbol);
            } else {
                // Hidden midpoints still get a graphic without a symbol, so each midpoint still
                // has an id that undoPoint can remove.
                g = new Graphic(midPt, null);
            }
            Integer gid = mLayer.addGraphic(g);
            midPointGidList.add(gid);
        }
        return midPt;
    }

    private void undoDrawPoint() {
        undoPoint();
        triggerChange(null, null, null);

    }

    private void undoDrawPolyline() {
        if (mPolyLine != null) {
            int len = mPolyLine.getPointCount();
            // A one-vertex line cannot lose its only vertex, so the whole line and its graphic go
            // instead.
            if (len > 1) {
                //抛弃最后一个节点
                mPolyLine.removePoint(len - 1);
                mLayer.updateGraphic(mPolyLineGraphicId, mPolyLine);
            } else {
                mPolyLine = null;
                mLayer.removeGraphic(mPolyLineGraphicId);
                mPolyLineGraphicId = -1;
            }
            undoPoint();
            Point lastPoint = getLastPoint();
            // The listener gets the now-newest vertex, or null for both points once every vertex
            // is undone.
            triggerChange(mPolyLine, lastPoint, lastPoint);
        }
    }

    private void undoDrawPolygon() {
        if (mPolygon != null) {
            // Counts follow drawPolygon's 1, 2, 4, 5 sequence: from 5, index 3 (the newest vertex)
            // goes; from 4, indices 3 and 2 go, leaving [p0,p1]; from 2, one vertex goes, leaving
            // 1.
            int len = mPolygon.getPointCount();
            if (len > 1) {
                //需要抛弃两个节点,polygon是首尾相接，lastIndex无论是单点还是多点都是当前的点位置，需要去掉前个点
                if (len > 4) {
                    mPolygon.removePoint(len - 2);
                } else if (len == 4) {
                    //反正无论如何都要去掉最后一个点
                    mPolygon.removePoint(len - 1);
                    mPolygon.removePoint(len - 2);
                } else {
                    //无法再去掉一个点
                    mPolygon.removePoint(len - 1);
                }
                mLayer.updateGraphic(mPolygonGraphicId, mPolygon);
            } else {
                mLayer.removeGraphic(mPolygonGraphicId);
                mPolygonGraphicId = -1;
                mPolygon = null;
            }
            this.undoPoint();
            // After undo the related point is the last remaining midpoint if there is one,
            // matching what drawPolygon reports.
            if (midPointGidList.size() > 0) {
                triggerChange(mPolygon, getLastMidPoint(), getLastPoint());
            } else {
                triggerChange(mPolygon, getLastPoint(), getLastPoint());
            }

        }
    }

    private void undoPoint() {
        // Undoes one tap's markers: the newest midpoint graphic, then the newest vertex, after the
        // vertex before it gets the current symbol back.
        int mplen = midPointGidList.size();
        if (mplen > 0) {
            mLayer.removeGraphic(midPointGidList.get(mplen - 1));
            midPointGidList.remove(mplen - 1);
        }
        int plen = pointGidList.size();
        if (plen > 0) {
            //上移当前点
            if (plen >= 2) {
                Integer gid = pointGidList.get(plen - 2);
                mLayer.updateGraphic(gid.intValue(), currentPointSymbol);
            }
            Integer lastGid = pointGidList.get(plen - 1);
            mLayer.removeGraphic(lastGid);
            pointGidList.remove(plen - 1);
        }
    }

    //Freedom

    void undoFreedom() {
        // Each freehand stroke is one path, so removing the last path undoes one stroke; the
        // graphic is refreshed only if onTouch ever created it.
        if (mPolyLine != null && mPolyLine.getPathCount() > 0) {
            mPolyLine.removePath(mPolyLine.getPathCount()-1);
        }
        if (mPolyLineGraphicId != -1) {
            mLayer.updateGraphic(mPolyLineGraphicId, this.mPolyLine);
        }
    }


    public void pauseFreedom()  {
        // A new MapOnTouchListener gives the map back its own gesture handling while the freehand
        // geometry and graphics stay in place.
        mapView.setOnTouchListener(new MapOnTouchListener(mapView.getContext(), mapView));
    }

    public void continueFreedom() {
        // Resumes only while a freehand sketch is active, so a call after endDraw or in another
        // mode leaves the map's listener alone.
        if (isDrawing && TYPE_FREEDOM.equals(drawType)) {
            this.mapView.setOnTouchListener(this);
        }

    }

    /*event listener*/
    @Override
    public void onSingleTap(float x, float y) {
        Point mapPt = mapView.toMapPoint(x, y);
        // The midpoint is drawn before the mode switch for every mode, so polylines also show
        // midpoints and point mode removes its midpoint in drawPoint.
        Point midPt = drawMidPoint(getLastPoint(), mapPt);
        switch (drawType) {
            case TYPE_FREEDOM:
                System.out.println("freestyle");
                break;
            case TYPE_POLYLINE:
                drawPolyline(mapPt);
                break;
            case TYPE_POLYGON:
                drawPolygon(mapPt, midPt);
                break;
            case TYPE_POINT:
                drawPoint(mapPt);

                break;
        }
    }

    /*onTouchListener*/
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final Point point = this.mapView.toMapPoint(event.getX(), event.getY());
        if (mPolyLine == null) {
            // All strokes share one Polyline, created lazily on the first touch after a reset.
            mPolyLine = new Polyline();
        }
        // A finger-down starts a new path (stroke); every other action, such as a move, extends
        // the current one.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            mPolyLine.startPath(point);
        } else {
            mPolyLine.lineTo(point);
        }

        if (mPolyLineGraphicId == -1) {
            mPolyLineGraphicId = mLayer.addGraphic(new Graphic(mPolyLine, lineSymbol));
        } else {
            mLayer.updateGraphic(mPolyLineGraphicId, mPolyLine);
        }

        // Consuming every event keeps the map from panning or zooming while freehand drawing is
        // active.
        return true;
    }



    /*==data method==*/

    public void undoDraw(){
        // Dispatches on the active mode; with no mode active it does nothing.
        switch (drawType) {
            case TYPE_FREEDOM:
                undoFreedom();
                break;
            case TYPE_POLYLINE:
                undoDrawPolyline();
                break;
            case TYPE_POLYGON:
                undoDrawPolygon();
                break;
            case TYPE_POINT:
                undoDrawPoint();
                break;
        }
    }

    public Geometry getCurrentGeometry(){
        switch (drawType) {
            case TYPE_FREEDOM:
                return mPolyLine;
            case TYPE_POLYLINE:
                return mPolyLine;
            case TYPE_POLYGON:
                return mPolygon;
            case TYPE_POINT:
                // Point mode keeps only one marker, so the newest vertex is the whole geometry.
                return getLastPoint();
        }
        return null;
    }

    public String getCurrentWkt(){
        // Passes the current geometry to WktUtil, which receives null when no mode is active.
        return WktUtil.getWkt(getCurrentGeometry());
    }

    /**
     * Called after every draw or undo step with the current shape (or null once it is gone), a
     * related point (the new vertex or, for polygons, a midpoint) and the newest vertex.
     */
    public interface SketchChangeListener {
        public void didChange(Geometry geometry, Point relatedPoint, Point lastPoint);
    }
}
