package com.esri.core.internal.io.handler;

import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the map runtime's binary request handler (the real runtime cannot be had): a GET
 * through OkHttp with the parameters and, for non-empty credentials, their token as "token";
 * the reply's bytes, or EsriServiceException when the request fails.
 */
public class a {
    static final OkHttpClient CLIENT = new OkHttpClient();

    public static byte[] a(String url, Map params) {
        return a(url, params, null, null);
    }

    /** A failed request throws EsriServiceException. */
    public static byte[] a(String url, Map params, UserCredentials credentials, ResponseListener listener) {
        try {
            return bytes(url, params, credentials, listener);
        } catch (IOException e) {
            throw new EsriServiceException(e.getMessage());
        }
    }

    static byte[] bytes(String url, Map params, UserCredentials credentials, ResponseListener listener)
            throws IOException {
        Response response = execute(url, params, false, credentials);
        try {
            if (listener != null) {
                listener.onResponse(response.code());
            }
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().bytes();
        } finally {
            response.close();
        }
    }

    /** GET with the parameters in the query, or POST them as a form; the token goes with them. */
    static Response execute(String url, Map<?, ?> params, boolean post, UserCredentials credentials)
            throws IOException {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IOException("Bad url: " + url);
        }
        String token = credentials == null || credentials.isEmpty() ? null : credentials.getToken();
        Request.Builder request = new Request.Builder();
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<?, ?> entry : params.entrySet()) {
                    form.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
            if (token != null) {
                form.add("token", token);
            }
            request.url(httpUrl).post(form.build());
        } else {
            HttpUrl.Builder builder = httpUrl.newBuilder();
            if (params != null) {
                for (Map.Entry<?, ?> entry : params.entrySet()) {
                    builder.setQueryParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
            if (token != null) {
                builder.setQueryParameter("token", token);
            }
            request.url(builder.build());
        }
        return CLIENT.newCall(request.build()).execute();
    }
}
