/*
 * Supports the login flow. getHttpBuilder assembles the login request, optionally encrypting the
 * password with a key fetched from the server, and hands the builder back through a callback. The
 * caller sends that request and passes the response to onLoginSuccess, which caches the user info
 * and resets per-session state. Saved credentials and a logged-out flag live in one
 * SharedPreferences file shared by getRecorder, both updateRecorder overloads, updateLogoutState
 * and getLogoutState. startMainActivity opens the map screen afterwards.
 */
package com.soltazo.onemap.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.soltazo.onemap.base.OneMapBaseApplication;
import com.soltazo.onemap.bean.LoginRecorder;
import com.soltazo.onemap.bean.RowServiceResult;
import com.soltazo.onemap.bean.UserInfo;
import com.soltazo.onemap.bean.info.GetInfoResult;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.config.TargetConfig;
import com.soltazo.onemap.config.UIMode;
import com.soltazo.onemap.viewPage.mappage.MapMainActivity;
import com.evanokhttp3lib.HttpInfo;
import com.evanokhttp3lib.OkHttpUtil;
import com.evanokhttp3lib.callback.Callback;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.hawk.Hawk;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.SystemUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginUtil {

    /**
     * Receives the finished builder; with encryption enabled it is called from the key request's
     * callback, otherwise before getHttpBuilder returns.
     */
    public interface onLoginBuilderResult {
        void onResult(HttpInfo.Builder builder);
    }

    /**
     * Parameter names depend on TargetConfig.IsDataCenter: "xUserName" and "xpassword" go to the
     * data-center URL, "UserName" and "pwd" to the default one.
     */
    public static void getHttpBuilder(Context context, String userName, String password, final onLoginBuilderResult callback) {
        final HttpInfo.Builder builder = HttpInfo.Builder()
                .setUrl(TargetConfig.IsDataCenter ? Config.getDataCenterLoginUrl() : Config.getDefaultLoginUrl(context))
                .setRequestType(1).addParam(TargetConfig.IsDataCenter ? "xUserName" : "UserName", userName);
        try {
            if (TargetConfig.UseEncrypt) {
                final String finalPassword = password;
                // The password cannot be added until the key arrives, so the rest of the work
                // moves into this callback.
                OkHttpUtil.getDefault(context).doAsync(HttpInfo.Builder().setRequestType(2).setUrl(Config.getSecretKeyUrl()).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) {
                        RowServiceResult<String> data = info.getRetDetail(new TypeToken<RowServiceResult<String>>() {
                        }.getType());
                        // The key from the response's data field encrypts the original password,
                        // and "encrypt"="aes" tells the server which form the password parameter
                        // is in.
                        String enPwd = SystemUtil.getAESEncode(data.getData(), finalPassword);
                        builder.addParam(TargetConfig.IsDataCenter ? "xpassword" : "pwd", enPwd);
                        builder.addParam("encrypt", "aes");
                        callback.onResult(builder);
                    }

                    @Override
                    public void onFailure(HttpInfo info) {
                        // On failure only a toast is shown and callback is not called, so the
                        // caller gets no builder for this attempt.
                        ToastUtil.show(context, info.getRetDetail());
                    }
                });
                // Returning here skips the plain-password step below, which would otherwise add a
                // second password parameter.
                return;
            } else {
                // Without encryption the password is URL-encoded as UTF-8, e.g. "a b&c" becomes
                // "a+b%26c"; if encoding throws, the catch falls through and the raw password is
                // added.
                password = URLEncoder.encode(password, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        builder.addParam(TargetConfig.IsDataCenter ? "xpassword" : "pwd", password);
        callback.onResult(builder);
    }

    /**
     * Returns null on success and otherwise a text to show: the server's message when it is
     * non-empty, or the exception's message if parsing or any later step throws, for example when
     * data or its user info is missing.
     */
    public static String onLoginSuccess(Context context, HttpInfo info, String userName, String password, boolean isAutoLogin) {
        String result = info.getRetDetail();
        try {
            GetInfoResult infoResult = info.getRetDetail(GetInfoResult.class);
            if (!StringUtil.isEmpty(infoResult.getMessage())) {
                //登录失败显示的原因
                return infoResult.getMessage();
            } else {
                // The session user keeps the entered name and password plus the department
                // returned by the server.
                UserInfo userInfo = new UserInfo(userName, password, infoResult.getData().getUserInfo().getDepartment());
                GeDataCenterUtil.setUserInfo(userInfo);
                //登录成功保存一份用户配置文件
                GeDataCenterUtil.save(context, Config.CacheFile.Infos, result);
                LogUtil.info(context, LogUtil.MSG_YHDL, isAutoLogin ? "自动登录" : "");
                // Cached layer list, expand states and both tokens belong to whichever user was
                // logged in before, so each successful login clears them.
                GeDataCenterUtil.removeFile(context, Config.CacheFile.ListLayer);
                OneMapBaseApplication.getApplication().clearExpandStatus();
                OneMapBaseApplication.getApplication().clearGatewayToken();
                OneMapBaseApplication.getApplication().clearPlatformToken();
                // Clears the logged-out flag so getLogoutState reads false for this session.
                LoginUtil.updateLogoutState(context, false);
                return null;
            }
        } catch (Exception e) {
            return e.getMessage();
        }
    }


    /**
     * 得到上一次登录记录器
     *
     * @param context
     * @return
     */
    public static LoginRecorder getRecorder(Context context) {
        SharedPreferences preference = context.getSharedPreferences(
                "com.soltazo.onemap.viewPage.login.LoginActivity", Context.MODE_PRIVATE);
        // An empty current file falls back to the older file name, and the older file is used only
        // if it has entries.
        if (preference.getAll().size() == 0) {
            //没有记录时尝试读取旧版本保存的登录记录
            SharedPreferences oldPre = context.getSharedPreferences(
                    "viewPage.login.LoginActivity", Context.MODE_PRIVATE);
            if (oldPre.getAll().size() > 0) preference = oldPre;
        }
        String userName = preference.getString(Config.StaticKeys.UserId, "");
        String password = preference.getString(Config.StaticKeys.Password, "");
        boolean isAutoLogin = preference.getBoolean(Config.StaticKeys.AutoLogin, false);
        boolean isSaveUserAndPwd = preference.getBoolean(Config.StaticKeys.RememberMe, false);
        //保存了用户名和密码但没有remember记录时，默认为需要保存密码
        if (!StringUtil.isEmpty(userName) && !StringUtil.isEmpty(password) && !preference.contains(Config.StaticKeys.RememberMe)) {
            isSaveUserAndPwd = true;
        }
        //特定平台：从Hawk读取用户名和密码
        if ("YOUR_APP_ID".equals("onemap_suzhou") && StringUtil.isEmpty(userName)) {
            userName = Hawk.get("username", "");
            password = Hawk.get("password", "");
            if (!StringUtil.isEmpty(userName)) isSaveUserAndPwd = true;
        }
        //特定平台：从其他偏好文件读取用户名和密码
        if ("YOUR_APP_ID".equals("GXQDGHY") && StringUtil.isEmpty(userName)) {
            SharedPreferences preference2 = context.getSharedPreferences(
                    "com.geone.sndonemap.view.login_preferences", Context.MODE_PRIVATE);
            userName = preference2.getString("username", "");
            password = preference2.getString("password", "");
            if (!StringUtil.isEmpty(userName)) isSaveUserAndPwd = true;
        }
        return new LoginRecorder(userName, password, isAutoLogin, isSaveUserAndPwd);
    }

    /**
     * 更新保存用户名和密码
     *
     * @param context
     * @param recorder
     */
    public static void updateRecorder(Context context, @NonNull LoginRecorder recorder) {
        SharedPreferences preference = context.getSharedPreferences(
                "com.soltazo.onemap.viewPage.login.LoginActivity", Context.MODE_PRIVATE);
        // commit writes synchronously, so a getRecorder call right after sees the new values.
        preference.edit().putString(Config.StaticKeys.UserId, recorder.getUserName())
                .putString(Config.StaticKeys.Password, recorder.getPassword())
                .putBoolean(Config.StaticKeys.AutoLogin, recorder.isAutoLogin())
                .putBoolean(Config.StaticKeys.RememberMe, recorder.isRememberMe())
                .commit();
    }

    /**
     * 只更新是否自动登录
     *
     * @param context
     * @param isAutoLogin
     */
    public static void updateRecorder(Context context, boolean isAutoLogin) {
        SharedPreferences preference = context.getSharedPreferences(
                "com.soltazo.onemap.viewPage.login.LoginActivity", Context.MODE_PRIVATE);
        // Touches only the AutoLogin key; the stored name, password and RememberMe values are
        // kept.
        preference.edit().putBoolean(Config.StaticKeys.AutoLogin, isAutoLogin).commit();
    }

    /**
     * 更新退出登录的状态
     *
     * @param context
     * @param isLogout
     */
    public static void updateLogoutState(Context context, boolean isLogout) {
        SharedPreferences preference = context.getSharedPreferences(
                "com.soltazo.onemap.viewPage.login.LoginActivity", Context.MODE_PRIVATE);
        preference.edit().putBoolean(Config.StaticKeys.IsLogout, isLogout).commit();
    }

    /**
     * 是否是退出登录的
     *
     * @param context
     * @return
     */
    public static boolean getLogoutState(Context context) {
        SharedPreferences preference = context.getSharedPreferences(
                "com.soltazo.onemap.viewPage.login.LoginActivity", Context.MODE_PRIVATE);
        // Defaults to false when the flag was never written.
        return preference.getBoolean(Config.StaticKeys.IsLogout, false);
    }

    /**
     * 启动主Activity
     *
     * @param act
     * @param checkUpdate
     */
    public static void startMainActivity(Activity act, boolean checkUpdate) {
        // Also refreshes the static TargetConfig.IsHomeFirst as a side effect, visible to any
        // other code that reads that field.
        TargetConfig.IsHomeFirst = GeDataCenterUtil.getHomeFirstFlag(act);
        // Both branches open MapMainActivity with the update-check flag; only home-first together
        // with UIMode.MapHome adds NeedShowHome=true.
        if (TargetConfig.IsHomeFirst && TargetConfig.uiMode == UIMode.MapHome) {
            Intent intent = new Intent(act, MapMainActivity.class);
            intent.putExtra(Config.StaticKeys.NeedCheckUpdate, checkUpdate);
            intent.putExtra(Config.StaticKeys.NeedShowHome, true);
            act.startActivity(intent);
        } else {
            Intent intent = new Intent(act, MapMainActivity.class);
            intent.putExtra(Config.StaticKeys.NeedCheckUpdate, checkUpdate);
            act.startActivity(intent);
        }
    }

}
