/*
 * Checks how TokenUtil gets gateway and platform tokens, keeps them until they expire, and how
 * OneMapView puts a token on a layer URL. setUp stores the app IP, then saves a login reply and
 * the map config fetched from a local server, in the same form a real session would. Each token
 * request goes through a callback that fills a one-slot box, and await turns it into a blocking
 * call by running the main looper. The last test uses a second HttpServer that never returns a
 * token, to exercise the blocking form of getUserCredentials.
 */
package com.soltazo.onemap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.esri.core.io.UserCredentials;
import com.evanokhttp3lib.HttpInfo;
import com.evanokhttp3lib.OkHttpUtil;
import com.mitatro.onemap.arcgiskit.map.GeoneMapView;
import com.mitatro.onemap.arcgiskit.map.GeoneUserCredentials;
import com.soltazo.onemap.bean.UserInfo;
import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.config.TargetConfig;
import com.soltazo.onemap.utilPage.OneMapView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import onemapsrv.StandInServer;

/** J28, token part: gateway and platform tokens from the server, cached until they expire, handed to layers. */
@RunWith(RobolectricTestRunner.class)
// the token beans read the clock that the test advances
@org.robolectric.annotation.Config(instrumentedPackages = "com.soltazo.onemap.bean")
public class TokenUtilTest {
    private StandInServer server;
    private AppCompatActivity activity;

    /**
     * Sends one blocking GET to the local server and returns the response body text, so setUp can
     * save real server replies.
     */
    private String get(String path) {
        return OkHttpUtil.getDefault().doSync(HttpInfo.Builder().setUrl(server.baseUrl() + path).setRequestType(2).build()).getRetDetail();
    }

    @Before
    public void setUp() {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The IP must be stored before the next line reads it back into TargetConfig.AppIP, which
        // holds the address that URLs are built against.
        GeDataCenterUtil.updateAppIP(activity, "127.0.0.1:" + server.port());
        TargetConfig.AppIP = GeDataCenterUtil.getAppIP(activity);
        Config.CommonLogUrl = server.baseUrl() + "/log/write";
        // what a login and the map screen leave behind
        GeDataCenterUtil.save(activity, "infos.json", get("/onemapsrv/login?UserName=zhangwei&pwd=Plan2024"));
        GeDataCenterUtil.setUserInfo(new UserInfo("zhangwei", "Plan2024", "规划编制科"));
        // The token endpoints are looked up from this saved map config, so it has to exist before
        // any token is requested.
        GeDataCenterUtil.save(activity, "maps.json", get("/onemapsrv/module/map?appid=qzonemap2000&user=zhangwei"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 10 s, idling the main looper on each round so that callbacks posted to it
     * can run and fill box[0]. It fails with "no answer" if the slot is still null at the
     * deadline, and otherwise returns its content with an unchecked cast.
     */
    private static <T> T await(Object[] box) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (box[0] == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no answer", box[0]);
        @SuppressWarnings("unchecked") T t = (T) box[0];
        return t;
    }

    /**
     * The callback stores either the credentials or the failure message in the same slot, so a
     * failure ends the wait at once and shows up in the assertion text instead of as a timeout.
     */
    private String token(String tokenName) {
        final Object[] box = new Object[1];
        TokenUtil.getUserCredentials(activity, tokenName, new GeoneMapView.CredentialCallBack() {
            @Override
            public void onGetData(UserCredentials credentials) {
                box[0] = credentials;
            }

            @Override
            public void onFail(String message) {
                box[0] = message;
            }
        });
        Object answer = await(box);
        // The answer goes in as the assertion message, so a failure string returned by onFail is
        // printed.
        assertTrue(String.valueOf(answer), answer instanceof GeoneUserCredentials);
        return ((UserCredentials) answer).getToken();
    }

    @Test
    public void tokensAreFetchedCachedAndRenewedAfterExpiry() {
        String gateway = token("gateway");
        String platform = token("pt_platform");
        assertTrue(gateway, gateway.startsWith("ga"));
        assertTrue(platform, platform.startsWith("pl"));
        assertEquals(gateway, token("gateway"));
        assertEquals(platform, token("pt_platform"));

        // the server's tokens last two hours
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2).plusSeconds(1));
        // After the clock moves past the two-hour lifetime, each name must give a new token, so an
        // expired cached token is not reused.
        assertNotEquals(gateway, token("gateway"));
        assertNotEquals(platform, token("pt_platform"));
    }

    @Test
    public void theMapViewHandsTokensToItsLayers() {
        // Only baseLayerImg is picked from the saved base-map list; if no entry has that name,
        // imagery stays null.
        OneMapView map = new OneMapView(activity);
        final Object[] box = new Object[1];
        Layer imagery = null;
        for (Layer l : GeDataCenterUtil.getBaseMapList(activity)) {
            if ("baseLayerImg".equals(l.getName())) imagery = l;
        }
        map.getMapLayer(imagery, new GeoneMapView.LayerCallBack() {
            @Override
            public void onGetData(com.esri.android.map.Layer layer) {
                box[0] = layer;
            }

            @Override
            public void onFail(String message) {
                box[0] = message;
            }
        });
        Object layer = await(box);
        assertTrue(String.valueOf(layer), layer instanceof com.esri.android.map.Layer);
        // The gateway token is fetched again here, after the layer is built; it is expected to be
        // the cached token, so the two strings match.
        assertEquals(server.baseUrl() + "/onemapsrv/rest/services/img/MapServer?access_token=" + token("gateway"),
                ((com.esri.android.map.Layer) layer).getUrl());
    }

    @Test
    public void theBlockingFormKeepsNoEmptyTokenAndAsksAgain() throws Exception {
        // a token server that answers each login with 200 and a body holding no token
        AtomicInteger logins = new AtomicInteger();
        // Port 0 lets the system choose a free loopback port; its number is read back on the next
        // lines.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", ex -> {
            logins.incrementAndGet();
            byte[] body = "{\"error\":\"invalid_grant\",\"token\":\"\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        try {
            String via = "http://127.0.0.1:" + refusing.getAddress().getPort();
            // Replacing the main server's base URL with this server's address in maps.json sends
            // every token login to the server that refuses.
            GeDataCenterUtil.save(activity, "maps.json", GeDataCenterUtil.getJsonStr(activity, "maps.json").replace(server.baseUrl(), via));
            // Two rounds with two names each: if an empty token were cached, the second round
            // would skip its logins.
            for (int i = 0; i < 2; i++) {
                assertNull(TokenUtil.getUserCredentials(activity, "gateway"));
                // a failed platform login hands over the token URL, as before
                assertEquals(via + "/onemapsrv/platform/token?client=onemap", TokenUtil.getUserCredentials(activity, "pt_platform").getToken());
            }
            // Four logins means all four calls went to the server, so no empty token was kept
            // between calls.
            assertEquals(4, logins.get());
        } finally {
            // stop(0) closes at once without waiting for exchanges to finish.
            refusing.stop(0);
        }
    }
}
