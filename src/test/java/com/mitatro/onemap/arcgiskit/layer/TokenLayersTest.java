/*
 * Builds layers through GeoneMapView.getMapLayer from a LayerBean for each layer type string. It
 * checks that tiles and exported images come back as PNG from the local server with valid
 * credentials, and do not come back with made-up ones. No credential lookup happens: the
 * overridden fetchCredentials answers with whatever layer() last stored in the credentials field.
 * Tokens are first obtained by posting to the server's token endpoints with OkHttp. Each layer is
 * waited on through its service executor before it is read, so its initialisation has run.
 */
package com.mitatro.onemap.arcgiskit.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.esri.android.map.Layer;
import com.esri.core.geometry.Envelope;
import com.esri.core.io.UserCredentials;
import com.google.gson.JsonParser;
import com.mitatro.onemap.arcgiskit.bean.LayerBean;
import com.mitatro.onemap.arcgiskit.map.GeoneMapView;
import com.mitatro.onemap.arcgiskit.map.GeoneUserCredentials;

import java.util.Arrays;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import onemapsrv.StandInServer;

/** Layers built by GeoneMapView fetch from the stand-in server with the token in the URL they build. */
@RunWith(RobolectricTestRunner.class)
public class TokenLayersTest {
    /**
     * Key shared by the wmts and plain tiled layers. The "0000" case shows that a different key
     * gets no PNG.
     */
    private static final String KEY = "5f1c0a7e93d24b6a";
    /**
     * Bounds requested in every getImage export below.
     */
    private static final Envelope EXTENT = new Envelope(118.27, 32.28, 118.35, 32.34);
    private StandInServer server;
    private UserCredentials credentials;
    private GeoneMapView map;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // The override calls back at once with the credentials field, so layer creation uses
        // exactly the credentials the current test chose.
        map = new GeoneMapView(RuntimeEnvironment.getApplication()) {
            @Override
            protected void fetchCredentials(String tokenType, CredentialCallBack callback) {
                callback.onGetData(credentials);
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The layer GeoneMapView builds for the bean, once its service executor has run its initialisation. */
    private Layer layer(String type, String service, String visibleLayers, UserCredentials credentials) throws Exception {
        // Must be stored before getMapLayer runs, because the overridden fetchCredentials reads
        // this field.
        this.credentials = credentials;
        LayerBean bean = new LayerBean() {
            @Override
            public String getOfflinePath() {
                return null;
            }
        };
        bean.setLayerType(type);
        // Service paths go under /onemapsrv/ on the server's base URL; for example,
        // "rest/services/img/MapServer" becomes the base URL followed by
        // /onemapsrv/rest/services/img/MapServer.
        bean.setServiceUrl(server.baseUrl() + "/onemapsrv/" + service);
        bean.setVisibleLayers(visibleLayers);
        // Filter and opacity are the same for every layer, and no test asserts on them.
        bean.setFilter("YDXZ<>'工业'");
        bean.setOpacity("0.8");
        // Array holder so the anonymous callback can hand the layer out. made[0] is read right
        // after getMapLayer returns, so the callback is expected to have run by then. onFail fails
        // the test with the given message.
        final Layer[] made = new Layer[1];
        map.getMapLayer(bean, new GeoneMapView.LayerCallBack() {
            @Override
            public void onGetData(Layer layer) {
                made[0] = layer;
            }

            @Override
            public void onFail(String message) {
                fail(message);
            }
        });
        // Waiting on the future of an empty task returns after the work queued earlier on this
        // executor, so initialisation is done when the layer is returned.
        made[0].getServiceExecutor().submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        return made[0];
    }

    /**
     * Posts the body to the server path and reads one string member from the JSON reply. A reply
     * without that member makes get return null, and getAsString then throws.
     */
    private String token(String path, RequestBody body, String field) throws Exception {
        String reply = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path).post(body).build())
                .execute().body().string();
        return JsonParser.parseString(reply).getAsJsonObject().get(field).getAsString();
    }

    private String gatewayToken(String user, String password) throws Exception {
        // A password grant sent as a form post; the access_token member of the reply is used as
        // the gateway token.
        return token("/onemapsrv/gateway/connect/token", new FormBody.Builder().add("grant_type", "password")
                .add("client_id", "onemap").add("username", user).add("password", password).build(), "access_token");
    }

