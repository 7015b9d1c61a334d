package com.soltazo.onemap.viewPage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.config.TargetConfig;
import com.soltazo.onemap.util.GeDataCenterUtil;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import onemapsrv.StandInServer;

/**
 * Test fixture: the stand-in server started in-process, the app's addresses pointed at it, and an
 * account signed in (its login reply kept as infos.json, which the screens read their module and
 * service addresses and the user account from).
 */
public final class SignedIn {
    public final StandInServer server = StandInServer.start();

    public SignedIn(Context context, String account, String password) throws IOException {
        TargetConfig.AppIP = "127.0.0.1:" + server.port();
        Config.CommonLogUrl = server.baseUrl() + "/log/write";
        Request login = new Request.Builder().url(server.baseUrl() + "/onemapsrv/login")
                .post(new FormBody.Builder().add("UserName", account).add("pwd", password).build()).build();
        GeDataCenterUtil.save(context, "infos.json", new OkHttpClient().newCall(login).execute().body().string());
    }

    /** Runs the main looper, where HTTP replies arrive, until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
