/*
 * Sends blocking GET requests through one shared OkHttp client, so every call reuses its
 * connection pool; callers must run it off the main thread.
 */
package com.mitatro.onemap.arcgiskit.util;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 图层取瓦片/图片用的同步 HTTP 请求
 */
public class HttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 同步 GET, 调用方读取并关闭响应体
     */
    public static Response getHttpResponse(String url) throws IOException {
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }
}
