/*
 * Sends HTTP requests with OkHttp, creating a new client for each call: a multipart image upload
 * and a plain GET. Both enqueue the call, so results come back later through callbacks. The
 * callback overload of uploadImage wraps the raw-Callback overload and turns network failures and
 * bodies that do not parse into UploadFile objects with status 0. getAsync shows a loading dialog
 * before the request and dismisses it on both success and failure, then sends the response to
 * onSuccess only for status 200.
 */
package com.soltazo.onemap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.CommonLoadingDialog;
import com.soltazo.onemap.bean.file.UploadFile;
import com.soltazo.onemap.bean.util.HttpResult;
import com.soltazo.onemap.config.Config;
import com.mitatro.onemap.commonkit.util.DrawableUtil;
import com.mitatro.onemap.commonkit.util.JsonUtil;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 描述：网络请求工具类
 */
public class HttpUtil {

    /**
     * 上传图片
     * @param folder
     * @param bitmaps
     * @param callback
     */
    public static void uploadImage(String folder, String userAccount, List<Bitmap> bitmaps, int percent, final UploadImageCallBack callback) {
        // An empty list gets status 1 and empty data at once, on the caller's thread, without any
        // network call.
        if(bitmaps.size() == 0) {
            UploadFile file = new UploadFile();
            file.setStatus(1);
            file.setData(new UploadFile.DataBean());
            callback.onResult(file);
            return;
        }
        HttpUtil.uploadImage(folder, userAccount, bitmaps, percent,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UploadFile file = new UploadFile();
                // Status 0 with the exception's message marks a network failure.
                file.setStatus(0);
                file.setMessage(e.getMessage());
                callback.onResult(file);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body, so it can be read only once.
                UploadFile fileResult = JsonUtil.json2Bean(response.body().string(), UploadFile.class);
                // A body that does not parse, such as an error page, answers as a failure.
                if (fileResult == null) {
                    fileResult = new UploadFile();
                    fileResult.setStatus(0);
                    fileResult.setMessage(response.message());
                }
                callback.onResult(fileResult);
            }
        });
    }

    /**
     * 上传图片
     * @param folder
     * @param bitmaps
     * @param callback
     */
    public static void uploadImage(String folder, String username,List<Bitmap> bitmaps,int percent, Callback callback) {
        // Parameters are joined with "&", so the base upload URL is expected to carry a query
        // already; the values are added as they are, without URL-encoding.
        String url = Config.getFileUploadUrl() + "&UserAccount=" + username + "&folder=" + folder;
        MultipartBody.Builder requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (Bitmap bm : bitmaps) {
            // Every image goes in a form part named "file" with a random UUID file name, so names
            // in one upload do not collide; percent is passed to Bitmap2Bytes for encoding.
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), DrawableUtil.Bitmap2Bytes(bm, percent));
            requestBody.addFormDataPart("file", UUID.randomUUID().toString() + ".jpg", body);
        }
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody.build())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(callback);
    }


    public interface UploadImageCallBack {
        public void onResult(UploadFile file);
    }

    /**
     * 异步请求
     */
    public static void getAsync(Context context, String url, @NonNull final HttpCallBack callBack) {
        /**
         * 发起请求,显示对话框
         */
        final CommonLoadingDialog loadingDialog = new CommonLoadingDialog(context, R.style.DialogStyle);
        // The dialog is shown before the request is queued, and both callback paths below dismiss
        // it.
        loadingDialog.showDialog();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loadingDialog.dismiss();
                callBack.onError(new HttpResult(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                loadingDialog.dismiss();
                // Only exactly 200 counts as success; any other status, including 201 or 204, goes
                // to onError with the response.
                if(response.code() == 200)
                    callBack.onSuccess(new HttpResult(response));
                else
                    callBack.onError(new HttpResult(response));
            }
        });
    }

    /**
     * 网络请求回调
     */
    public interface HttpCallBack {
        void onSuccess(HttpResult response);
        void onError(HttpResult response);
    }

}
