/*
 * Drives ShapeSelectorActivity with taps on the map and checks that the drawn polygon comes back
 * to the caller as WKT. Other tests check EventBus registration across the screen's lifecycle, a
 * late base-map reply, and a layer unchecked while it is still loading. Each test gets a server
 * when its instance is built and stops it in tearDown. The drawing tests wait until the MAP_DRAW
 * sketch manager exists before tapping.
 */
package com.soltazo.onemap.utilPage;

import static com.soltazo.onemap.utilPage.ShapeMapActivityTest.named;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.esri.core.geometry.Point;
import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;
import com.soltazo.onemap.bean.eventMsg.MessageEvent;
import com.soltazo.onemap.bean.layers.Layer;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import onemapsrv.StandInServer;

/** J45: a polygon drawn by taps on the map comes back to the caller as WKT. */
@RunWith(RobolectricTestRunner.class)
public class ShapeSelectorActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test starts its own server through this
     * field.
     */
    private final StandInServer server = TestBackend.start();

    @After
    public void tearDown() {
        TestBackend.stop(server);
    }

    /**
     * Sends a down then an up at the same screen point, 10 ms apart, and returns that point in map
     * coordinates as "x y", the form a WKT vertex takes.
     */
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

        // Three taps make the vertices a, b and c; their coordinates are kept for the expected
        // WKT.
        String a = tap(map, 100, 300), b = tap(map, 200, 300), c = tap(map, 200, 200);
        // This fourth vertex is removed by the undo below, so it does not appear in the result.
        tap(map, 100, 200);
        assertTrue(map.getCallout().isShowing());
        act.findViewById(R.id.undoBtn).performClick();
        act.findViewById(R.id.commitBtn).performClick();

        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The expected ring is a, b, c and then a again, so the polygon is closed after the undo.
        assertEquals("POLYGON ((" + a + "," + b + "," + c + "," + a + "))",
                shadowOf(act).getResultIntent().getStringExtra(ShapeSelectorActivity.SHAPE));
    }

    /**
     * Logs in, opens the screen and waits for both the sketch manager and the image base map, so a
     * test can act on a fully set-up map.
     */
    private static ShapeSelectorActivity openInitialised() {
        TestBackend.login(RuntimeEnvironment.getApplication(), "zhangwei", "Plan2024");
        ShapeSelectorActivity act = Robolectric.setupActivity(ShapeSelectorActivity.class);
        OneMapView map = act.findViewById(R.id.mapView);
        TestBackend.waitFor(() -> map.getSketchManager("MAP_DRAW") != null && named(map, "基础影像图") != null);
        return act;
    }

    @Test
    public void closedScreenLeavesTheEventBus() {
        TestBackend.login(RuntimeEnvironment.getApplication(), "zhangwei", "Plan2024");
        ActivityController<ShapeSelectorActivity> screen = Robolectric.buildActivity(ShapeSelectorActivity.class).setup();
        // The screen registers with EventBus by the time setup has run.
        assertTrue(EventBus.getDefault().isRegistered(screen.get()));
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(screen.get()));
    }

    @Test
    public void baseMapReplyAfterTheMapInitialisedKeepsTheImageMap() {
        ShapeSelectorActivity act = openInitialised();
        OneMapView map = act.findViewById(R.id.mapView);
        act.loadBaseMap(); // what the base map reply does when it comes late
        act.findViewById(R.id.widget_map_image_check_box).performClick();
        assertTrue(named(map, "基础影像图").isVisible());
        assertFalse(named(map, "基础地图").isVisible());
    }

    @Test
    public void nodeUncheckedWhileLoadingIsAddedOnceAndHidden() {
        ShapeSelectorActivity act = openInitialised();
        OneMapView map = act.findViewById(R.id.mapView);
        Layer roads = new Layer(); // its token (pt_platform) is fetched first, so it loads later
        roads.setId("L_roads");
        roads.setLayerType("tile");
        roads.setTokenName("pt_platform");
        roads.setServiceUrl("http://@ip/onemapsrv/rest/services/roads/MapServer");
        // Posting checked and then unchecked before the layer has loaded is the race under test.
        roads.setmChecked(true);
        EventBus.getDefault().post(new MessageEvent(roads, "TreeNodeMsg_" + act.layerKey));
        roads.setmChecked(false);
        EventBus.getDefault().post(new MessageEvent(roads, "TreeNodeMsg_" + act.layerKey));
        TestBackend.waitFor(() -> act.layerCache.containsKey("L_roads"));
        // The extra 500 ms gives a second add time to happen, if the code made one.
        TestBackend.settle(500);
        // Exactly one layer with this name, and it must be hidden because the last state posted
        // was unchecked.
        assertEquals(1, Arrays.stream(map.getLayers()).filter(l -> "L_roads".equals(l.getName())).count());
        assertFalse(act.layerCache.get("L_roads").isVisible());
    }
}
