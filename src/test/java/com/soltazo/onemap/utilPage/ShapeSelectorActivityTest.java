package com.soltazo.onemap.utilPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.esri.core.geometry.Point;
import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import onemapsrv.StandInServer;

/** J45: a polygon drawn by taps on the map comes back to the caller as WKT. */
@RunWith(RobolectricTestRunner.class)
public class ShapeSelectorActivityTest {
    private final StandInServer server = TestBackend.start();

    @After
    public void tearDown() {
        TestBackend.stop(server);
    }

    private static String tap(OneMapView map, float x, float y) {
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Point p = map.toMapPoint(x, y);
        return p.getX() + " " + p.getY();
    }

    @Test
    public void drawnPolygonIsReturnedAsWkt() {
        Context ctx = RuntimeEnvironment.getApplication();
        TestBackend.login(ctx, "zhangwei", "Plan2024");
        ShapeSelectorActivity act = Robolectric.setupActivity(ShapeSelectorActivity.class);
        OneMapView map = act.findViewById(R.id.mapView);
        TestBackend.waitFor(() -> map.getSketchManager("MAP_DRAW") != null);
        assertEquals("选择范围", act.getTitle().toString());

        String a = tap(map, 100, 300), b = tap(map, 200, 300), c = tap(map, 200, 200);
        tap(map, 100, 200);
        assertTrue(map.getCallout().isShowing());
        act.findViewById(R.id.undoBtn).performClick();
        act.findViewById(R.id.commitBtn).performClick();

        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("POLYGON ((" + a + "," + b + "," + c + "," + a + "))",
                shadowOf(act).getResultIntent().getStringExtra(ShapeSelectorActivity.SHAPE));
    }
}
