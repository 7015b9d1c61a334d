/*
 * Checks WMTS capability and tile requests against a local server, which is started before each
 * test and stopped after it. The first test reads the returned service info (title, first layer,
 * first tile matrix set and matrix). It then fetches one tile in KVP mode and one in REST mode,
 * and checks that each begins with the PNG bytes. The other tests cover a URL with valueless query
 * parameters, a URL with no query, and a tile request without the key.
 */
package com.esri.core.internal.tasks.e.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.esri.core.io.EsriServiceException;
import com.esri.core.ogc.wmts.WMTSLayerInfo;
import com.esri.core.ogc.wmts.WMTSServiceInfo;
import com.esri.core.ogc.wmts.WMTSServiceMode;
import com.esri.core.ogc.wmts.WMTSTileMatrixSet;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import onemapsrv.StandInServer;

public class WmtsTasksTest {
    /**
     * The expected first four bytes of each fetched tile.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void capabilitiesFromAKeyedUrlGiveLayersMatricesAndTheTileUrls() throws Exception {
        String url = server.baseUrl() + "/onemapsrv/wmts/cva?tk=5f1c0a7e93d24b6a";
        WMTSServiceInfo info = new b(new c(WMTSServiceMode.KVP), url, null).a();

        assertEquals("电子地图注记", info.title);
        WMTSLayerInfo layer = info.layers.get(0);
        assertEquals("cva", layer.identifier);
        assertEquals(Arrays.asList("c"), layer.tileMatrixSetIds);
        WMTSTileMatrixSet set = info.tileMatrixSets.get(0);
        assertEquals("urn:ogc:def:crs:EPSG::4490", set.supportedCrs);
        WMTSTileMatrixSet.TileMatrix first = set.tileMatrices.get(0);
        assertEquals("1", first.identifier);
        assertEquals(2, first.matrixWidth);
        assertEquals(90.0, first.topLeftX, 0);

        // In KVP mode, the key is appended directly to the parsed getTileKvpUrl, which is passed
        // as the URL.
        byte[] kvp = new d(new e(WMTSServiceMode.KVP, "cva", "default", "image/png", "c", "10", 164, 848, null),
                info.getTileKvpUrl + "tk=5f1c0a7e93d24b6a", null).a();
        assertArrayEquals(PNG, Arrays.copyOf(kvp, 4));
        // In REST mode, the URL argument is null, and the key goes onto the layer's resource
        // template as a ?tk= query.
        byte[] rest = new d(new e(WMTSServiceMode.REST, "cva", "default", "image/png", "c", "10", 164, 848,
                layer.resourceUrlTemplate + "?tk=5f1c0a7e93d24b6a"), null, null).a();
        assertArrayEquals(PNG, Arrays.copyOf(rest, 4));
    }

    @Test
    public void aQueryParameterWithoutValueIsKept() throws Exception {
        String url = server.baseUrl() + "/onemapsrv/wmts/cva?tk=5f1c0a7e93d24b6a&style=&debug";
        // The URL carries an empty style= and a bare debug, and the title must still parse as in
        // the first test.
        assertEquals("电子地图注记", new b(new c(WMTSServiceMode.KVP), url, null).a().title);
    }

    @Test(expected = EsriServiceException.class)
    public void capabilitiesNeedParameters() {
        // The exception is expected from the constructor alone, given a URL with no query and a
        // null first argument; a() is never reached.
        new b(null, server.baseUrl() + "/onemapsrv/wmts/vec", null);
    }

    @Test(expected = EsriServiceException.class)
    public void aTileWithoutTheKeyIsRefused() {
        // The same tile as in the first test, but the URL lacks tk, so a() must throw.
        new d(new e(WMTSServiceMode.KVP, "cva", null, null, "c", "10", 164, 848, null),
                server.baseUrl() + "/onemapsrv/wmts/cva", null).a();
    }
}
