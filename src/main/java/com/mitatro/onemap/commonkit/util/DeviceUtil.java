/*
 * Reads device and build facts: brand, model, OS version, whether the screen is tablet-sized, the
 * active network type, and a hashed device id. getUniqueId joins AndroidId with the IMEI and SIM
 * serial when phone-state permission is granted. It falls back to a random UUID kept in private
 * SharedPreferences, and it always returns the MD5 of the chosen string via SystemUtil.
 */
package com.mitatro.onemap.commonkit.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresPermission;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUtil {

    public enum NetworkState {
        Wifi,
        Mobile,
        Unknown
    }

    /**
     * 获取手机系统版本号
     * @return 系统版本号
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
    /**
     * 获取手机品牌
     * @return 手机品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }
    /**
     * 获取手机型号
     * @return 手机型号
     */
    public static String getModel(){
        return Build.MODEL;
    }
    /**
     * 获取Build信息：品牌,型号,系统版本号
     */
    public static String getDeviceDescription(){
        // StringUtil.join skips null parts, so a missing field shortens the string rather than
        // leaving an empty slot.
        return StringUtil.join(new String[]{getBrand(), getModel(), getSystemVersion()}, ",");
    }

    public static Boolean isPad(Context ctx) {
        int screenLayout = ctx.getResources().getConfiguration().screenLayout;
        // Masks out the size bits of screenLayout; large and extra-large screens both pass the >=
        // test.
        return ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    private static String UniqueIdSPName = "unique_id.xml";
    private static String UniqueIdKey = "unique_id";

    /**
     * 得到设备号：拼接AndroidId、IMEI和SIM序列号后取MD5，
     * 拼接结果为空或AndroidId无效时使用本地保存的随机UUID
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getUniqueId(Context context){
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String imei="", simSerial="";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE, imei and simSerial stay "", so the id then rests on AndroidId
        // alone.
        if (tm != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // firstNotEmpty returns the MEID whenever the IMEI is empty, even if the MEID is
                // empty or null as well.
                imei = StringUtil.firstNotEmpty(tm.getImei(), tm.getMeid());
            } else {
                imei = tm.getDeviceId();
            }
            simSerial = tm.getSimSerialNumber();
        }
        String id = StringUtil.join(new String[]{androidId, imei, simSerial}, "");
        // When AndroidId equals this fixed value, the whole id is replaced by the stored UUID,
        // which also drops any IMEI and SIM serial.
        if (StringUtil.isEqual(androidId, "9774d56d682e549c") || StringUtil.isEmpty(id)){
            SharedPreferences sp = context.getSharedPreferences(UniqueIdSPName, Context.MODE_PRIVATE);
            String uuid = UUID.randomUUID().toString();
            // The fresh UUID is only a default: a value saved by an earlier call wins, and commit
            // writes it synchronously, so every later call reuses the same id.
            uuid = sp.getString(UniqueIdKey, uuid);
            sp.edit().putString(UniqueIdKey, uuid).commit();
            id = uuid;
        }

        return SystemUtil.getMD5String(id);
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static NetworkState getNetworkState(Context context){
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                Network[] networks = connectivityManager.getAllNetworks();
                // Networks are checked in the order returned, and the first connected Wi-Fi or
                // mobile network decides the result; anything else, including an exception, yields
                // Unknown.
                for (Network network : networks) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo == null) continue;
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                        return NetworkState.Wifi;
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()) {
                        return NetworkState.Mobile;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NetworkState.Unknown;
    }

}
