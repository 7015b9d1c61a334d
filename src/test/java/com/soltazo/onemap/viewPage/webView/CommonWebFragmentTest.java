/*
 * Robolectric tests that drive the JavaScript bridge the web fragment registers as
 * androidExecuter, and check what the page gets back through the last evaluated script, started
 * screens, toasts and the default EventBus. setUp opens a CommonWebActivity and takes the bridge
 * object from the shadow WebView. Each test then calls bridge methods and answers the screens they
 * start with answer() or takePhoto(), which consume pending start-for-result requests one at a
 * time. Upload tests run against TestBackend's StandInServer, or against a local HttpServer that
 * returns 502. The OCR test sends every connection to a closed port through the default
 * ProxySelector. Global state changed by a test (TargetConfig.AppIP, ProxySelector) is put back in
 * finally blocks.
 */
package com.soltazo.onemap.viewPage.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;
import com.soltazo.onemap.bean.eventMsg.MessageEvent;
import com.soltazo.onemap.config.TargetConfig;
import com.soltazo.onemap.util.HttpUtil;
import com.soltazo.onemap.utilPage.ShapeMapActivity;
import com.soltazo.onemap.utilPage.ShapeSelectorActivity;
import com.soltazo.onemap.utilPage.form.LocationPickerActivity;
import com.soltazo.onemap.utilPage.form.SelectorActivity;
import com.soltazo.onemap.viewPage.setting.ChangePasswordActivity;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import onemapsrv.Req;
import onemapsrv.StandInServer;

