/*
 * Exercises LayerDownloadActivity and LayerDownloadService against the catalogue LayerFixture
 * builds, with a local HttpServer relaying package requests to the package server. setUp rewrites
 * the saved layers.json and maps.json so package URLs point at that relay, then opens the download
 * list. Each relayed request blocks on the go queue after sending half the package plus one byte,
 * so a test can inspect a partial download and then release it with true or cut it short with
 * false. Clicks do not start the service by themselves: control copies the intent the screen
 * started and feeds it to one shared ServiceController. Waits poll the main looper against a
 * wall-clock limit.
 */
package com.soltazo.onemap.viewPage.layerDownload;

import static com.soltazo.onemap.viewPage.layerManage.LayerFixture.layout;
import static com.soltazo.onemap.viewPage.layerManage.LayerFixture.row;
import static com.soltazo.onemap.viewPage.layerManage.LayerFixture.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.bean.layers.Offline;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.viewPage.layerManage.LayerFixture;
import com.soltazo.onemap.viewPage.layerManage.LayerManageActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * J34: the offline package list, downloading through LayerDownloadService with its broadcasts,
 * cancel, delete and a failed download. The packages come from the stand-in server through a
 * slow link: half of a package at once, one byte more after the service's 500 ms progress
 * interval, the rest when the test lets it go (or the connection is cut).
 */
