/*
 * Checks InspectHistoryActivity against a server started by TestBackend: one route is posted
 * directly over HTTP as if it had been uploaded a day ago. The activity then loads the user's
 * routes and groups them under per-day header rows, and the time filter can widen the range.
 * Clicking a route row opens a map container with the route drawn, and back presses close the map
 * before the screen. The list fills asynchronously, so assertions wait through TestBackend.waitFor
 * before reading the adapter.
 */
package com.soltazo.onemap.viewPage.inspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.core.geometry.Polyline;
import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.InspectHistoryData;
import com.soltazo.onemap.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import onemapsrv.StandInServer;

/** J39: the user's patrol history from the server, filtered by time, and a route replayed on the map. */
@RunWith(RobolectricTestRunner.class)
public class InspectHistoryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private InspectHistoryActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        TestBackend.login(app, "lina", "Patrol66");
    }

    @After
    public void tearDown() {
        server.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A route uploaded yesterday, as the patrol screen would. */
    private void uploadYesterday() throws Exception {
        // A fixed locale keeps the formatted timestamps independent of the JVM default locale.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Start is exactly 24 hours before now; the end is 600000 ms (10 minutes) later, matching
        // UseTime=600 seconds, which the list shows as 00:10:00.
        long start = System.currentTimeMillis() - 24 * 3600 * 1000L;
        String url = server.baseUrl() + "/onemapsrv/getBQueryResult?appid=qzonemap2000&name=uploadRoute&StartTime="
                + f.format(new Date(start)) + "&EndTime=" + f.format(new Date(start + 600000)) + "&UseTime=600&Length=0.85&UserName=lina";
        // Shape travels in the POST form body while every other field rides in the query string;
        // the response is only closed, never checked.
        new OkHttpClient().newCall(new Request.Builder().url(url).post(new FormBody.Builder()
                .add("Shape", "LINESTRING (118.3 32.3, 118.305 32.3, 118.305 32.305)").build()).build()).execute().close();
    }

    /**
     * Flattens the adapter into strings so a single assertion checks both order and content: a
     * header row becomes its title, and a route row becomes the first 10 characters of its start
     * time (yyyy-MM-dd), then its distance and its time.
     */
    private List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            InspectHistoryData d = (InspectHistoryData) list.getAdapter().getItem(i);
            out.add(d.getIsTitle() ? d.getTitle() : d.getStartTime().substring(0, 10) + " " + d.getDistance() + " " + d.getTime());
        }
        return out;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRoutesSinceTheChosenTimeAndReplaysOneOnTheMap() throws Exception {
        uploadYesterday();
        // Expected dates come from the same 24-hour offset the upload used, so the test holds
        // whatever day it runs on.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        String yesterdayTitle = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        activity = Robolectric.buildActivity(InspectHistoryActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.inspect_history_list_view);
        // The last three days hold only yesterday's route.
        TestBackend.waitFor(() -> list.getAdapter().getCount() > 0);
        // One header and one row: Length 0.85 is shown with a km suffix and UseTime 600 as
        // 00:10:00.
        assertEquals("[" + yesterdayTitle + ", " + yesterday + " 0.85 km 00:10:00]", rows(list).toString());

        // All time: the seeded route too, newest first, each day under its header.
        activity.findViewById(R.id.inspect_filter_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the switch shows the filter shadow; item 0 of the filter list is the all-time
        // choice, and its label replaces the switch text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inspect_filter_shadow).getVisibility());
        ((ListView) activity.findViewById(R.id.inspect_filter_list_view)).performItemClick(null, 0, 0);
        assertEquals("全部", text(R.id.inspect_filter_switch));
        // Four rows, two headers and two routes; the older route is the server's own, 2.61 km over
        // 40 minutes, listed after yesterday's.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("[" + yesterdayTitle + ", " + yesterday + " 0.85 km 00:10:00, 2024年03月05日, 2024-03-05 2.61 km 00:40:00]", rows(list).toString());

        // Position 3 is the older route's row; replaying it shows the map with three graphics, the
        // first holding a 4-point polyline whose last vertex has x 118.319, and the end-time label
        // shows the route's end.
        list.performItemClick(null, 3, 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_map_container).getVisibility());
        assertEquals(3, activity.routeLayer.getNumberOfGraphics());
        Polyline line = (Polyline) activity.routeLayer.getGraphic(activity.routeLayer.getGraphicIDs()[0]).getGeometry();
        assertEquals(4, line.getPointCount());
        assertEquals(118.319, line.getPoint(3).getX(), 1e-9);
        assertEquals("2024-03-05 09:40:00", text(R.id.history_detail_end));

        // Back closes the map first, then the screen.
        activity.onBackPressed();
        // The one-second idle lets posted hiding work run before the container's visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.history_map_container).getVisibility());
        // The first back press only hides the map, so the activity is not finishing yet.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noRecentRouteGivesTheNoDataMessage() throws Exception {
        // Without an upload, the default range holds no route (the server's older one is outside
        // it), so the no-data toast appears and the adapter stays empty.
        activity = Robolectric.buildActivity(InspectHistoryActivity.class).setup().get();
        TestBackend.waitFor(() -> app.getString(R.string.msg_common_no_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) activity.findViewById(R.id.inspect_history_list_view)).getAdapter().getCount());
    }
}
