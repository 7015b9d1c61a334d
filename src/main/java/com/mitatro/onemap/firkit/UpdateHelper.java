/*
 * Asks a remote endpoint whether a newer build of the app exists and, if so, opens an UpdateDialog
 * for it. The two short overloads only supply a default URL and pass on to the five-argument
 * checkUpdate. That method fills the app id and API token into the URL placeholders, sends an
 * asynchronous OkHttp GET and parses the JSON body into FirUpdateInfo. Toasts, the dialog and the
 * optional listener callback are all posted to the activity's main looper. shouldSilence turns off
 * toasts, and needUpdate decides whether the dialog may be shown.
 */
package com.mitatro.onemap.firkit;

import android.app.Activity;
import android.os.Handler;

import com.mitatro.onemap.commonkit.util.JsonUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.SystemUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;
import com.mitatro.onemap.firkit.bean.FirUpdateInfo;
import com.mitatro.onemap.firkit.ui.UpdateDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateHelper {
    /**
     * Public, static and not final, so code can reassign it before a check to move every default
     * endpoint built from it.
     */
    public static String FallbackRoot = "http://203.0.113.10:8066";

    /**
     * An empty url falls back to the latest-app endpoint. The dialog is allowed (needUpdate true)
     * and no listener is passed.
     */
    public static void checkUpdate(String url, Activity activity, boolean shouldSilence) {
        if (StringUtil.isEmpty(url)) {
            url = FallbackRoot + "/WxOpenBackend/api/MiniProgram/getLatestApp?firAppId={firAppId}";
        }
        checkUpdate(url, activity, shouldSilence, true, null);
    }

    /**
     * Same as the overload above, but it always uses the default endpoint.
     */
    public static void checkUpdate(Activity activity, boolean shouldSilence) {
        String url = FallbackRoot + "/WxOpenBackend/api/MiniProgram/getLatestApp?firAppId={firAppId}";
        checkUpdate(url, activity, shouldSilence, true, null);
    }
    /**
     * Replaces each occurrence of the two placeholders. Both values must be non-null, because
     * String.replace rejects a null replacement.
     */
    private static String replaceData(String url, String appId, String token){
        return url.replace("{firAppId}", appId).replace("{firApiToken}", token);
    }

    /**
     * Builds the request URL, fetches the update info off the main thread, then decides on the
     * main thread whether an update exists. It reports that decision through
     * resultListener.onFinish when a listener is given.
     */
    public static void checkUpdate(String url, Activity activity, boolean shouldSilence, boolean needUpdate, final CheckUpdateResultListener resultListener) {
        String firApiToken = SystemUtil.getMetaValue(activity,"com.mitatro.onemap.firApiToken");
        // The app id comes from a string resource named fir_app_id in the host app's package. If
        // that resource is missing, getIdentifier returns 0 and getString throws.
        String firAppId = activity.getString(activity.getResources().getIdentifier("fir_app_id", "string", activity.getPackageName()));
        // An empty url here gets a different fallback path, which carries only the app id
        // placeholder.
        if(StringUtil.isEmpty(url)) {
            url = FallbackRoot + "/WxOpenBackend/api/MiniProgram/?firAppId={firAppId}";
            url = replaceData(url, firAppId, firApiToken);
        }else{
            url = replaceData(url, firAppId, firApiToken);
        }
        Request request = new Request.Builder().url(url).build();
        // OkHttp runs its callbacks on a background thread, so all UI work is posted through this
        // handler bound to the main looper.
        final Handler mainHandler = new Handler(activity.getMainLooper());
        OkHttpClient client = new OkHttpClient();
        // enqueue returns at once; checkUpdate itself never blocks or returns a result.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Network failures show a toast with the exception message unless
                        // silenced, and always report false to the listener.
                        if (!shouldSilence) {
                            ToastUtil.show(activity, activity.getString(R.string.msg_upgrade_url_error, e.getMessage()));
                        }
                        if(resultListener != null) {
                            resultListener.onFinish(false);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The whole body is read and parsed here, on the OkHttp thread, whatever the
                    // HTTP status code.
                    final FirUpdateInfo mUpAppInfo = JsonUtil.json2Bean(response.body().string(),FirUpdateInfo.class);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean result = false;
                            try {
                                int versionCode = SystemUtil.getVersionCode(activity);
                                String version = SystemUtil.getVersionName(activity);
                                // Compares only as strings. Example: local code 12 and remote
                                // version "12" with names 1.2.0 and 1.2.1 shows the dialog and
                                // yields true when not silenced. When silenced, the result stays
                                // false.
                                if (StringUtil.isEqual(String.valueOf(versionCode),mUpAppInfo.getVersion())) {
                                    if (!shouldSilence) {
                                        if (StringUtil.isEqual(mUpAppInfo.getVersionShort(),version)) {
                                            ToastUtil.show(activity, R.string.msg_upgrade_latest);
                                        } else {
                                            if(needUpdate) {
                                                ToastUtil.show(activity, R.string.msg_upgrade_find);
                                                UpdateDialog updateDialog = new UpdateDialog(activity, mUpAppInfo);
                                                updateDialog.show();
                                            }
                                            result = true;
                                        }
                                    }
                                } else {
                                    // Any difference in version code counts as an update, because
                                    // no greater-than comparison is made.
                                    if(needUpdate) {
                                        ToastUtil.show(activity, R.string.msg_upgrade_find);
                                        UpdateDialog updateDialog = new UpdateDialog(activity, mUpAppInfo);
                                        updateDialog.show();
                                    }
                                    result = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs even if the version check threw, in which case the result is
                            // false.
                            if(resultListener != null) {
                                resultListener.onFinish(result);
                            }
                        }
                    });
                } catch (Exception ex) {
                    // If reading or parsing the body throws, the error is only printed, and
                    // neither the UI nor the listener hears of it.
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * onFinish receives true when an update was found and false otherwise, including after a
     * network failure.
     */
    public interface CheckUpdateResultListener{
        public void onFinish(boolean needUpdate);
        public void onFail();
    }
}
