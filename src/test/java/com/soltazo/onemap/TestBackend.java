package com.soltazo.onemap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.evanokhttp3lib.HttpInfo;
import com.evanokhttp3lib.OkHttpUtil;
import com.mitatro.onemap.firkit.UpdateHelper;
import com.soltazo.onemap.bean.UserInfo;
import com.soltazo.onemap.bean.config.ConfigBean;
import com.soltazo.onemap.bean.config.GetConfigResult;
import com.soltazo.onemap.bean.config.ModuleBean;
import com.soltazo.onemap.bean.info.GetInfoResult;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.config.TargetConfig;
import com.soltazo.onemap.util.GeDataCenterUtil;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import onemapsrv.StandInServer;

/**
 * Test support: the stand-in server in-process with the app's addresses pointed at it, and the
 * replies the start and login screens keep (init config, login reply) saved as they save them.
 */
public final class TestBackend {
    private TestBackend() {
    }

    private static String appIp, logUrl, ipServiceRoot, updateRoot;

    /** Starts the server and points the app at it; stop(server) points the app back. */
    public static StandInServer start() {
        StandInServer server = StandInServer.start();
        appIp = TargetConfig.AppIP;
        logUrl = Config.CommonLogUrl;
        ipServiceRoot = Config.AppIPServiceRoot;
        updateRoot = UpdateHelper.FallbackRoot;
        TargetConfig.AppIP = "127.0.0.1:" + server.port();
        Config.CommonLogUrl = server.baseUrl() + "/log/write";
        Config.AppIPServiceRoot = server.baseUrl();
        UpdateHelper.FallbackRoot = server.baseUrl();
        return server;
    }

    public static void stop(StandInServer server) {
        server.stop();
        TargetConfig.AppIP = appIp;
        Config.CommonLogUrl = logUrl;
        Config.AppIPServiceRoot = ipServiceRoot;
        UpdateHelper.FallbackRoot = updateRoot;
    }

    /** The login request and what a successful reply leaves behind; returns the server's message. */
    public static String login(Context ctx, String user, String password) {
        HttpInfo info = OkHttpUtil.getDefault().doSync(HttpInfo.Builder().setUrl(Config.getDefaultLoginUrl(ctx))
                .setRequestType(1).addParam("UserName", user).addParam("pwd", password).build());
        GetInfoResult reply = info.getRetDetail(GetInfoResult.class);
        if (reply == null) return info.getRetDetail();
        if (reply.getMessage() == null || reply.getMessage().isEmpty()) {
            GeDataCenterUtil.save(ctx, "infos.json", info.getRetDetail());
            GeDataCenterUtil.setUserInfo(new UserInfo(user, password, reply.getData().getUserInfo().getDepartment()));
            return "";
        }
        return reply.getMessage();
    }

    /** The server's init config saved as the splash screen saves it. */
    public static void saveInitConfig(Context ctx) {
        HttpInfo info = OkHttpUtil.getDefault().doSync(HttpInfo.Builder().setUrl(Config.getInitUrl()).setRequestType(2).build());
        Map<String, ModuleBean> modules = new HashMap<>();
        for (ModuleBean m : info.getRetDetail(GetConfigResult.class).getData().getModules()) modules.put(m.getName(), m);
        GeDataCenterUtil.saveConfig(ctx, new ConfigBean(modules.get("mtCopyRight").getLabel(), modules.get("mtCopyRight").getConfig(),
                modules.get("mtTel").getLabel(), modules.get("mtTel").getConfig(), modules.get("mtUnit").getConfig(),
                modules.get("mtUpdateUrl").getConfig()));
    }

    /** The map module's reply kept as maps.json, as the map screens keep it. */
    public static void saveMapConfig(Context ctx) {
        HttpInfo info = OkHttpUtil.getDefault().doSync(HttpInfo.Builder()
                .setUrl(GeDataCenterUtil.getModuleUrl(ctx, "map")).setRequestType(2).build());
        GeDataCenterUtil.save(ctx, "maps.json", info.getRetDetail());
    }

    /** Grants location and gives the device a last known GPS fix (WGS84). */
    public static void gpsFix(Context ctx, double lon, double lat) {
        shadowOf((Application) ctx.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Clicks a view bound by ButterKnife, whose click filter reopens only when the main looper runs. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock keeping pace, for a while (delayed posts and server replies). */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (replies arrive on other threads), at most 10 s. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
