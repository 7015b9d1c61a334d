/*
 * Drives InspectActivity under Robolectric with a shadow LocationManager and the paused main
 * looper, and checks the patrol title states, the elapsed-time and distance labels, and the route
 * the server stores. Each test starts a server and logs in through TestBackend, grants fine
 * location and enables GPS with a last known fix. Tests then step the activity by clicking buttons
 * and idling the main looper so that posted work and due timers run. Real sleeps come before each
 * simulated fix because whether a fix is kept depends on wall time, not on the looper clock.
 */
package com.soltazo.onemap.viewPage.inspect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitatro.onemap.arcgiskit.util.WktUtil;
import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import onemapsrv.StandInServer;

/** J38: recording a patrol route from GPS fixes, with its time, length and upload. */
@RunWith(RobolectricTestRunner.class)
public class InspectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocationManager locationManager;
    private InspectActivity activity;

    /**
     * Builds a GPS fix at the given coordinates with 5 m accuracy, stamped with the current wall
     * time and elapsed-realtime clock so it reads as fresh; only latitude and longitude vary
     * between calls.
     */
    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, which tearDown stops.
        server = TestBackend.start();
        TestBackend.login(app, "lina", "Patrol66");
        // Grants fine location and enables the GPS provider so the shadow manager serves the
        // activity's location requests.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This last known fix becomes the route's first point when start is clicked;
        // startWaitsForTheFirstFix clears it to reach the failing branch.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(24.90, 118.60));
    }

    @After
    public void tearDown() {
        server.stop();
        // Drains tasks still queued on the main looper once the server is stopped.
        idle();
    }

    /**
     * Runs every task due now on the paused main looper without advancing its clock, so timers
     * scheduled for later stay queued.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after the click because click handlers may post work that the next assertion depends
     * on.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The action bar title carries the patrol state (ready, running or paused), so tests read
     * state from it.
     */
    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void recordsTimeAndLengthFromFixesUploadsTheRouteAndRefusesEarlyUploads() throws Exception {
        // setup() takes the activity through create, start, resume and visible before any click.
        activity = Robolectric.buildActivity(InspectActivity.class).setup().get();
        idle();
        // Uploading before patrol mode is entered is refused with msg_inspect_not_start.
        click(R.id.btn_inspect_upload);
        assertEquals(app.getString(R.string.msg_inspect_not_start), ShadowToast.getTextOfLatestToast());

        click(R.id.btn_inspect_entry);
        assertEquals(app.getString(R.string.act_title_inspect_start), title());
        click(R.id.btn_inspect_start);
        assertEquals(app.getString(R.string.act_title_inspect_ing), title());
        click(R.id.btn_inspect_upload);
        // Right after start the elapsed time is zero, so upload is refused on time first, before
        // distance is checked.
        assertEquals(app.getString(R.string.msg_inspect_time_na), ShadowToast.getTextOfLatestToast());

        // Advancing the looper clock by one second lets the timer fire once, giving 00:00:01; with
        // no movement yet, upload now fails on distance instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:00:01", text(R.id.tv_inspect_time));
        click(R.id.btn_inspect_upload);
        assertEquals(app.getString(R.string.msg_inspect_distance_na), ShadowToast.getTextOfLatestToast());

        // Fixes are kept at most once a second (wall clock); 0.01° of latitude is about 1.11 km.
        Thread.sleep(1100);
        shadowOf(locationManager).simulateLocation(fix(24.91, 118.60));
        idle();
        assertEquals("1.11", text(R.id.tv_inspect_distance));

        // While paused, three seconds of looper time pass and a fix 0.01° further north arrives,
        // yet neither label moves: pause stops both the timer and point collection.
        click(R.id.btn_inspect_pause);
        assertEquals(app.getString(R.string.act_title_inspect_pause), title());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(1100);
        shadowOf(locationManager).simulateLocation(fix(24.92, 118.60));
        idle();
        assertEquals("00:00:01", text(R.id.tv_inspect_time));
        assertEquals("1.11", text(R.id.tv_inspect_distance));

        // Resuming continues from the paused count: one more second gives 00:00:02, so the three
        // paused seconds are not counted.
        click(R.id.btn_inspect_start);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:00:02", text(R.id.tv_inspect_time));
        Thread.sleep(1100);
        // An eastward fix after resuming brings the route to three points (24.90 start, 24.91, and
        // this one); the fix received while paused is not among them.
        shadowOf(locationManager).simulateLocation(fix(24.92, 118.61));
        idle();
        assertEquals(3, activity.route.getPointCount());
        String length = text(R.id.tv_inspect_distance);

        // waitFor is given a condition on the success toast, so the assertions below run only
        // after the upload has finished.
        click(R.id.btn_inspect_upload);
        TestBackend.waitFor(() -> app.getString(R.string.msg_inspect_upload_success).equals(ShadowToast.getTextOfLatestToast()));
        // The last stored route is the one just uploaded: UseTime is running seconds only (2),
        // Length equals the label text exactly, and Shape is the WKT of the activity's route.
        JsonObject stored = server.routes().get(server.routes().size() - 1);
        assertEquals("lina", stored.get("UserName").getAsString());
        assertEquals("2", stored.get("UseTime").getAsString());
        assertEquals(length, stored.get("Length").getAsString());
        assertEquals(WktUtil.getWkt(activity.route), stored.get("Shape").getAsString());
        // The route keeps its start and stop markers; a new start begins a new route.
        assertEquals(3, activity.graphicsLayer.getNumberOfGraphics());
        // After upload the screen returns to the ready title, so a second upload is refused as not
        // started.
        assertEquals(app.getString(R.string.act_title_inspect_start), title());
        click(R.id.btn_inspect_upload);
        assertEquals(app.getString(R.string.msg_inspect_not_start), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startWaitsForTheFirstFix() {
        // With no last known fix, start has no first point to use.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        activity = Robolectric.buildActivity(InspectActivity.class).setup().get();
        idle();
        click(R.id.btn_inspect_entry);
        click(R.id.btn_inspect_start);
        // Start fails with msg_location_fail, the title stays at ready and the route stays empty.
        assertEquals(app.getString(R.string.msg_location_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.act_title_inspect_start), title());
        assertEquals(0, activity.route.getPointCount());

        // Once a fix arrives through the listener, start succeeds and that fix becomes the single
        // first point.
        shadowOf(locationManager).simulateLocation(fix(24.90, 118.60));
        idle();
        click(R.id.btn_inspect_start);
        assertEquals(app.getString(R.string.act_title_inspect_ing), title());
        assertEquals(1, activity.route.getPointCount());
    }

    @Test
    public void destroyingARunningInspectionStopsTheTimerAndTheFixes() throws Exception {
        ActivityController<InspectActivity> controller = Robolectric.buildActivity(InspectActivity.class).setup();
        activity = controller.get();
        idle();
        click(R.id.btn_inspect_entry);
        click(R.id.btn_inspect_start);
        // Runs the lifecycle down to destroy while the patrol is still running.
        controller.pause().stop().destroy();

        // After destroy, three seconds of looper time and a new fix more than a second later
        // change nothing: time stays 0 and the route keeps only its first point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(1100);
        shadowOf(locationManager).simulateLocation(fix(24.91, 118.60));
        idle();
        assertEquals(0, activity.time);
        assertEquals(1, activity.route.getPointCount());
    }
}