    /**
     * True only for more than four bytes that start with the first four bytes of the PNG
     * signature, so null or empty tiles count as not PNG.
     */
    private static boolean png(byte[] bytes) {
        return bytes != null && bytes.length > 4
                && Arrays.equals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(bytes, 4));
    }

    @Test
    public void tiledAndIisLayersSendGatewayAndPlatformTokens() throws Exception {
        // A tiled layer with a gateway token must initialise and return a PNG for tile (10, 848,
        // 164).
        GeoneArcGISTiledMapServiceLayer image = (GeoneArcGISTiledMapServiceLayer) layer("tile", "rest/services/img/MapServer",
                null, new GeoneUserCredentials(gatewayToken("zhangwei", "Plan2024"), GeoneUserCredentials.TYPE_GATEWAY));
        assertTrue(image.isInitialized());
        assertTrue(png(image.getTile(10, 848, 164)));
        // Once the layer is added and the view is laid out at 256 by 256, the map must report
        // spatial reference 4490 and a maximum extent starting at x 118.27.
        map.addLayer(image);
        map.measure(View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 256, 256);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4490, map.getSpatialReference().getID());
        assertEquals(118.27, map.getMaxExtent().getXMin(), 1e-9);
        // the map asks the layer for the tiles in view, which it fetches with the gateway token
        image.getServiceExecutor().submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        // Scans the server's request log for a tile GET under img whose access_token starts with
        // "ga" and that got status 200. The regex assumes each entry reads as method, path with
        // query, then status.
        boolean drawnTileFetched = false;
        for (String request : server.requests()) {
            drawnTileFetched |= request.matches("GET /onemapsrv/rest/services/img/MapServer/tile/\\d+/\\d+/\\d+\\?access_token=ga\\w+ 200");
        }
        assertTrue(drawnTileFetched);

        // The platform token comes from a JSON post and the token member of the reply, unlike the
        // form-based gateway token.
        String platform = token("/onemapsrv/platform/token", RequestBody.create(MediaType.parse("application/json"),
                "{\"username\":\"mapclient\",\"password\":\"Map2024\"}"), "token");
        GeoneArcGISTiledMapServiceLayer roads = (GeoneArcGISTiledMapServiceLayer) layer("iis-tile",
                "rest/services/roads/MapServer", null, new GeoneUserCredentials(platform, GeoneUserCredentials.TYPE_PLATFORM));
        assertTrue(roads.isInitialized());
        assertTrue(png(roads.getTile(10, 848, 164)));

        // A made-up gateway token must leave the layer uninitialised and return no PNG, so the
        // success above depends on a token the server issued.
        GeoneArcGISTiledMapServiceLayer forged = (GeoneArcGISTiledMapServiceLayer) layer("tile",
                "rest/services/img/MapServer", null, new GeoneUserCredentials("forged", GeoneUserCredentials.TYPE_GATEWAY));
        assertFalse(forged.isInitialized());
        assertFalse(png(forged.getTile(10, 848, 164)));
    }

    @Test
    public void dynamicLayersExportWithGatewayAndArcgisTokens() throws Exception {
        GeoneArcGISDynamicMapServiceLayer landuse = (GeoneArcGISDynamicMapServiceLayer) layer("dynamic",
                "rest/services/landuse/MapServer", "0",
                new GeoneUserCredentials(gatewayToken("lina", "Patrol66"), GeoneUserCredentials.TYPE_GATEWAY));
        // With visible layers "0", sublayer 0 comes first in getAllLayers, and a 200 by 100 export
        // over EXTENT must be a PNG.
        assertEquals(0, landuse.getAllLayers()[0].getId());
        assertTrue(png(landuse.getImage(200, 100, EXTENT)));

        // Here the layer gets an account and a token service URL instead of a token, and its
        // export must still be a PNG.
        UserCredentials arcgis = new UserCredentials();
        arcgis.setTokenServiceUrl(server.baseUrl() + "/onemapsrv/arcgis/tokens/generateToken");
        arcgis.setUserAccount("gisviewer", "Gis2024");
        GeoneArcGISDynamicMapServiceLayer buildings = (GeoneArcGISDynamicMapServiceLayer) layer("dynamic_hd",
                "rest/services/buildings/MapServer", "0", arcgis);
        assertTrue(png(buildings.getImage(200, 100, EXTENT)));
    }

    @Test
    public void tiandituAndPlainTiledLayersSendTheStaticKey() throws Exception {
        GeoneTdtTiledMapServiceLayer notes = (GeoneTdtTiledMapServiceLayer) layer("wmts_tdt",
                "wmts/t{0-6}/DataServer?T=cva", null, new GeoneUserCredentials(KEY));
        // The wmts layer must report spatial reference 4490, return a PNG at level 10, and return
        // an empty array at level 18.
        assertEquals(4490, notes.getSpatialReference().getID());
        assertTrue(png(notes.getTile(10, 848, 164)));
        assertEquals(0, notes.getTile(18, 848, 164).length);

        GeoneArcGISTiledMapServiceLayer terrain = (GeoneArcGISTiledMapServiceLayer) layer("tile",
                "rest/services/terrain/MapServer", null, new GeoneUserCredentials(KEY));
        assertTrue(png(terrain.getTile(10, 848, 164)));

        // The same wmts service with a different key must not return a PNG.
        GeoneTdtTiledMapServiceLayer wrongKey = (GeoneTdtTiledMapServiceLayer) layer("wmts_tdt",
                "wmts/t{0-6}/DataServer?T=cva", null, new GeoneUserCredentials("0000"));
        assertFalse(png(wrongKey.getTile(10, 848, 164)));
    }

    @Test
    public void layersBuiltFromAUrlAloneShowTheirImages() throws Exception {
        // the Tianditu key in the URL's own query
        GeoneTdtTiledMapServiceLayer notes = new GeoneTdtTiledMapServiceLayer(
                server.baseUrl() + "/onemapsrv/wmts/t{0-6}/DataServer?T=cva&tk=" + KEY);
        // This layer is built directly, not through layer(), so the test waits on its executor
        // itself before reading it.
        notes.getServiceExecutor().submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        assertEquals(4490, notes.getSpatialReference().getID());
        assertTrue(png(notes.getTile(10, 848, 164)));

        // no visible-layer list, with a custom (gateway token) option: the export shows every sublayer
        GeoneArcGISDynamicMapServiceLayer landuse = (GeoneArcGISDynamicMapServiceLayer) layer("dynamic",
                "rest/services/landuse/MapServer", null,
                new GeoneUserCredentials(gatewayToken("lina", "Patrol66"), GeoneUserCredentials.TYPE_GATEWAY));
        // Without a visible-layer list, a gateway credential still yields a custom option, and the
        // export must be a PNG.
        assertTrue(landuse.getOption().isCustom());
        assertTrue(png(landuse.getImage(200, 100, EXTENT)));
    }
}