/** J41: calls from the page's androidExecuter object and what they hand back to the page. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebFragmentTest {
    private CommonWebActivity act;
    private WebView web;
    private CommonWebFragment.AndroidToJS bridge;

    @Before
    public void setUp() {
        act = CommonWebActivityTest.open(h -> CommonWebActivity.startAct(h, "事件上报", "http://127.0.0.1/h5/report"));
        web = CommonWebActivityTest.webView(act);
        // The bridge is the object the fragment added as a JavaScript interface under the name
        // androidExecuter. The cast fails if a different type was registered under that name.
        bridge = (CommonWebFragment.AndroidToJS) shadowOf(web).getJavascriptInterface("androidExecuter");
    }

    /**
     * Only the most recent evaluateJavascript call is kept, so each assertion must come right
     * after the bridge call that produced its script.
     */
    private String lastScript() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** Answers the screen the page started for a result, as that screen would. */
    private Intent answer(Class<?> started, int resultCode, Intent data) {
        // Consumes the next pending start-for-result request and checks that it is for the
        // expected screen. It returns that request's intent so callers can check the extras the
        // bridge put on it.
        ShadowActivity.IntentForResult request = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(started.getName(), request.intent.getComponent().getClassName());
        // receiveResult looks up the request code recorded for this intent and calls the
        // activity's onActivityResult with it, which lets the result reach the fragment.
        shadowOf(act).receiveResult(request.intent, resultCode, data);
        return request.intent;
    }

    @Test
    public void pickersAndOpenedScreensReportBackToThePage() {
        bridge.selectPoint();
        answer(LocationPickerActivity.class, Activity.RESULT_OK, new Intent().putExtra("centerX", 117.25).putExtra("centerY", 31.5));
        // The centerX and centerY extras appear unformatted as the two arguments, x first.
        assertEquals("onPointSelected(117.25,31.5)", lastScript());

        bridge.selectShape();
        answer(ShapeSelectorActivity.class, Activity.RESULT_OK, new Intent().putExtra("SHAPE", "POLYGON ((0 0,1 0,1 1,0 0))"));
        assertEquals("onShapeSelected('POLYGON ((0 0,1 0,1 1,0 0))')", lastScript());

        bridge.selectShape();
        answer(ShapeSelectorActivity.class, Activity.RESULT_CANCELED, null);
        // A cancelled shape pick evaluates nothing, so the last script is still the one from the
        // earlier successful pick.
        assertEquals("onShapeSelected('POLYGON ((0 0,1 0,1 1,0 0))')", lastScript());

        // Keys of the JSON argument become extras of the started intent: title arrives as the
        // title string extra.
        bridge.startActivity(SelectorActivity.class.getName(), "{\"title\":\"选择用途\"}");
        Intent started = answer(SelectorActivity.class, Activity.RESULT_CANCELED, null);
        assertEquals("选择用途", started.getStringExtra("title"));
        // Even a cancelled result from a screen opened by name tells the page, through
        // onWebViewClosed().
        assertEquals("onWebViewClosed()", lastScript());

        bridge.loadUrlForResult("规划说明", "127.0.0.1/doc/plan.pdf", "pdf");
        started = answer(PdfActivity.class, Activity.RESULT_OK, null);
        assertEquals("http://127.0.0.1/doc/plan.pdf", started.getStringExtra("url"));

        // showShape uses a plain start rather than a start for result, so it is read with
        // getNextStartedActivity.
        bridge.showShape("地块", "POINT (117 31)");
        started = shadowOf(act).getNextStartedActivity();
        assertEquals(ShapeMapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("POINT (117 31)", started.getStringExtra("SHAPE"));
        assertEquals("地块", started.getStringExtra("ACT_TITLE"));
    }

    @Test
    public void onlyThePagesScreensOpenByNameAndAClosedPageLeavesTheEventBus() {
        while (shadowOf(act).getNextStartedActivityForResult() != null) ; // the login screen, when no user is set
        // ChangePasswordActivity is not among the screens the bridge opens by name, so no request
        // is left after this call.
        bridge.startActivity(ChangePasswordActivity.class.getName(), null);
        assertNull(shadowOf(act).getNextStartedActivityForResult());

        Fragment page = act.getSupportFragmentManager().findFragmentById(R.id.web_view_content_frame);
        assertTrue(EventBus.getDefault().isRegistered(page));
        // commitNow removes the fragment synchronously, so its teardown runs before the check. The
        // fragment must unregister itself from the default bus at that point.
        act.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(page));
    }

    public static class DrawSubscriber {
        MessageEvent event;

        @Subscribe
        public void onEvent(MessageEvent event) {
            this.event = event;
        }
    }

    @Test
    public void cacheGoToDrawAndClose() {
        // A key that was never set hands '{}' to the named callback.
        bridge.getCache("draft", "onDraft");
        assertEquals("onDraft('{}')", lastScript());
        // The stored JSON text comes back wrapped in single quotes, with its double quotes left as
        // they are.
        bridge.setCache("draft", "{\"n\":1}");
        bridge.getCache("draft", "onDraft");
        assertEquals("onDraft('{\"n\":1}')", lastScript());

        DrawSubscriber subscriber = new DrawSubscriber();
        // The subscriber is registered only around this call and removed in finally, so the shared
        // default bus keeps no test subscriber for later tests. Delivery is synchronous, so the
        // event is recorded before goToDraw returns.
        EventBus.getDefault().register(subscriber);
        try {
            bridge.goToDraw("m1", "d2");
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        assertEquals("GoToDraw", subscriber.event.getTag());
        assertEquals("{\"id\":\"m1\",\"detailId\":\"d2\"}", subscriber.event.getMessage());
        // goToDraw also finishes the activity after posting.
        assertTrue(act.isFinishing());
    }

    @Test
    public void closeShowsTheMessageOfASuccess() {
        bridge.closeAct(true, "已提交");
        assertTrue(act.isFinishing());
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoFromTheGalleryIsUploadedAndItsIdGivenToThePage() throws IOException {
        StandInServer server = TestBackend.start();
        try {
            // The upload is tagged with this logged-in account, which is checked below.
            TestBackend.login(act, "zhangwei", "Plan2024");
            File photo = new File(act.getCacheDir(), "site.jpg");
            try (FileOutputStream stream = new FileOutputStream(photo)) {
                // A real 64x48 JPEG is written so that the picked Uri decodes to an image.
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            bridge.uploadPicture();
            ArrayList<View> buttons = new ArrayList<>();
            // uploadPicture shows a choice inside parentLayout. Its 相册 button starts the
            // ACTION_PICK gallery request.
            act.findViewById(R.id.parentLayout).findViewsWithText(buttons, "相册", View.FIND_VIEWS_WITH_TEXT);
            buttons.get(0).performClick();
            ShadowActivity.IntentForResult request = shadowOf(act).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, request.intent.getAction());
            shadowOf(act).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

            // The upload runs off the main thread, so the test waits until the page callback
            // appears.
            TestBackend.waitFor(() -> lastScript() != null && lastScript().startsWith("loadImg("));
            Map.Entry<String, Req.Part> upload = server.uploads().entrySet().iterator().next();
            assertEquals("loadImg('" + upload.getKey() + "')", lastScript());
            assertEquals("ReportEvent", upload.getValue().folder);
            assertEquals("zhangwei", upload.getValue().account);
        } finally {
            TestBackend.stop(server);
        }
    }

    @Test
    public void anUploadAnsweredWithAnErrorPageGivesAFailedResult() throws Exception {
        // Port 0 lets the system choose a free port. The handler answers every path with 502 and
        // an HTML body.
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", ex -> {
            byte[] body = "<html>502 Bad Gateway</html>".getBytes("UTF-8");
            ex.sendResponseHeaders(502, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        proxy.start();
        // AppIP is a global that uploadImage uses to reach the server, so it is saved here and
        // restored in finally.
        String appIp = TargetConfig.AppIP;
        TargetConfig.AppIP = "127.0.0.1:" + proxy.getAddress().getPort();
        try {
            LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
            // The callback's file is turned into a string so that a missing result ("null") and a
            // status of 0 can be told apart.
            HttpUtil.uploadImage("ReportEvent", "zhangwei", Collections.singletonList(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), 80,
                    file -> results.add(String.valueOf(file == null ? null : file.getStatus())));
            // A 502 HTML answer must give status 0, not a null result or silence. poll waits at
            // most 10 seconds.
            assertEquals("0", results.poll(10, TimeUnit.SECONDS));
        } finally {
            TargetConfig.AppIP = appIp;
            proxy.stop(0);
        }
    }

    /** Takes the photo the camera was asked for: writes a JPEG where the request says. */
    private void takePhoto() throws IOException {
        // The camera request carries EXTRA_OUTPUT. The JPEG is written under the app's external
        // camera directory, using the Uri's last path segment as the file name.
        ShadowActivity.IntentForResult request = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(act.getExternalFilesDir("camera"), out.getLastPathSegment());
        try (FileOutputStream stream = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        // The data intent is null because the camera writes to EXTRA_OUTPUT instead of returning
        // the image.
        shadowOf(act).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void captureGivesThePhotoOrItsOcrResultAndOcrFailsHere() throws Exception {
        // With true as the third argument, the photo itself reaches the page as the string
        // argument of callBackGetCapture.
        bridge.callCapture("1200", "50", true);
        takePhoto();
        assertTrue(lastScript(), lastScript().startsWith("callBackGetCapture('/9j/"));

        // the OCR service is out of reach here: any connection goes to a closed local port
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            // With false as the third argument, the capture makes a network request that hits the
            // closed port. The loop below waits for the toast that reports the failure.
            bridge.callCapture("900", "80", false);
            takePhoto();
            // Waits up to 300 rounds of 50 ms (15 s). It idles the main looper each round so that
            // callbacks posted from background threads run and the toast can appear.
            for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // The default ProxySelector is global, so it is restored even when the wait throws.
            ProxySelector.setDefault(system);
        }
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // After the failure, the page's last script is still a callBackGetCapture call.
        assertTrue(lastScript().startsWith("callBackGetCapture('/9j/"));
    }
}
