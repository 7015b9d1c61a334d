package com.soltazo.onemap.viewPage.mappage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.esri.android.map.Layer;
import com.esri.core.geometry.Point;
import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;
import com.soltazo.onemap.bean.eventMsg.MessageEvent;
import com.soltazo.onemap.hik.CameraActivity;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.viewPage.inspect.InspectHistoryActivity;
import com.soltazo.onemap.viewPage.mappage.managers.AndroidToJS;
import com.soltazo.onemap.viewPage.setting.ChangePasswordActivity;
import com.soltazo.onemap.viewPage.webView.CommonWebActivity;
import com.soltazo.onemap.viewPage.webView.PdfActivity;

import onemapsrv.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

/** J25–J27: the map page's bridge, meeting markers, panoramas, the public account and cameras. */
@RunWith(RobolectricTestRunner.class)
public class MapBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private MapMainActivity activity;
    private MapMainFragment map;
    private AndroidToJS bridge;

    @After
    public void tearDown() {
        TestBackend.stop(server);
    }

    @Before
    public void setUp() {
        server = TestBackend.start();
        assertEquals("", TestBackend.login(app, "zhangwei", "Plan2024"));
        activity = Robolectric.buildActivity(MapMainActivity.class, new Intent(app, MapMainActivity.class)).setup().get();
        map = activity.mapFragment;
        TestBackend.settle(1000);
        bridge = (AndroidToJS) ((ShadowWebView) shadowOf(map.webView)).getJavascriptInterface("androidExecuter");
    }

    private String lastScript() {
        return ((ShadowWebView) shadowOf(map.webView)).getLastEvaluatedJavascript();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private Layer layer(String name) {
        for (Layer l : map.mapView.getLayers()) {
            if (name.equals(l.getName())) return l;
        }
        return null;
    }

    private void tapAt(double x, double y) {
        Point p = map.mapView.toScreenPoint(new Point(x, y));
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) p.getX(), (float) p.getY(), 0));
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, (float) p.getX(), (float) p.getY(), 0));
        TestBackend.settle(100);
    }

    @Test
    public void pageCallsReachTheMapAndItsAnswersReachThePage() {
        bridge.getLoginInfo();
        assertTrue(lastScript().startsWith("callBackGetLoginInfo({") && lastScript().contains("\"userAccount\":\"zhangwei\""));

        bridge.showLayerById("L_roads");
        TestBackend.settle(200);
        assertTrue(layer("L_roads").isVisible());
        assertEquals(app.getString(R.string.msg_layer_opened, "道路网"), ShadowToast.getTextOfLatestToast());
        bridge.getActiveLayers();
        assertTrue(lastScript(), lastScript().startsWith("callBackGetActiveLayers(") && lastScript().contains("L_roads"));
        bridge.hideLayerById("L_roads");
        assertFalse(layer("L_roads").isVisible());

        bridge.loadUrl("规划公示", "http://127.0.0.1/notice", "");
        Intent page = started();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("规划公示", page.getStringExtra("title"));
        bridge.loadUrl("说明", "http://127.0.0.1/manual.pdf", "pdf");
        assertEquals(PdfActivity.class.getName(), started().getComponent().getClassName());

        bridge.startActivity(InspectHistoryActivity.class.getName(), "{\"from\":\"map\"}");
        Intent screen = started();
        assertEquals(InspectHistoryActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("map", screen.getStringExtra("from"));
        bridge.startActivity(ChangePasswordActivity.class.getName(), ""); // not a screen pages open
        assertNull(started());

        bridge.setWVHeight(-1, "up");
        TestBackend.settle(100);
        assertEquals(map.constraintLayout.getHeight(), map.mQueryLayout.getHeight());
    }

    @Test
    public void layerWithoutOpacityShowsAndActiveLayersAnswerWithoutBaseMap() {
        String layers = GeDataCenterUtil.getJsonStr(app, "layers.json");
        GeDataCenterUtil.save(app, "layers.json", layers.replace("\"opacity\":\"0.9\"", "\"opacity\":\"\""));
        bridge.showLayerById("L_roads");
        TestBackend.settle(200);
        bridge.hideLayerById("L_roads");
        bridge.showLayerById("L_roads");
        assertEquals(1f, layer("L_roads").getOpacity(), 0f);
        bridge.hideLayerById("L_roads");

        String maps = GeDataCenterUtil.getJsonStr(app, "maps.json");
        GeDataCenterUtil.save(app, "maps.json", maps.replace("\"baseLayer\"", "\"vecLayer\""));
        map.reloadBaseMap();
        bridge.getActiveLayers();
        assertTrue(lastScript(), lastScript().startsWith("callBackGetActiveLayers("));
    }

    @Test
    public void meetingMarkersAreDrawnReturnedShownAndFocused() {
        EventBus.getDefault().post(new MessageEvent("{\"id\":\"m1\",\"detailId\":\"d1\"}", "GoToDraw"));
        TestBackend.settle(100);
        assertEquals("drawMeeting(\"m1\",\"d1\")", lastScript());
        assertEquals(View.GONE, activity.findViewById(R.id.tool_bar_query).getVisibility());
        assertEquals(View.GONE, map.widget_i_query.getVisibility());

        bridge.startDraw("point");
        tapAt(118.31, 32.31);
        bridge.getGraphics();
        assertTrue(lastScript(), lastScript().startsWith("callBackGetGraphics(\"POINT (118.31"));
        bridge.undoDraw();
        bridge.getGraphics();
        assertFalse(lastScript(), lastScript().contains("POINT (118.31"));
        bridge.endDraw();

        bridge.loadMeetingDetails("[{\"id\":\"m1\",\"content\":\"东部产业园现场踏勘\",\"wkt\":\"POINT (118.33 32.296)\"}]");
        bridge.locateDetail(0, "m1", "118.33", "32.296");
        TestBackend.settle(100);
        assertEquals(118.33, map.mapView.getCenter().getX(), 1e-9);
        assertEquals("东部产业园现场踏勘", ((TextView) activity.findViewById(R.id.meetingContentView)).getText().toString());
        tapAt(118.33, 32.296);
        assertEquals("getMeetingDetail(0)", lastScript());

        bridge.quitDrawMeeting();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tool_bar_query).getVisibility());
        assertEquals(View.VISIBLE, map.widget_i_query.getVisibility());
    }

    @Test
    public void panoramaPublicAccountAndCameraOpenTheirPages() {
        map.widget_pano.performClick();
        TestBackend.settle(300);
        assertEquals(View.VISIBLE, map.panoShadow.getVisibility());
        ListView list = activity.findViewById(R.id.pano_list_view);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent pano = started();
        assertEquals("中心商务区全景", pano.getStringExtra("title"));
        assertTrue(pano.getStringExtra("url").endsWith("/sxmobileweb/#/pano/cbd"));
        assertTrue(server.requests().toString().contains("name=qjquery"));

        map.widget_cafe.performClick();
        Intent cafe = started();
        assertTrue(cafe.getBooleanExtra("transparent", false));
        assertTrue(cafe.getStringExtra("url").endsWith("/sxmobileweb/#/h5/cafe"));

        bridge.showCamera("2", "127.0.0.1", "554", "admin", "Cam#1");
        TestBackend.settle(400);
        Intent camera = started();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        CameraActivity viewer = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        ShadowVideoView video = shadowOf((VideoView) viewer.findViewById(R.id.camera_video));
        assertEquals("rtsp://admin:Cam%231@127.0.0.1:554/Streaming/Channels/201", video.getVideoURIString());
        assertNotNull(viewer.findViewById(R.id.camera_message));
    }
}
