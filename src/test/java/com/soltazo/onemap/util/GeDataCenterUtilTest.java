/*
 * Tests the rules in GeDataCenterUtil that rest on the application's files. Module and service
 * URLs, the account and the department come from a saved infos.json login reply. Layer sessions
 * are stored per key, and the recent-layer list is kept newest first. Offline records count as
 * downloaded only while their file exists, and reading a saved file must not leave a stream open.
 * Each test expects empty stored state at its start, as its first assertions show.
 */
package com.soltazo.onemap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.bean.layers.Offline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The rules the app's cached server data and layer state rest on. */
@RunWith(RobolectricTestRunner.class)
public class GeDataCenterUtilTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The name is "name" followed by the id, so the tests can check a layer's name after it is
     * read back.
     */
    private static Layer layer(String id) {
        Layer layer = new Layer();
        layer.setId(id);
        layer.setName("name" + id);
        return layer;
    }

    private static List<String> ids(List<Layer> layers) {
        List<String> ids = new ArrayList<>();
        for (Layer l : layers) ids.add(l.getId());
        return ids;
    }

    @Test
    public void modulesAndServicesComeFromTheSavedLoginReply() {
        // Before any login reply is saved: a null module URL, an empty account and no modules.
        assertNull(GeDataCenterUtil.getModuleUrl(ctx, "map"));
        assertEquals("", GeDataCenterUtil.getUserAccount(ctx));
        assertFalse(GeDataCenterUtil.isModuleExist(ctx, "map"));

        // In the module list, "mapLayer" comes before "map".
        GeDataCenterUtil.save(ctx, "infos.json", "{\"message\":\"\",\"data\":{"
                + "\"userInfo\":{\"userAccount\":\"zhang\",\"userName\":\"张三\",\"department\":\"规划科\"},"
                + "\"module\":[{\"name\":\"mapLayer\",\"serviceUrl\":\"http://h/ml\"},{\"name\":\"map\",\"serviceUrl\":\"http://h/map\"}],"
                + "\"service\":[{\"name\":\"h5Root\",\"serviceUrl\":\"http://h/h5\"}]}}");
        // Exact names only; the first entry that equals the name wins.
        assertEquals("http://h/map", GeDataCenterUtil.getModuleUrl(ctx, "map"));
        // The loose lookup for "map" returns the first entry, mapLayer, while the exact lookup
        // above returns map's own URL.
        assertEquals("http://h/ml", GeDataCenterUtil.getLikeModuleUrl(ctx, "map"));
        assertTrue(GeDataCenterUtil.isModuleExist(ctx, "map"));
        assertFalse(GeDataCenterUtil.isModuleExist(ctx, "layer"));
        assertEquals("http://h/h5", GeDataCenterUtil.getServiceUrl(ctx, "h5Root"));
        // The overload without a context answers the same after the save.
        assertEquals("http://h/h5", GeDataCenterUtil.getServiceUrl("h5Root"));
        // Services and modules are separate lists, so "map" is not found as a service.
        assertNull(GeDataCenterUtil.getServiceUrl(ctx, "map"));
        assertEquals("zhang", GeDataCenterUtil.getUserAccount(ctx));
        assertEquals("规划科", GeDataCenterUtil.getUserInfo(ctx).getDepartment());
    }

    @Test
    public void layerSessionsAreKeptPerKeyInOrder() {
        // A key that was never saved reads as null, not as an empty map.
        assertNull(GeDataCenterUtil.getLayerSessionByKey(ctx, "default"));
        Map<String, Layer> main = new LinkedHashMap<>();
        main.put("b", layer("b"));
        main.put("a", layer("a"));
        GeDataCenterUtil.saveLayerSession(ctx, "default", main);
        Map<String, Layer> picker = new LinkedHashMap<>();
        picker.put("c", layer("c"));
        GeDataCenterUtil.saveLayerSession(ctx, "picker", picker);

        // Keys come back in their insertion order, b then a, not sorted.
        assertEquals(new ArrayList<>(main.keySet()),
                new ArrayList<>(GeDataCenterUtil.getLayerSessionByKey(ctx, "default").keySet()));
        assertEquals("namec", GeDataCenterUtil.getLayerSessionByKey(ctx, "picker").get("c").getName());

        // Saving one key replaces that session only; removing it leaves the others.
        GeDataCenterUtil.saveLayerSession(ctx, "default", new LinkedHashMap<String, Layer>());
        // An empty map saved under a key reads back as empty; only removeLayerSession makes it
        // null.
        assertTrue(GeDataCenterUtil.getLayerSessionByKey(ctx, "default").isEmpty());
        GeDataCenterUtil.removeLayerSession(ctx, "default");
        assertNull(GeDataCenterUtil.getLayerSessionByKey(ctx, "default"));
        assertEquals(1, GeDataCenterUtil.getLayerSessionByKey(ctx, "picker").size());
    }

    @Test
    public void recentLayersAreNewestFirstUniqueAndCappedAtTen() {
        assertNull(GeDataCenterUtil.getRecentLayer(ctx));
        // Twelve records L1 to L12 keep ten, newest first: L12 at index 0 and L3 at index 9, with
        // L1 and L2 dropped.
        for (int i = 1; i <= 12; i++) GeDataCenterUtil.recordRecentLayer(ctx, layer("L" + i));
        List<String> recent = ids(GeDataCenterUtil.getRecentLayer(ctx));
        assertEquals(10, recent.size());
        assertEquals("L12", recent.get(0));
        assertEquals("L3", recent.get(9));

        // Recording L5 again moves it to the front without duplicating it. The size stays 10 and
        // L12 moves to index 1.
        GeDataCenterUtil.recordRecentLayer(ctx, layer("L5"));
        recent = ids(GeDataCenterUtil.getRecentLayer(ctx));
        assertEquals(10, recent.size());
        assertEquals("L5", recent.get(0));
        assertEquals(recent.indexOf("L5"), recent.lastIndexOf("L5"));
        assertEquals("L12", recent.get(1));

        GeDataCenterUtil.clearRecentLayer(ctx);
        // After clearing, the list reads as null rather than empty.
        assertNull(GeDataCenterUtil.getRecentLayer(ctx));
    }

    @Test
    public void offlineRecordsCountOnlyWhenTheirFileExists() throws Exception {
        // The file is not created yet.
        File tpk = new File(ctx.getFilesDir(), "roads.tpk");
        Offline record = new Offline();
        record.setUrl("http://h/roads.tpk");
        record.setLocalLayerPath(tpk.getAbsolutePath());
        // The record is stored under "roads", the same string as the layer id below.
        GeDataCenterUtil.AppendOfflineData(ctx, "roads", record);
        assertEquals(tpk.getAbsolutePath(), GeDataCenterUtil.GetOfflineData(ctx).get("roads").getLocalLayerPath());

        Layer roads = layer("roads");
        roads.setOffline(new Offline());
        // While the file is missing, the layer is not downloaded and initDownloadStatus leaves its
        // local path null.
        assertFalse(GeDataCenterUtil.isLayerExistDownloaded(ctx, roads));
        GeDataCenterUtil.initDownloadStatus(ctx, roads);
        assertNull(roads.getOffline().getLocalLayerPath());

        assertTrue(tpk.createNewFile());
        // Once the file exists, the layer counts as downloaded and initDownloadStatus copies the
        // record's path into the layer's Offline.
        assertTrue(GeDataCenterUtil.isLayerExistDownloaded(ctx, roads));
        GeDataCenterUtil.initDownloadStatus(ctx, roads);
        assertEquals(tpk.getAbsolutePath(), roads.getOffline().getLocalLayerPath());

        // Removing the record empties the stored map. The layer then counts as not downloaded even
        // though its file remains.
        GeDataCenterUtil.RemoveOfflineData(ctx, "roads");
        assertTrue(GeDataCenterUtil.GetOfflineData(ctx).isEmpty());
        assertFalse(GeDataCenterUtil.isLayerExistDownloaded(ctx, roads));
    }

    @Test
    public void readingASavedFileLeavesNoStreamOpen() throws Exception {
        GeDataCenterUtil.save(ctx, "maps.json", "{}");
        // Twenty reads mean a leaking reader would leave descriptors open for the count below to
        // find.
        for (int i = 0; i < 20; i++) assertEquals("{}", GeDataCenterUtil.getJsonStr(ctx, "maps.json"));
        String saved = new File(ctx.getFilesDir(), "maps.json").getCanonicalPath();
        int open = 0;
        // Needs a host with /proc/self/fd, as on Linux. Each entry is a link to an open file, so
        // an entry whose canonical path is the saved file is a descriptor still open on it.
        for (File fd : new File("/proc/self/fd").listFiles())
            if (fd.getCanonicalPath().equals(saved)) open++;
        assertEquals(0, open);
    }
}
