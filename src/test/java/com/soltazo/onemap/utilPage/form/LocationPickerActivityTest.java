/*
 * Checks LocationPickerActivity, which returns the map centre when the user submits, and its
 * read-only mode, which only shows a given point. setUp sets a GPS fix that serves as the starting
 * centre when no point is passed. open waits until the map has its base layer and one graphics
 * layer before a test looks at it.
 */
package com.soltazo.onemap.utilPage.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;
import com.soltazo.onemap.utilPage.OneMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import onemapsrv.StandInServer;

/** J43: the map centre under the marker goes back to the caller; read-only mode only shows a point. */
@RunWith(RobolectricTestRunner.class)
public class LocationPickerActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.login(ctx, "zhangwei", "Plan2024");
        TestBackend.saveMapConfig(ctx);
        // With no initial point passed, the picker starts centred here, at X 118.31.
        TestBackend.gpsFix(ctx, 118.31, 32.33);
    }

    @After
    public void tearDown() {
        TestBackend.stop(server);
    }

    private static LocationPickerActivity open(Intent intent) {
        LocationPickerActivity act = Robolectric.buildActivity(LocationPickerActivity.class, intent).setup().get();
        OneMapView map = act.findViewById(R.id.mapView);
        // Waits for exactly two layers with a GraphicsLayer second, the state both tests read
        // from.
        TestBackend.waitFor(() -> map.getLayers().length == 2 && map.getLayers()[1] instanceof GraphicsLayer);
        return act;
    }

    @Test
    public void pickedPointIsTheMapCentreAfterPanning() {
        LocationPickerActivity act = open(new Intent());
        assertEquals("选择位置", act.getTitle().toString());
        OneMapView map = act.findViewById(R.id.mapView);
        assertEquals(118.31, map.getCenter().getX(), 1e-6);

        // Centring without animation changes the centre at once, so submit right after reads
        // 118.30 / 32.31.
        map.centerAt(new Point(118.30, 32.31), false);
        shadowOf(act).clickMenuItem(R.id.tool_bar_submit);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals(118.30, shadowOf(act).getResultIntent().getDoubleExtra(LocationPickerActivity.CENTER_X, 0), 1e-9);
        assertEquals(32.31, shadowOf(act).getResultIntent().getDoubleExtra(LocationPickerActivity.CENTER_Y, 0), 1e-9);
    }

    @Test
    public void readOnlyShowsTheGivenPointWithoutMarkerOrSubmit() {
        LocationPickerActivity act = open(new Intent().putExtra(LocationPickerActivity.READ_ONLY, true)
                .putExtra(LocationPickerActivity.HAS_INITIAL, true)
                .putExtra(LocationPickerActivity.CENTER_X, 118.29).putExtra(LocationPickerActivity.CENTER_Y, 32.30));
        assertEquals("查看位置", act.getTitle().toString());
        OneMapView map = act.findViewById(R.id.mapView);
        assertEquals(118.29, map.getCenter().getX(), 1e-9);
        // Read-only hides the centre marker and draws the point as one graphic instead.
        assertEquals(View.GONE, act.findViewById(R.id.location_marker).getVisibility());
        GraphicsLayer points = (GraphicsLayer) map.getLayers()[1];
        assertEquals(1, points.getNumberOfGraphics());
        RoboMenu menu = new RoboMenu(act);
        // The menu is built directly on a RoboMenu, so the missing submit item shows that
        // onCreateOptionsMenu never added it.
        act.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.tool_bar_submit));
    }
}
