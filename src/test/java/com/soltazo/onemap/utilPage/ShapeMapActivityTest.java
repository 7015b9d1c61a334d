/*
 * Opens ShapeMapActivity with a WKT polygon and checks the polygon is drawn above both base maps,
 * with its point values, the map centre and the scale. It then checks the image-map checkbox and
 * the locate button. The second test checks that a late base-map reload keeps the image map
 * working and that a destroyed screen unregisters from EventBus. setUp starts the server, logs in,
 * saves the map config and sets a GPS fix, and the locate check relies on that fix.
 */
package com.soltazo.onemap.utilPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import onemapsrv.StandInServer;

/** J44: a WKT shape shown over the server's base map, with base-map switch and locate. */
@RunWith(RobolectricTestRunner.class)
public class ShapeMapActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.login(ctx, "zhangwei", "Plan2024");
        TestBackend.saveMapConfig(ctx);
        // The locate assertions below expect exactly this fix, 118.33 / 32.29.
        TestBackend.gpsFix(ctx, 118.33, 32.29);
    }

    @After
    public void tearDown() {
        TestBackend.stop(server);
    }

    /**
     * Returns the first layer whose name matches, or null, so waitFor can poll until a layer
     * appears.
     */
    static Layer named(OneMapView map, String name) {
        for (Layer l : map.getLayers()) if (name.equals(l.getName())) return l;
        return null;
    }

    /**
     * Returns the first GraphicsLayer, or null if none has been added yet; the shape layer is the
     * only one the tests expect.
     */
    static GraphicsLayer graphics(OneMapView map) {
        for (Layer l : map.getLayers()) if (l instanceof GraphicsLayer) return (GraphicsLayer) l;
        return null;
    }

    @Test
    public void polygonIsDrawnOverTheBaseMapsAndTheControlsWork() {
        ShapeMapActivity act = Robolectric.buildActivity(ShapeMapActivity.class, new Intent()
                .putExtra(ShapeMapActivity.ACT_TITLE, "地块范围")
                .putExtra(ShapeMapActivity.SHAPE, "POLYGON ((118.30 32.30,118.32 32.30,118.32 32.32,118.30 32.30))")).setup().get();
        OneMapView map = act.findViewById(R.id.mapView);
        // Layers load asynchronously, so the checks wait until both base maps and the shape layer
        // are present.
        TestBackend.waitFor(() -> named(map, "基础地图") != null && named(map, "基础影像图") != null && graphics(map) != null);
        assertEquals("地块范围", act.getTitle().toString());

        GraphicsLayer shape = graphics(map);
        // The shape layer must be last in the layer array, which puts it above the base maps.
        assertEquals(map.getLayers().length - 1, java.util.Arrays.asList(map.getLayers()).indexOf(shape));
        Polygon polygon = (Polygon) shape.getGraphic(shape.getGraphicIDs()[0]).getGeometry();
        // Point 1 of the ring is (118.32, 32.30), so X must be 118.32.
        assertEquals(118.32, polygon.getPoint(1).getX(), 1e-9);
        assertTrue(map.getCenter().getX() > 118.30 && map.getCenter().getX() < 118.32);
        // The scale after fitting the shape is expected to be 8000, within 1.
        assertEquals(8000, map.getScale(), 1);

        Layer vector = named(map, "基础地图"), image = named(map, "基础影像图");
        assertTrue(vector.isVisible());
        assertFalse(image.isVisible());
        // One click on the image checkbox swaps which base map is visible.
        act.findViewById(R.id.widget_map_image_check_box).performClick();
        assertFalse(vector.isVisible());
        assertTrue(image.isVisible());

        TestBackend.click(act.findViewById(R.id.widget_locate));
        Point center = map.getCenter();
        assertEquals(118.33, center.getX(), 1e-6);
        // After locate, the centre equals the GPS fix set in setUp, within 1e-6.
        assertEquals(32.29, center.getY(), 1e-6);
    }

    @Test
    public void lateBaseMapReplyKeepsTheImageMapAndAClosedScreenLeavesTheEventBus() {
        // No SHAPE extra is passed, so this test only waits for the base maps.
        ActivityController<ShapeMapActivity> screen = Robolectric.buildActivity(ShapeMapActivity.class).setup();
        OneMapView map = screen.get().findViewById(R.id.mapView);
        TestBackend.waitFor(() -> named(map, "基础地图") != null && named(map, "基础影像图") != null);
        screen.get().reloadBaseMap(); // what the base map reply does when it comes after the image map
        screen.get().findViewById(R.id.widget_map_image_check_box).performClick();
        assertTrue(named(map, "基础影像图").isVisible());
        screen.pause().stop().destroy();
        // Once destroyed, the activity must not stay registered, or EventBus would keep delivering
        // events to a closed screen.
        assertFalse(EventBus.getDefault().isRegistered(screen.get()));
    }
}
