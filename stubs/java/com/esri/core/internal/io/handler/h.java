package com.esri.core.internal.io.handler;

import com.esri.core.internal.util.d;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.codehaus.jackson.JsonParser;

/**
 * Stand-in for the map runtime's JSON request handler (the real runtime cannot be had): asks for
 * f=json, GET or POST, and returns a Jackson 1.x parser over the reply, error replies included.
 */
public class h {
    public static JsonParser a(String url, Map params, boolean post, UserCredentials credentials) throws IOException {
        Map<Object, Object> all = new HashMap<Object, Object>();
        if (params != null) {
            all.putAll(params);
        }
        if (!all.containsKey("f")) {
            all.put("f", "json");
        }
        Response response = a.execute(url, all, post, credentials);
        try {
            return d.a().getJsonFactory().createJsonParser(response.body().string());
        } finally {
            response.close();
        }
    }
}
