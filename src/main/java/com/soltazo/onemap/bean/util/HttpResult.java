/*
 * Collects the outcome of one HTTP call: a status code, a message, the body text and any
 * IOException. The Response constructor reads the body into a string right away, because an OkHttp
 * body can be consumed only once; callers then use getRetDetail, either as raw text or mapped to a
 * class through JsonUtil.json2Bean. Code -1 marks no response and is also the default, while -999
 * marks an IOException passed in directly.
 */
package com.soltazo.onemap.bean.util;

import com.mitatro.onemap.commonkit.util.JsonUtil;

import java.io.IOException;

import okhttp3.Response;

public class HttpResult {
    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    Response response;

    public <T> T getRetDetail(Class<T> objClass){
        return JsonUtil.json2Bean(retDetail, objClass);
    }

    public String getRetDetail(){
        return retDetail;
    }

    public void setRetDetail(String retDetail) {
        this.retDetail = retDetail;
    }

    String retDetail;
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    int code;

    public IOException getException() {
        return exception;
    }

    public void setException(IOException exception) {
        this.exception = exception;
    }

    IOException exception;

    public HttpResult() {
        code = -1;
        message = "未知异常";
        retDetail = "";
    }

    public HttpResult(Response response) {
        if (response != null) {
            this.response = response;
            code = response.code();
            message = response.message();
            try {
                // If reading the body fails, the real status code and message are kept, and the
                // exception is stored with an empty body.
                retDetail = response.body().string();
            } catch (IOException e) {
                exception = e;
                retDetail = "";
            }
        } else {
            code = -1;
            message = "未知异常";
            retDetail = "";
        }
    }

    public HttpResult(IOException e) {
        exception = e;
        message = e.getMessage();
        code = -999;
    }
}