@RunWith(RobolectricTestRunner.class)
public class LayerDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One Boolean per held relay request: true sends the remainder, false leaves the response
     * short of its declared length.
     */
    private final LinkedBlockingQueue<Boolean> go = new LinkedBlockingQueue<>();
    private LayerFixture fx;
    private HttpServer link;
    private RecyclerView list;
    /**
     * Created on the first control call and reused after it, so a stop intent reaches the same
     * service that holds the running task.
     */
    private ServiceController<LayerDownloadService> service;

    @Before
    public void setUp() throws Exception {
        fx = new LayerFixture(app);
        // Port 0 picks a free loopback port; the cached thread pool lets one held request block
        // without stalling other requests.
        link = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        link.setExecutor(Executors.newCachedThreadPool());
        link.createContext("/", ex -> {
            byte[] body;
            // Fetches the whole package from the server by the same path and query, so the relay
            // knows the full length to declare.
            try (InputStream in = new URL(fx.server.baseUrl() + ex.getRequestURI()).openStream()) {
                body = in.readAllBytes();
            }
            // Declaring the full length lets the client compute a percentage; once half the bytes
            // have arrived it reads at least 50%.
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            int half = body.length / 2;
            out.write(body, 0, half);
            out.flush();
            try {
                Thread.sleep(600);
                out.write(body, half, 1);
                out.flush();
                // take blocks until the test answers; a false skips the remainder, so close()
                // below cuts the connection.
                if (go.take())
                    out.write(body, half + 1, body.length - half - 1);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Short of the length sent, this throws and the server drops the connection.
            ex.close();
        });
        link.start();
        // The URL is built from the bound port, because port 0 was requested.
        String via = "http://127.0.0.1:" + link.getAddress().getPort();
        // Replaces every occurrence of the server's base URL in both saved catalogues with the
        // relay address, so package downloads pass through the relay.
        for (String file : asList("layers.json", "maps.json"))
            GeDataCenterUtil.save(app, file, GeDataCenterUtil.getJsonStr(app, file).replace(fx.server.baseUrl(), via));
        // The activity is created only after the rewrite, so its rows carry relay URLs.
        list = Robolectric.setupActivity(LayerDownloadActivity.class).findViewById(R.id.layer_download_list);
    }

    @After
    public void tearDown() {
        // Answers a request that may still be blocked in take before the relay stops; false ends
        // it short.
        go.add(false);
        link.stop(0);
        fx.close();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Group titles and package labels, top to bottom. */
    private List<String> rows() {
        layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View title = row(list, i).findViewById(R.id.download_expand_group_item_title);
            // Group rows have a title view and child rows do not, which is how the two kinds are
            // told apart.
            rows.add(title != null ? ((TextView) title).getText().toString()
                    : text(row(list, i), R.id.download_expand_child_item_layer_name));
        }
        return rows;
    }

    /**
     * Calls rows() only for its layout pass, so the view holder at that position exists before it
     * is fetched.
     */
    private View layerRow(int position) {
        rows();
        return row(list, position);
    }

    /** Clicks download / stop on a row and hands the service the intent the screen started it with. */
    private void control(int position) {
        layerRow(position).findViewById(R.id.download_expand_child_item_layer_control_layout).performClick();
        // The started intent is round-tripped through a Parcel so the service receives an
        // unmarshalled copy, and the class loader lets its Offline extra be read back.
        Parcel p = Parcel.obtain();
        shadowOf(app).getNextStartedService().writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(p);
        intent.setExtrasClassLoader(Offline.class.getClassLoader());
        p.recycle();
        // The first click creates the service; later clicks reuse it with their new intent.
        service = service == null ? Robolectric.buildService(LayerDownloadService.class, intent).create()
                : service.withIntent(intent);
        // Each call delivers the intent set just above through onStartCommand with startId 1.
        service.startCommand(0, 1);
    }

    /**
     * Polls for up to 10 s of wall time, idling the main looper each round so that broadcasts can
     * update the row, until the control label matches; otherwise the test fails.
     */
    private void awaitControl(int position, int text) {
        String expected = app.getString(text);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (text(layerRow(position), R.id.download_expand_child_item_layer_control_status).equals(expected))
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("row " + position + " never showed " + expected);
    }

    /**
     * The file a downloaded package is stored at: the layer id plus .tpk under Config's download
     * path.
     */
    private File tpk(String layerId) {
        return new File(Config.GetTpkDownloadPath(layerId + ".tpk"));
    }

    @Test
    public void downloadShowsProgressStoresThePackageForTheLayerAndDeletes() throws Exception {
        // Two group headers, then three packages all under the second group; position 4, the last
        // package, shows its update date and its size in KB.
        assertEquals(asList("已下载", "未下载", "电子地图离线包", "道路网离线包", "2010年影像离线包"), rows());
        assertTrue(text(layerRow(4), R.id.download_expand_child_item_layer_status).matches("更新时间：2010-06-01 大小：[0-9.]+KB"));

        // Starting position 4 and waiting for the stop label catches the download while the relay
        // holds it at half plus one byte, so progress is at least 50 and below 100, and the status
        // ends with that same percentage.
        control(4);
        awaitControl(4, R.string.label_layer_download_stop);
        ProgressBar progress = layerRow(4).findViewById(R.id.download_expand_child_item_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(progress.getProgress() >= 50 && progress.getProgress() < 100);
        assertTrue(text(layerRow(4), R.id.download_expand_child_item_layer_status).endsWith("已下载" + progress.getProgress() + "%"));

        // Releases the remainder; the download counts as complete once the package has moved to
        // position 1, under the first group.
        go.add(true);
        for (long end = System.currentTimeMillis() + 10000; !rows().get(1).equals("2010年影像离线包"); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("not completed", System.currentTimeMillis() < end);
        }
        assertEquals(asList("已下载", "2010年影像离线包", "未下载", "电子地图离线包", "道路网离线包"), rows());
        assertEquals(app.getString(R.string.msg_layer_download_success), ShadowToast.getTextOfLatestToast());
        byte[] served;
        try (InputStream in = new URL(fx.server.baseUrl() + "/onemapsrv/tpk/history.tpk").openStream()) {
            served = in.readAllBytes();
        }
        // The stored file has exactly as many bytes as the server serves for this package.
        assertEquals(served.length, tpk("L_history").length());
        assertEquals(tpk("L_history").getPath(), GeDataCenterUtil.GetOfflineData(app).get("L_history").getLocalLayerPath());

        // The offline-only layer can now be switched on, and the map finds its package.
        RecyclerView tree = Robolectric.setupActivity(LayerManageActivity.class).findViewById(R.id.rv);
        titles(tree);
        row(tree, 1).performClick();
        assertEquals("2010年影像", titles(tree).get(5));
        row(tree, 5).findViewById(R.id.switch_button).performClick();
        Layer history = GeDataCenterUtil.getLayerSessionByKey(app, "default").get("L_history");
        GeDataCenterUtil.initDownloadStatus(app, history);
        assertEquals(tpk("L_history").getPath(), history.getOfflinePath());

        // Swipe delete on the downloaded row returns it to the second group and removes both the
        // file and its offline entry.
        layerRow(1).findViewById(R.id.download_expand_child_item_swipe_delete).performClick();
        assertEquals(asList("已下载", "未下载", "电子地图离线包", "道路网离线包", "2010年影像离线包"), rows());
        assertFalse(tpk("L_history").exists());
        assertFalse(GeDataCenterUtil.GetOfflineData(app).containsKey("L_history"));
    }

    @Test
    public void cancelStopsADownloadAndACutConnectionIsReportedAsFailed() {
        control(3);
        awaitControl(3, R.string.label_layer_download_stop);
        // The second click on the same row sends a stop; the label is back to start and hasTask is
        // false at once, with no wait.
        control(3);
        assertEquals(app.getString(R.string.label_layer_download_start),
                text(layerRow(3), R.id.download_expand_child_item_layer_control_status));
        assertFalse(LayerDownloadService.hasTask());
        // Answers the cancelled request's relay handler if it is still waiting, so the false added
        // below is not taken by it.
        go.add(true);

        control(2);
        awaitControl(2, R.string.label_layer_download_stop);
        // Cutting the connection fails the download: the label returns to start, the progress bar
        // hides, nothing moves to the first group, and no file or offline entry remains.
        go.add(false);
        awaitControl(2, R.string.label_layer_download_start);
        assertEquals(View.GONE, layerRow(2).findViewById(R.id.download_expand_child_item_progress).getVisibility());

        assertEquals(asList("已下载", "未下载", "电子地图离线包", "道路网离线包", "2010年影像离线包"), rows());
        assertFalse(tpk("L_roads").exists());
        assertFalse(tpk("base_vec").exists());
        assertTrue(GeDataCenterUtil.GetOfflineData(app).isEmpty());
    }

    /**
     * Clicks a group header's root view, which collapses or expands that group.
     */
    private void clickTitle(int position) {
        layerRow(position).findViewById(R.id.download_expand_group_item_root).performClick();
    }

    @Test
    public void collapsingAGroupHidesOnlyItsRowsAndExpandingBringsThemBackAfterABroadcast() throws Exception {
        // An older package of 2010年影像 is downloaded; its newer one is listed as not downloaded.
        Offline old = new Offline();
        old.setLayerId("L_history");
        old.setName("history");
        old.setLabel("2010年影像旧包");
        old.setSize("1KB");
        old.setUpdateTime("20090101");
        old.setUrl("http://127.0.0.1/none.tpk");
        tpk("L_history").getParentFile().mkdirs();
        // createNewFile returns true only if the file did not exist already, so the package path
        // starts out free.
        assertTrue(tpk("L_history").createNewFile());
        old.setLocalLayerPath(tpk("L_history").getPath());
        GeDataCenterUtil.AppendOfflineData(app, "L_history", old);
        // A new activity is opened because the one from setUp read the offline data before this
        // entry existed.
        list = Robolectric.setupActivity(LayerDownloadActivity.class).findViewById(R.id.layer_download_list);
        assertEquals(asList("已下载", "2010年影像旧包", "未下载", "电子地图离线包", "道路网离线包", "2010年影像离线包"), rows());

        clickTitle(0);
        // Collapsing the first group removes only its child row, and every row below shifts up by
        // one, so position 2 is now the first package of the second group.
        assertEquals(asList("已下载", "未下载", "电子地图离线包", "道路网离线包", "2010年影像离线包"), rows());
        control(2);
        awaitControl(2, R.string.label_layer_download_stop);
        clickTitle(0);
        // After the download has started and its broadcasts have updated the list, expanding
        // restores the hidden row in its old place.
        assertEquals(asList("已下载", "2010年影像旧包", "未下载", "电子地图离线包", "道路网离线包", "2010年影像离线包"), rows());
    }

    @Test
    public void serviceLetsItsThreadGoAndReportsErrorsAndNetworkFailuresAsFailed() throws Exception {
        List<String> got = new ArrayList<>();
        // Records the layer id and the part of the action before the @ for each complete or fail
        // broadcast the service sends.
        IntentFilter filter = new IntentFilter("DownloadComplete@com.geone.qipsmartplan");
        filter.addAction("DownloadFail@com.geone.qipsmartplan");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getStringExtra("layerid") + " " + intent.getAction().split("@")[0]);
            }
        }, filter);
        // A sticky restart hands the service no intent.
        service = Robolectric.buildService(LayerDownloadService.class).create();
        service.get().onStartCommand(null, 0, 1);

        int closed;
        // Binds a free port and closes it at once, leaving a port with nothing listening, so the
        // third download fails to connect.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        // Three downloads straight to the server, bypassing the relay: an existing package, a
        // missing path and the closed port; only the first completes.
        String[][] downloads = {{"L_history", fx.server.baseUrl() + "/onemapsrv/tpk/history.tpk"},
                {"L_missing", fx.server.baseUrl() + "/onemapsrv/tpk/missing.tpk"}, {"L_down", "http://127.0.0.1:" + closed + "/x.tpk"}};
        for (String[] d : downloads) {
            Offline offline = new Offline();
            offline.setLayerId(d[0]);
            service.get().onStartCommand(new Intent().putExtra("url", d[1]).putExtra("offline", offline), 0, 1);
        }
        // Waits up to 10 s until all three broadcasts have arrived, the service reports no task
        // and no thread is still inside complete, so the file and offline-data checks below see
        // the final state.
        for (long end = System.currentTimeMillis() + 10000; got.size() < 3 || LayerDownloadService.hasTask() || inComplete(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(got + " hasTask " + LayerDownloadService.hasTask(), System.currentTimeMillis() < end);
        }
        // Sorted, because the three downloads can finish in any order.
        java.util.Collections.sort(got);
        assertEquals(asList("L_down DownloadFail", "L_history DownloadComplete", "L_missing DownloadFail"), got);
        assertEquals(app.getString(R.string.msg_layer_download_success), ShadowToast.getTextOfLatestToast());
        assertTrue(tpk("L_history").exists());
        assertFalse(tpk("L_missing").exists());
        assertEquals(asList("L_history"), new ArrayList<>(GeDataCenterUtil.GetOfflineData(app).keySet()));
    }

    /** True while a download's callback thread is still inside complete. */
    private static boolean inComplete() {
        // Scans the stack of every live thread for a LayerDownloadService.complete frame, which
        // lets the wait above cover completion work that runs after the broadcast.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().equals(LayerDownloadService.class.getName()) && frame.getMethodName().equals("complete"))
                    return true;
        return false;
    }
}
