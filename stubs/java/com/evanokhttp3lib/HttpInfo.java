// Replacement of the OkHttp wrapper library's request/response holder (the library cannot be had), on OkHttp 3.
package com.evanokhttp3lib;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpInfo {
    static final int GET = 2;

    private final String url;
    private final int requestType;
    private final Map<String, String> params;
    private final String paramJson;
    private String retDetail;

    private HttpInfo(Builder builder) {
        url = builder.url;
        requestType = builder.requestType;
        params = builder.params;
        paramJson = builder.paramJson;
    }

    public static Builder Builder() {
        return new Builder();
    }

    String getUrl() {
        return url;
    }

    /** 1 = POST, 2 = GET, 0 = not set (POST). */
    int getRequestType() {
        return requestType;
    }

    Map<String, String> getParams() {
        return params;
    }

    String getParamJson() {
        return paramJson;
    }

    public String getRetDetail() {
        return retDetail;
    }

    /** The body parsed with Gson, or null when it does not parse. */
    public <T> T getRetDetail(Class<T> clazz) {
        try {
            return new Gson().fromJson(retDetail, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public <T> T getRetDetail(Type type) {
        try {
            return new Gson().fromJson(retDetail, type);
        } catch (Exception e) {
            return null;
        }
    }

    void setResult(String detail) {
        retDetail = detail;
    }

    public static class Builder {
        private String url;
        private int requestType;
        private final Map<String, String> params = new LinkedHashMap<>();
        private String paramJson;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setRequestType(int requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder addParam(String key, String value) {
            params.put(key, value == null ? "" : value);
            return this;
        }

        public Builder addParams(Map<String, String> map) {
            if (map != null) {
                for (Map.Entry<String, String> e : map.entrySet()) {
                    addParam(e.getKey(), e.getValue());
                }
            }
            return this;
        }

        /** Sent as the POST body with type application/json. */
        public Builder addParamJson(String json) {
            paramJson = json;
            return this;
        }

        public HttpInfo build() {
            return new HttpInfo(this);
        }
    }
}
