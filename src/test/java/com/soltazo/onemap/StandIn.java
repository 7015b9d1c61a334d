package com.soltazo.onemap;

import android.content.Context;
import android.os.Looper;

import com.evanokhttp3lib.HttpInfo;
import com.evanokhttp3lib.OkHttpUtil;
import com.soltazo.onemap.bean.config.ConfigBean;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.config.TargetConfig;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.LoginUtil;

import onemapsrv.StandInServer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-in server in this process, the app's settings pointed at it, and a login
 * through the app's own request.
 */
public final class StandIn {
    private static StandInServer server;

    private StandIn() {
    }

    /** Starts the server once and points the app's addresses at it. */
    public static StandInServer start() {
        if (server == null) {
            server = StandInServer.start();
        }
        TargetConfig.AppIP = "127.0.0.1:" + server.port();
        Config.CommonLogUrl = server.baseUrl() + "/log/write";
        Config.AppIPServiceRoot = server.baseUrl();
        return server;
    }

    /** Saves an init config as the splash does, its update address at the server. */
    public static void saveConfig(Context context) {
        GeDataCenterUtil.saveConfig(context, new ConfigBean("版权所有", "规划局", "", "", "信息中心",
                server.baseUrl() + "/WxOpenBackend/api/MiniProgram/getLatestApp?firAppId={firAppId}"));
    }

    /** Logs in as LoginUtil does after the login request; returns the failure message or null. */
    public static String login(Context context, final String user, final String password) {
        final HttpInfo[] request = new HttpInfo[1];
        LoginUtil.getHttpBuilder(context, user, password, new LoginUtil.onLoginBuilderResult() {
            @Override
            public void onResult(HttpInfo.Builder builder) {
                request[0] = builder.build();
            }
        });
        return LoginUtil.onLoginSuccess(context, OkHttpUtil.getDefault().doSync(request[0]), user, password, false);
    }

    /** Runs the main looper, its clock keeping pace, while answers from the server arrive. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
