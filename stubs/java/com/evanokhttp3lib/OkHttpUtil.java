// Replacement of the OkHttp wrapper library's client (the library cannot be had), on OkHttp 3:
// request type 2 = GET with the params appended raw to the URL, otherwise POST (a form, or JSON after addParamJson);
// callbacks run on the main looper.
package com.evanokhttp3lib;

import android.os.Handler;
import android.os.Looper;

import com.evanokhttp3lib.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Object requestTag;

    private OkHttpUtil(Object requestTag) {
        this.requestTag = requestTag;
    }

    public static OkHttpUtil getDefault() {
        return new OkHttpUtil(null);
    }

    /** The tag (an activity, fragment or context) marks the requests it starts. */
    public static OkHttpUtil getDefault(Object requestTag) {
        return new OkHttpUtil(requestTag);
    }

    public void doAsync(HttpInfo info, Callback callback) {
        enqueue(info, info.getRequestType() == HttpInfo.GET, callback);
    }

    public void doGetAsync(HttpInfo info, Callback callback) {
        enqueue(info, true, callback);
    }

    /** Blocking; not on the main thread. The same info comes back with its result set. */
    public HttpInfo doSync(HttpInfo info) {
        try {
            Response response = CLIENT.newCall(request(info, info.getRequestType() == HttpInfo.GET)).execute();
            read(info, response);
        } catch (Exception e) {
            info.setResult(describe(e));
        }
        return info;
    }

    private void enqueue(final HttpInfo info, boolean get, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = request(info, get);
        } catch (Exception e) {
            info.setResult(describe(e));
            main.post(() -> callback.onFailure(info));
            return;
        }
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                info.setResult(describe(e));
                main.post(() -> callback.onFailure(info));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final boolean ok = read(info, response);
                main.post(() -> {
                    if (ok) {
                        callback.onSuccess(info);
                    } else {
                        callback.onFailure(info);
                    }
                });
            }
        });
    }

    private Request request(HttpInfo info, boolean get) {
        Request.Builder builder = new Request.Builder().tag(requestTag);
        Map<String, String> params = info.getParams();
        if (get) {
            StringBuilder url = new StringBuilder(info.getUrl());
            for (Map.Entry<String, String> e : params.entrySet()) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(e.getValue());
            }
            return builder.url(url.toString()).get().build();
        }
        RequestBody body;
        if (info.getParamJson() != null) {
            body = RequestBody.create(JSON, info.getParamJson());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        }
        return builder.url(info.getUrl()).post(body).build();
    }

    /** Reads the body; true for HTTP 2xx, else the detail tells the status. */
    private static boolean read(HttpInfo info, Response response) {
        try {
            String body = response.body() == null ? "" : response.body().string();
            if (response.isSuccessful()) {
                info.setResult(body);
                return true;
            }
            info.setResult("HTTP " + response.code() + " " + response.message()
                    + (body.isEmpty() ? "" : ": " + body));
        } catch (IOException e) {
            info.setResult(describe(e));
        } finally {
            response.close();
        }
        return false;
    }

    private static String describe(Exception e) {
        return e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
    }
}
