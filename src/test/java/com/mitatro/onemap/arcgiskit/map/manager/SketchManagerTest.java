/*
 * Drives SketchManager from GeoneMapView with synthetic taps and reads the shape back as WKT.
 * setUp lays out a 400 by 400 map over an extent of the same size, so a tap at view (x, y) lands
 * at map (x, 400 - y). Each test picks a type with startDraw, then checks the geometry after taps,
 * undoDraw, a type switch or endDraw.
 */
package com.mitatro.onemap.arcgiskit.map.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import com.esri.core.geometry.Envelope;
import com.mitatro.onemap.arcgiskit.map.GeoneMapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SketchManagerTest {
    private GeoneMapView map;
    private SketchManager sketch;

    @Before
    public void setUp() {
        map = new GeoneMapView(RuntimeEnvironment.getApplication());
        // The map gets one local tiled layer, and posted work is drained before the view is
        // measured and laid out.
        map.addLayer(new ArcGISLocalTiledLayer("file:///offline/base.tpk"));
        shadowOf(Looper.getMainLooper()).idle();
        map.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 400, 400);
        // one map unit per pixel, map y = 400 - view y
        map.setExtent(new Envelope(0, 0, 400, 400));
        // Each test uses this one manager, named "test".
        sketch = map.generateSketchManager("test");
    }

    /**
     * A tap is a down followed by an up at the same point, 10 ms apart in event time. Both events
     * are dispatched straight to the map.
     */
    private void tap(float x, float y) {
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void polygonDrawnByTapsClosesItsRingAndUndoes() {
        sketch.startDraw(SketchManager.TYPE_POLYGON);
        // Taps at view (0,400), (100,400) and (100,300) map to (0,0), (100,0) and (100,100). After
        // three points the WKT already repeats the first vertex to close the ring.
        tap(0, 400);
        tap(100, 400);
        tap(100, 300);
        assertEquals("POLYGON ((0.0 0.0,100.0 0.0,100.0 100.0,0.0 0.0))", sketch.getCurrentWkt());
        tap(0, 300);
        assertEquals("POLYGON ((0.0 0.0,100.0 0.0,100.0 100.0,0.0 100.0,0.0 0.0))", sketch.getCurrentWkt());
        // Two undos remove (0,100) and (100,100), leaving two vertices plus the closing repeat.
        sketch.undoDraw();
        sketch.undoDraw();
        assertEquals("POLYGON ((0.0 0.0,100.0 0.0,0.0 0.0))", sketch.getCurrentWkt());
    }

    @Test
    public void polylineAndPointByTapsWithUndo() {
        sketch.startDraw(SketchManager.TYPE_POLYLINE);
        tap(0, 400);
        tap(50, 350);
        tap(200, 350);
        // Undo drops the third vertex, which is map (200, 50).
        sketch.undoDraw();
        assertEquals("LINESTRING (0.0 0.0,50.0 50.0)", sketch.getCurrentWkt());

        sketch.startDraw(SketchManager.TYPE_POINT);
        // In point mode the second tap replaces the first, and one undo then leaves no geometry at
        // all.
        tap(10, 390);
        tap(20, 380);
        assertEquals("POINT (20.0 20.0)", sketch.getCurrentWkt());
        sketch.undoDraw();
        assertNull(sketch.getCurrentGeometry());
    }

    @Test
    public void polylineStartedRightAfterFreehandTakesTaps() {
        // A switch from freehand straight to polyline must still let taps add vertices.
        sketch.startDraw(SketchManager.TYPE_FREEDOM);
        sketch.startDraw(SketchManager.TYPE_POLYLINE);
        tap(0, 400);
        tap(50, 350);
        assertEquals("LINESTRING (0.0 0.0,50.0 50.0)", sketch.getCurrentWkt());
    }

    @Test
    public void tapsAfterEndDrawAreNotSketched() {
        sketch.startDraw(SketchManager.TYPE_POLYLINE);
        tap(0, 400);
        // After endDraw the current geometry is null, with neither the earlier tap nor the later
        // one kept.
        sketch.endDraw();
        tap(50, 350);
        assertNull(sketch.getCurrentGeometry());
    }
}
