/*
 * Drives the phone-sized map screen end to end. Each test starts the backend through TestBackend,
 * logs in, builds MapMainActivity and keeps its mapFragment, then acts through clicks, map taps
 * and dialogs. It checks layers, toasts, started screens, the server's request log and the
 * WebView's last script. The helpers pause through TestBackend.settle after each action so
 * asynchronous work has run before the next assertion. Layers are looked up by name in the
 * MapView, so a removed layer reads as null and a hidden one as invisible; the server is stopped
 * after every test.
 */
package com.soltazo.onemap.viewPage.mappage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.core.geometry.Point;
import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.viewPage.inspect.InspectActivity;
import com.soltazo.onemap.viewPage.layerDownload.LayerDownloadActivity;
import com.soltazo.onemap.viewPage.layerManage.LayerAssistManageActivity;
import com.soltazo.onemap.viewPage.layerManage.LayerManageActivity;
import com.soltazo.onemap.viewPage.setting.MoreSettingActivity;
import com.soltazo.onemap.viewPage.webView.CommonWebActivity;

import java.util.Locale;

import onemapsrv.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** J14, J16–J24: the map screen against the stand-in server, on the stand-in map. */
@RunWith(RobolectricTestRunner.class)
public class MapMainActivityTest {
    /**
     * Robolectric's application, used for logins, string resources, permissions and system
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp and handed to TestBackend.stop after each test; tests search its request log
     * for the endpoints the screen called.
     */
    private StandInServer server;
    private MapMainActivity activity;
    private MapMainFragment map;

    @After
    public void tearDown() {
        TestBackend.stop(server);
    }

    @Before
    public void setUp() {
        server = TestBackend.start();
        // The login happens before the activity is built, so the screen starts with that account's
        // menus and widgets.
        assertEquals("", TestBackend.login(app, "zhangwei", "Plan2024"));
        activity = Robolectric.buildActivity(MapMainActivity.class, new Intent(app, MapMainActivity.class)).setup().get();
        // The tests reach the map through this fragment's public widgets, mapView and webView.
        map = activity.mapFragment;
        // A longer pause than any single action gets, since the first test already expects the
        // layer tree and the widget request to be done here.
        TestBackend.settle(1000);
    }

    /**
     * Returns the first MapView layer whose name equals the argument, or null when none does; the
     * argument is the receiver of equals, so a layer with a null name is skipped instead of
     * throwing.
     */
    private Layer layer(String name) {
        for (Layer l : map.mapView.getLayers()) {
            if (name.equals(l.getName())) return l;
        }
        return null;
    }

    private void click(View view) {
        // performClick fires the listener even on a hidden view, so this check makes a click on a
        // widget the screen hides fail the test.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        TestBackend.settle(400);
    }

