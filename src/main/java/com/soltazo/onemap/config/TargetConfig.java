/*
 * Holds fixed build-target settings that Config and other code read. AppIP, OneMapSrvRoot,
 * UseEncrypt and IsHomeFirst are non-final and can be reassigned at runtime. Config reads AppIP
 * and OneMapSrvRoot each time it builds a URL, so a change applies to later requests.
 */
package com.soltazo.onemap.config;

import android.content.Context;

public class TargetConfig {
    public static final String SchemeName = "sh";
    public static final boolean EnableLog = true;
    public static final boolean EnableLayerFilter = false;
    public static String AppIP = "203.0.113.30:8800";
    public static final String AppId = "qzonemap2000";
    public static final boolean UseNativeIQueryPanel = false;
    public static final String WebViewMapSub = "/onemap";
    public static final boolean SupportPhoneLandscape = false;
    public static String OneMapSrvRoot = "onemapsrv";

    public static final UIMode uiMode = UIMode.Map;

    public static boolean UseEncrypt = false;
    public static boolean IsHomeFirst = false;
    public static final Boolean IsDataCenter = false;

    public static final DeviceForceMode ForceDevice = DeviceForceMode.None;

    public static final String getWebViewUrl(Context context, String urlKey) {
        return "";
    }

    public class UploadFileFolder {
        public static final String Feedback = "FeedbackEvent";
        public static final String Report = "ReportEvent";
        public static final String House = "House";
        public static final String HouseAfter = "HouseAfter";
    }

    /**
     * A String.format template taking five arguments in order: start time, end time, an integer
     * use time for %d, a length printed to two decimals, and the user name.
     */
    public static String InspectUploadUrl() {
        return Config.getQueryUrl("uploadRoute") + "&StartTime=%s&EndTime=%s&UseTime=%d&Length=%.2f&UserName=%s";
    }

    public static String InspectQueryUrl() {
        return Config.getQueryUrl("routeList") + "&UserName=%s&LastTime=%s";
    }

    public static String PanoQueryUrl() {
        return Config.getQueryUrl("qjquery");
    }
}
