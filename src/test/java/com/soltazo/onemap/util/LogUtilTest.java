/*
 * Checks that one LogUtil.info call sends one record to the log endpoint, and that the record
 * carries the message, its level and an ext block built from the current user. setUp points
 * Config.CommonLogUrl at a freshly started local server, and tearDown stops it. The test sets the
 * user first and then polls the server until a record arrives.
 */
package com.soltazo.onemap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.soltazo.onemap.bean.UserInfo;
import com.soltazo.onemap.config.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import onemapsrv.StandInServer;

/** J12: a user action posts a log record to the log service, which stores it. */
@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Every log post made during the test goes to this server, so the record list holds only
        // what this test sent.
        Config.CommonLogUrl = server.baseUrl() + "/log/write";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anActionPostsARecordTheServerStores() throws Exception {
        // The ext.username checked below comes from this user, so it must be set before logging.
        GeDataCenterUtil.setUserInfo(new UserInfo("zhangwei", "Plan2024", "规划编制科"));
        LogUtil.info(ctx, LogUtil.MSG_YHDL, "自动登录");

        List<JsonObject> logs = server.logs();
        // The record can reach the server after info returns, so the loop polls up to 500 times at
        // 20 ms (about 10 s) and stops at the first non-empty list.
        for (int i = 0; i < 500 && logs.isEmpty(); i++) {
            Thread.sleep(20);
            logs = server.logs();
        }
        // Exactly one record, so a single info call must not post twice.
        assertEquals(1, logs.size());
        JsonObject log = logs.get(0);
        assertEquals(LogUtil.MSG_YHDL, log.get("message").getAsString());
        assertEquals("Info", log.get("level").getAsString());
        JsonObject ext = log.getAsJsonObject("ext");
        assertEquals("zhangwei", ext.get("username").getAsString());
        assertEquals("自动登录", ext.get("params").getAsString());
        assertEquals("android|phone", ext.get("device").getAsString());
        // Only the tail of remark is fixed, so the check uses endsWith and ignores whatever
        // precedes the package name.
        assertTrue(ext.get("remark").getAsString().endsWith("com.geone.qipsmartplan"));
    }
}