    private void tapAt(double x, double y) {
        // Converts map coordinates to screen pixels with the MapView's own transform, so the tap
        // lands on the same map spot whatever the current extent.
        Point p = map.mapView.toScreenPoint(new Point(x, y));
        // DOWN at 0 ms and UP at 10 ms on the same pixel with no move between, so the map reads it
        // as a single tap.
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) p.getX(), (float) p.getY(), 0));
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, (float) p.getX(), (float) p.getY(), 0));
        TestBackend.settle(600);
    }

    private String lastScript() {
        // The Robolectric WebView shadow keeps the last string passed to evaluateJavascript, which
        // is how results sent to the page are checked.
        return ((ShadowWebView) shadowOf(map.webView)).getLastEvaluatedJavascript();
    }

    private String startedActivity() {
        // Pops the next started Intent from the activity shadow, so each call returns a newer
        // start; null means nothing was started since the previous call.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Startup state: vector base map and its labels shown, imagery hidden, the cached layers.json
     * holding 规划用地, and the widget list requested from the server.
     */
    @Test
    public void loadsBaseMapLayerTreeAndWidgetsAndItsDrawerOpensTheScreens() {
        assertTrue(layer("基础地图").isVisible());
        assertTrue(layer("电子地图标注").isVisible());
        assertFalse(layer("基础影像图").isVisible());
        assertTrue(GeDataCenterUtil.getJsonStr(app, "layers.json").contains("规划用地"));
        assertTrue(server.requests().toString().contains("/onemapsrv/module/widget"));
        for (View w : new View[]{map.widget_i_query, map.widget_measure_line, map.widget_measure_polygon,
                map.widget_measure_point, map.widget_locate_coordinate, map.widget_analyse, map.widget_clear_layer,
                map.widget_remove_list, map.widget_map_menu_switch, map.widget_road, map.widget_cafe, map.widget_pano}) {
            assertEquals(View.VISIBLE, w.getVisibility());
        }
        // At this screen size the meeting widget is gone, but the drawer still has a meeting
        // entry.
        assertEquals(View.GONE, map.widget_meeting.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_meeting).getVisibility());
        assertNotNull(activity.findViewById(R.id.tool_bar_query));

        // menus and screens pair by index; help, message and meeting all open CommonWebActivity,
        // so only the class name is compared.
        int[] menus = {R.id.menu_home, R.id.menu_recent, R.id.menu_offline, R.id.menu_inspect, R.id.menu_setting,
                R.id.menu_help, R.id.menu_message, R.id.menu_meeting};
        Class<?>[] screens = {HomeActivity.class, LayerAssistManageActivity.class, LayerDownloadActivity.class,
                InspectActivity.class, MoreSettingActivity.class, CommonWebActivity.class, CommonWebActivity.class,
                CommonWebActivity.class};
        for (int i = 0; i < menus.length; i++) {
            activity.findViewById(menus[i]).performClick();
            assertEquals(screens[i].getName(), startedActivity());
        }
        // The layer manager is opened with layerKey default, the same key whose layer session the
        // clear test expects to be empty.
        map.widget_layer_manager.performClick();
        Intent manager = shadowOf(activity).getNextStartedActivity();
        assertEquals(LayerManageActivity.class.getName(), manager.getComponent().getClassName());
        assertEquals("default", manager.getStringExtra("layerKey"));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tool_bar_meeting).getVisibility());
        // Logging in as another account and rebuilding the options menu hides the meeting toolbar
        // item, so its visibility follows the logged-in account; this login's result is not
        // checked.
        TestBackend.login(app, "lina", "Patrol66");
        activity.invalidateOptionsMenu();
        TestBackend.settle(100);
        assertEquals(View.GONE, activity.findViewById(R.id.tool_bar_meeting).getVisibility());
    }

    /**
     * commitNow runs the detach and the attach synchronously; afterwards the fragment must be
     * registered on the EventBus again and the base layer must exist, so the rebuilt view gets its
     * layers back.
     */
    @Test
    public void mapViewComesBackAfterTheFragmentIsDetached() {
        activity.getSupportFragmentManager().beginTransaction().detach(map).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(map).commitNow();
        TestBackend.settle(500);
        assertTrue(EventBus.getDefault().isRegistered(map));
        assertNotNull(layer("基础地图"));
    }

    @Test
    public void switchesBaseMapAndRoadOverlayAndRestoresFullExtent() {
        // The image check box swaps both pairs together: imagery and its labels replace the vector
        // map and its labels, and a second click restores them.
        click(map.widget_map_image_check_box);
        assertTrue(layer("基础影像图").isVisible() && layer("基础影像标注").isVisible());
        assertFalse(layer("基础地图").isVisible() || layer("电子地图标注").isVisible());
        click(map.widget_map_image_check_box);
        assertTrue(layer("基础地图").isVisible() && !layer("基础影像图").isVisible());

        // The road widget toggles the layer named overlay between visible and hidden; it stays in
        // the map either way.
        click(map.widget_road);
        assertTrue(layer("overlay").isVisible());
        click(map.widget_road);
        assertFalse(layer("overlay").isVisible());

        // The centre is taken before moving to 118.33, 32.33, so the full-map widget must return
        // to exactly the startup centre, within 1e-9.
        Point home = map.mapView.getCenter();
        map.mapView.centerAt(new Point(118.33, 32.33), false);
        click(map.widget_full_map);
        assertEquals(home.getX(), map.mapView.getCenter().getX(), 1e-9);
        assertEquals(home.getY(), map.mapView.getCenter().getY(), 1e-9);
    }

    /**
     * The legend needs an opened layer: without one only a toast appears; after L_landuse is shown
     * the panel takes that layer's title and an image.
     */
    @Test
    public void legendOfTheLastOpenedLayer() {
        click(map.widget_legend);
        assertEquals(app.getString(R.string.msg_legend_no_layer), ShadowToast.getTextOfLatestToast());

        map.showLayerById("L_landuse");
        click(map.widget_legend);
        // An extra pause on top of click's, since the legend image is fetched from the server.
        TestBackend.settle(600);
        assertEquals(View.VISIBLE, map.legendContainer.getVisibility());
        assertEquals("规划用地", map.legendTitle.getText().toString());
        assertNotNull(map.legendImageView.getDrawable());
        // The request log proves the image came from the server's legend path.
        assertTrue(server.requests().toString().contains("/onemapsrv/legend/%B9%E6%BB%AE%D3%C3%B5%D8.png"));

        // Closing hides the panel but leaves the legend widget available.
        click(activity.findViewById(R.id.legend_close_btn));
        assertEquals(View.GONE, map.legendContainer.getVisibility());
        assertEquals(View.VISIBLE, map.widget_legend.getVisibility());
    }

    @Test
    public void locatesTheGpsPositionOrSaysWhyNot() {
        // With permission granted but no location yet, the locate widget reports failure.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(map.widget_locate);
        assertEquals(app.getString(com.mitatro.onemap.R.string.msg_location_fail), ShadowToast.getTextOfLatestToast());

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A GPS location at 118.31, 32.31 with both wall-clock and elapsed-realtime stamps set to
        // now; the next locate click must centre the map on it within 1e-6.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(118.31);
        fix.setLatitude(32.31);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        click(map.widget_locate);
        assertEquals(118.31, map.mapView.getCenter().getX(), 1e-6);
        assertEquals(32.31, map.mapView.getCenter().getY(), 1e-6);

        TestBackend.settle(1000);
        // A copy moved to longitude 100 and stamped 2000 ms after the first, so it is the newer
        // location; locating then gives the outside-area toast.
        Location far = new Location(fix);
        far.setLongitude(100);
        far.setTime(fix.getTime() + 2000);
        far.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(far);
        TestBackend.settle(100);
        click(map.widget_locate);
        assertEquals(app.getString(com.mitatro.onemap.R.string.msg_location_outside), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Two taps 0.01° of longitude apart at latitude 32.30 span about 111.32 km × cos 32.3° / 100,
     * roughly 942 m, so the callout must end in the metre unit and read 943 within 5.
     */
    @Test
    public void measuresALineByTaps() {
        click(map.widget_measure_line);
        tapAt(118.30, 32.30);
        tapAt(118.31, 32.30);
        String text = ((TextView) activity.findViewById(R.id.contentView)).getText().toString();
        assertTrue(text, text.endsWith(app.getString(R.string.measure_unit_m)));
        // Everything but digits and dots is stripped so the unit text does not reach parseDouble.
        assertEquals(943, Double.parseDouble(text.replaceAll("[^0-9.]", "")), 5);
        // A second click on the line widget ends measuring and hides the callout.
        click(map.widget_measure_line);
        assertFalse(map.mapView.getCallout().isShowing());
    }

    /**
     * Identify with no opened layer only toasts; with L_landuse open, a tap queries that layer and
     * passes the features found to the page.
     */
    @Test
    public void identifyQueryShowsFeaturesAroundTheTapAndHighlightsWithABuffer() {
        click(map.widget_i_query);
        assertEquals(app.getString(R.string.msg_i_query_no_layer), ShadowToast.getTextOfLatestToast());

        map.showLayerById("L_landuse");
        click(map.widget_i_query);
        tapAt(118.295, 32.304);
        String script = lastScript();
        // The tap at 118.295, 32.304 must return 滁河花园地块 but not 中心商务区, so only features around the
        // tap come back, sent to the page through loadIQueryData(...).
        assertTrue(script, script.startsWith("loadIQueryData(") && script.contains("滁河花园地块"));
        assertFalse(script.contains("中心商务区"));
        // The request names the opened layer.
        assertTrue(server.requests().toString().contains("layerIds=L_landuse"));

        // A tap at 118.25, 32.25 finds nothing and gives the no-result toast.
        tapAt(118.25, 32.25);
        assertEquals(app.getString(R.string.msg_i_query_no_result), ShadowToast.getTextOfLatestToast());

        // Highlighting a WKT point with buffer 200 shows the buffer as a double, 200.0; the
        // refresh dialog takes a new value from its first number field, so 300 becomes 300.0.
        map.highlightIQueryResult("POINT (118.3 32.3)", 200);
        TextView bufferValue = activity.findViewById(R.id.buffer_value);
        assertEquals("200.0", bufferValue.getText().toString());
        activity.findViewById(R.id.refresh_buffer).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        edits(dialog)[0].setText("300");
        ok(dialog);
        assertEquals("300.0", bufferValue.getText().toString());
    }

    /**
     * Under Locale.GERMANY a formatted double may use a comma; the buffer value in the iquery
     * request must still be digits with an optional dot fraction.
     */
    @Test
    public void identifyToleranceIsAPlainNumberUnderACommaDecimalLocale() {
        map.showLayerById("L_landuse");
        click(map.widget_i_query);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        // The default locale is process-wide, so it is restored in finally even if the tap throws,
        // keeping later tests on the original locale.
        try {
            tapAt(118.295, 32.304);
        } finally {
            Locale.setDefault(locale);
        }
        // The last iquery request in the log, via a reduce that keeps the later item; get() fails
        // the test when no iquery request was made.
        String request = server.requests().stream().filter(r -> r.contains("/iquery?")).reduce((a, b) -> b).get();
        // The regex replaces the whole request with the buffer value; without a buffer parameter
        // the whole request is matched and the assertion fails.
        assertTrue(request, request.replaceAll(".*[?&]buffer=([^& ]*).*", "$1").matches("[0-9]+(\\.[0-9]+)?"));
    }

    /**
     * In the coordinate dialog the first field is x and the second y: both set moves the centre
     * exactly there, x alone gives the illegal-input toast, and 10, 10 lies outside the map.
     */
    @Test
    public void goesToEnteredCoordinates() {
        click(map.widget_locate_coordinate);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText[] inputs = edits(dialog);
        inputs[0].setText("118.3");
        inputs[1].setText("32.3");
        ok(dialog);
        assertEquals(118.3, map.mapView.getCenter().getX(), 1e-9);
        assertEquals(32.3, map.mapView.getCenter().getY(), 1e-9);

        click(map.widget_locate_coordinate);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        edits(dialog)[0].setText("118.3");
        ok(dialog);
        assertEquals(app.getString(R.string.msg_coordinate_input_illegal), ShadowToast.getTextOfLatestToast());

        click(map.widget_locate_coordinate);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        edits(dialog)[0].setText("10");
        edits(dialog)[1].setText("10");
        ok(dialog);
        assertEquals(app.getString(R.string.msg_coordinate_outside), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Presses the positive button, then pauses briefly so the dialog's result is applied before
     * the caller asserts.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.settle(100);
    }

    /** The number fields of a dialog, in order. */
    private static EditText[] edits(AlertDialog dialog) {
        // Breadth-first walk from the dialog window's decor view collecting every EditText;
        // siblings are queued in child order, and a dialog without fields yields an empty array,
        // so indexing it throws.
        java.util.List<EditText> found = new java.util.ArrayList<>();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof EditText) found.add((EditText) v);
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
        }
        return found.toArray(new EditText[0]);
    }

    /**
     * The tool menu starts folded and its switch toggles it. Clearing removes the opened L_landuse
     * layer from the MapView and empties the default layer session; the remove-list widget removes
     * the overlay layer outright, so layer returns null instead of a hidden layer.
     */
    @Test
    public void clearsLayersAndResultsAndFoldsTheToolMenu() {
        assertEquals(View.GONE, map.menuLayout.getVisibility());
        click(map.widget_map_menu_switch);
        assertEquals(View.VISIBLE, map.menuLayout.getVisibility());

        map.showLayerById("L_landuse");
        assertNotNull(layer("L_landuse"));
        click(map.widget_i_query);
        click(map.widget_clear_layer);
        assertNull(layer("L_landuse"));
        assertTrue(GeDataCenterUtil.getLayerSessionByKey(app, "default").isEmpty());

        click(map.widget_road);
        click(map.widget_remove_list);
        assertNull(layer("overlay"));

        click(map.widget_map_menu_switch);
        assertEquals(View.GONE, map.menuLayout.getVisibility());
    }
}
