/*
 * Builds the server and web-page addresses the app uses and holds the string keys shared across
 * it. Most service URLs are composed on each call from TargetConfig.AppIP, given a scheme by
 * formatUrl, then TargetConfig.OneMapSrvRoot and a fixed path and query, so reassigning those
 * statics changes every later URL. Web-page URLs first ask GeDataCenterUtil for an address
 * configured under a Module key and fall back to a path under WebViewRoot. The result then goes
 * through replaceConfigUrl to fill its ${...} tokens. The nested classes only group constant keys
 * for caches, broadcasts, intents, widgets and settings.
 */
package com.soltazo.onemap.config;

import android.content.Context;

import com.soltazo.onemap.BuildConfig;
import com.soltazo.onemap.base.OneMapBaseApplication;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.UtilHelper;
import com.mitatro.onemap.commonkit.util.DeviceUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;

public class Config {
    public static final String BaseLayerHintName = "baseLayer_hint";
    public static final String BaseLayerImgHintName = "baseLayerImg_hint";
    public static final String BaseLayerImgName = "baseLayerImg";
    public static final String BaseLayerName = "baseLayer";
    /**
     * Public and non-final, so other code may reassign it; the product evaluates to 10000.
     */
    public static int NeedDealEventDuration = 10 * 1000;
    /**
     * Both roots are non-final. Both getAppIPServiceUrl overloads build on AppIPServiceRoot rather
     * than TargetConfig.AppIP, and since it already carries its scheme, they skip formatUrl.
     */
    public static String CommonLogUrl = "http://203.0.113.10:8066/log/write";
    public static String AppIPServiceRoot = "http://203.0.113.10";

    public static String formatUrl(String url) {
        if (StringUtil.isEmpty(url) || url.startsWith("http"))
            return url;
        return "http://" + url;
    }

    /**
     * Supplies the value for the ${Device} token in replaceConfigUrl: pad or phone, depending on
     * UtilHelper.isPad.
     */
    private static String getDeviceType(Context context) {
        return UtilHelper.isPad(context)
                ? "pad"
                : "phone";
    }


    public static String getAppIPServiceUrl() {
        return AppIPServiceRoot + "/onemapsrv/getBQueryResult?appid=SysData&name=getAppIP&dappId=qzonemap2000&application=com.geone.qipsmartplan";
    }

    /**
     * Same as the no-argument form but puts the caller's appId in dappId; appId is concatenated as
     * is, with no URL encoding.
     */
    public static String getAppIPServiceUrl(String appId) {
        return AppIPServiceRoot + "/onemapsrv/getBQueryResult?appid=SysData&name=getAppIP&dappId=" + appId + "&application=com.geone.qipsmartplan";
    }
    /**
     * Appends the build's VERSION_CODE and DeviceUtil's device description to the query; neither
     * value is encoded.
     */
    public static String getDefaultLoginUrl(Context context) {
        return formatUrl(TargetConfig.AppIP) + "/"
                + TargetConfig.OneMapSrvRoot
                + "/login?appid=qzonemap2000&device=mt&xdevice=android&appversion=" + BuildConfig.VERSION_CODE + "&deviceInfo=" + DeviceUtil.getDeviceDescription();
    }

    /**
     * Uses the DataCenter handler path directly under the host, without OneMapSrvRoot;
     * getLayerQuickQueryUrl does the same.
     */
    public static String getDataCenterLoginUrl() {
        return formatUrl(TargetConfig.AppIP) + "/DataCenter/x.ashx?x=login&xDevice=iphone&appid=qzonemap2000";
    }

    public static String getSecretKeyUrl() {
        return formatUrl(TargetConfig.AppIP) + "/" + TargetConfig.OneMapSrvRoot + "/GetSecretKey";
    }

    public static String getInitUrl() {
        return formatUrl(TargetConfig.AppIP) + "/" + TargetConfig.OneMapSrvRoot + "/init?appid=qzonemap2000&device=mt&xdevice=android";
    }

    public static String getFileUploadUrl() {
        return formatUrl(TargetConfig.AppIP) + "/" + TargetConfig.OneMapSrvRoot + "/UploadFiles?appid=qzonemap2000&device=mt&xdevice=android";
    }

    /**
     * service, and user in the two-argument overload, are appended raw, so callers must pass
     * values that are already valid inside a query string.
     */
    public static String getQueryUrl(String service) {
        return formatUrl(TargetConfig.AppIP) + "/" + TargetConfig.OneMapSrvRoot + "/getBQueryResult?appid=qzonemap2000&name=" + service;
    }

    /**
     * Differs from getQueryUrl by querying the SysData app, with this app's id passed as dappid.
     */
    public static String getSysQueryUrl(String service) {
        return formatUrl(TargetConfig.AppIP) + "/" + TargetConfig.OneMapSrvRoot + "/getBQueryResult?appid=SysData&dappid=qzonemap2000&name=" + service;
    }

    public static String getGridUrl(String service) {
        return formatUrl(TargetConfig.AppIP) + "/" + TargetConfig.OneMapSrvRoot + "/gridData?appid=qzonemap2000&gridname=" + service;
    }

    public static String getQueryUrl(String service, String user) {
        return formatUrl(TargetConfig.AppIP) + "/" + TargetConfig.OneMapSrvRoot + "/getBQueryResult?appid=qzonemap2000&name=" + service + "&userName=" + user;
    }

    /**
     * Both executep overloads share the same path; this one adds userName after Servicename.
     */
    public static String getExecutepUrl(String service, String user) {
        return formatUrl(TargetConfig.AppIP) + "/" + TargetConfig.OneMapSrvRoot + "/executep?appid=qzonemap2000&Servicename=" + service + "&userName=" + user;
    }

    public static String getExecutepUrl(String service) {
        return formatUrl(TargetConfig.AppIP) + "/" + TargetConfig.OneMapSrvRoot + "/executep?appid=qzonemap2000&Servicename=" + service;
    }

    public static String getBExecuteUrl(String service) {
        return formatUrl(TargetConfig.AppIP) + "/" + TargetConfig.OneMapSrvRoot + "/BExecute?appid=qzonemap2000&Servicename=" + service;
    }

    /**
     * username is appended raw at the end, after the fixed device parameters.
     */
    public static String getCheckAppVersionUrl(String username) {
        return formatUrl(TargetConfig.AppIP) + "/" + TargetConfig.OneMapSrvRoot + "/getBQueryResult?appid=SysData&name=queryTopAppVersion&DAppID=qzonemap2000"
                + "&device=mt&xdevice=android&username=" + username;
    }

    public static String getLayerQuickQueryUrl() {
        return formatUrl(TargetConfig.AppIP) + "/DataCenter/QucikQuery.ashx?DBTag=qzonemap2000";
    }

    /**
     * Branches on TargetConfig.IsDataCenter, a Boolean unboxed here. When it is true, the address
     * comes from GeDataCenterUtil under updateUserPassword instead of the OneMapSrvRoot path.
     */
    public static String getChangePasswordUrl() {
        if (TargetConfig.IsDataCenter) {
            return GeDataCenterUtil.getServiceUrl("updateUserPassword");
        } else {
            return formatUrl(TargetConfig.AppIP) + "/" + TargetConfig.OneMapSrvRoot + "/ChangePwd?appid=qzonemap2000&device=mt&xdevice=android";
        }
    }

    /**
     * Returns a String.format template: the first %s takes the user account and the second the
     * layer id, so formatting with a and 7 yields ...userAccount=a&layerId=7....
     */
    public static String getLayerLogUrl() {
        return formatUrl(TargetConfig.AppIP) + "/" + TargetConfig.OneMapSrvRoot + "/Log/OpenMapLayer?appid=qzonemap2000&userAccount=%s&layerId=%s&device=mt&xdevice=android";
    }

    /**
     * Returns null for null input; otherwise String.replace swaps every occurrence of each token.
     * For example, /version/latest/${Platform} becomes /version/latest/android. ${AppIP} gets the
     * raw AppIP with no scheme added, and any %s placeholders are left for a later String.format.
     */
    public static String replaceConfigUrl(Context context, String url) {
        if (url == null){
            return null;
        }
        return url
                .replace("${AppId}", TargetConfig.AppId)
                .replace("${AppIP}", TargetConfig.AppIP)
                .replace("${Device}", getDeviceType(context))
                .replace("${Platform}", "android");
    }

    /**
     * Uses the address configured under Module.H5Root when GeDataCenterUtil returns a non-empty
     * one, else the built-in root; the web-page builders below append their paths to this.
     */
    public static String WebViewRoot() {
        String url = GeDataCenterUtil.getServiceUrl(Config.Module.H5Root);
        return StringUtil.firstNotEmpty(url, "http://203.0.113.20:8006/sxmobileweb/#");
    }

    /**
     * Picks the pad or phone page by UtilHelper.isPad, and each can be overridden by its own
     * Module key. The fallback argument, including its WebViewRoot lookup, is evaluated even when
     * the configured address wins. The result still holds one %s for the user name.
     */
    public static String getMapWebViewUrl(Context context) {
        String url;
        if (UtilHelper.isPad(context)) {
            url = StringUtil.firstNotEmpty(GeDataCenterUtil.getServiceUrl(Config.Module.H5MapMainPad),
                    WebViewRoot() + "/onemap/isearch/${Platform}/${Device}?appid=${AppId}&username=%s&onemapsrv_ip=${AppIP}");
        } else {
            url = StringUtil.firstNotEmpty(GeDataCenterUtil.getServiceUrl(Config.Module.H5MapMain),
                    WebViewRoot() + "/onemap/isearch_phone/${Platform}/${Device}?appid=${AppId}&username=%s&onemapsrv_ip=${AppIP}");
        }
        return replaceConfigUrl(context, url);
    }

    /**
     * Only ${Platform} and ${AppId} appear in the fallback, but a configured address gets the same
     * full token replacement.
     */
    public static String getLatestVersionUrl(Context context) {
        String url = StringUtil.firstNotEmpty(GeDataCenterUtil.getServiceUrl(Config.Module.H5VersionLatest), WebViewRoot() + "/version/latest/${Platform}?appid=${AppId}");
        return replaceConfigUrl(context, url);
    }

    public static String getVersionListUrl(Context context) {
        String url = StringUtil.firstNotEmpty(GeDataCenterUtil.getServiceUrl(Config.Module.H5VersionList), WebViewRoot() + "/version/list/${Platform}?appid=${AppId}");
        return replaceConfigUrl(context, url);
    }

    /**
     * Fills ${AppIP} as well, and leaves no %s for later formatting.
     */
    public static String getAppMessageUrl(Context context) {
        String url = StringUtil.firstNotEmpty(GeDataCenterUtil.getServiceUrl(Module.H5MessageList),
                WebViewRoot() + "/app_message/${Platform}/${Device}?appid=${AppId}&onemapsrv_ip=${AppIP}");
        return replaceConfigUrl(context, url);
    }

    /**
     * The result keeps two %s placeholders, the user name first and the image second, to be filled
     * by String.format.
     */
    public static String getWebViewImagePreviewUrl(Context context) {
        String url = StringUtil.firstNotEmpty(GeDataCenterUtil.getServiceUrl(Config.Module.H5ImageViewer),
                WebViewRoot() + "/h5/img_viewer/${Platform}/${Device}?appid=${AppId}&username=%s&img=%s");
        return replaceConfigUrl(context, url);
    }

    public static String getHelperWebViewUrl(Context context) {
        String url = StringUtil.firstNotEmpty(GeDataCenterUtil.getServiceUrl(Config.Module.H5Helper),
                WebViewRoot() + "/h5/helper/${Platform}/${Device}?appid=${AppId}");
        return replaceConfigUrl(context, url);
    }

    /**
     * Joins the tpk directory and the given file name with a slash.
     */
    public static String GetTpkDownloadPath(String tpk) {
        return GetTpkDownloadPath() + "/" + tpk;
    }

    /**
     * Resolves the app-specific external files directory named tpk through the application's base
     * context, fresh on each call.
     */
    public static String GetTpkDownloadPath() {
        return OneMapBaseApplication.getApplication().getBaseContext().getExternalFilesDir("tpk").getAbsolutePath();
    }

    /**
     * The query key here is appId, with a capital I, and one %s for the user name remains;
     * WebViewMeetingListUrl follows the same pattern.
     */
    public static String WebViewAddMeetingUrl(Context context) {
        String url = StringUtil.firstNotEmpty(GeDataCenterUtil.getServiceUrl(Config.Module.H5AddMeeting),
                WebViewRoot() + "/h5/add_meeting/${Platform}/${Device}?appId=${AppId}&username=%s&onemapsrv_ip=${AppIP}");
        return replaceConfigUrl(context, url);
    }
    public static String WebViewMeetingListUrl(Context context) {
        String url = StringUtil.firstNotEmpty(GeDataCenterUtil.getServiceUrl(Config.Module.H5MeetingList),
                WebViewRoot() + "/h5/meeting_phone/${Platform}/${Device}?appId=${AppId}&username=%s&onemapsrv_ip=${AppIP}");
        return replaceConfigUrl(context, url);
    }

    /**
     * No %s remains in the fallback; only ${AppId} and ${AppIP} are filled.
     */
    public static String WebViewAnalyseUrl(Context context) {
        String url = StringUtil.firstNotEmpty(GeDataCenterUtil.getServiceUrl(Module.H5Analyse),
                WebViewRoot() + "/h5/jy/form_page?appid=${AppId}&onemapsrv_ip=${AppIP}");
        return replaceConfigUrl(context, url);
    }


    /**
     * Inner classes that hold only static constants need no instance, so the keys are read as
     * Config.InitConfigKeys.Tel and so on.
     */
    public class InitConfigKeys {
        public static final String CopyRight = "mtCopyRight";
        public static final String Tel = "mtTel";
        public static final String Unit = "mtUnit";
        public static final String Update = "mtUpdateUrl";
    }


    public class PadSettingKeys {
        public static final String about = "about";
        public static final String changePassword = "changePassword";
        public static final String releaseNote = "releaseNote";
    }

    public class PadMenuKeys {
        public static final String help = "help";
        public static final String inspect = "inspect";
        public static final String offline = "offline";
        public static final String recent = "recent";
        public static final String search = "search";
        public static final String setting = "setting";
    }

    public enum IQueryViewPort {
        Full,
        Simple
    }

    /**
     * The H5 keys are the names passed to GeDataCenterUtil.getServiceUrl above to override
     * web-page addresses; H5Root overrides WebViewRoot itself.
     */
    public class Module {
        public static final String Widget = "widget";
        public static final String Layer = "layer";
        public static final String Map = "map";

        public static final String IQuery = "iQueryServiceKey";
        public static final String QuickSearch = "quickSearch";
        public static final String LegendPath = "legendPath";


        public static final String ChangePassword = "mtChangePwd";
        public static final String H5Root = "h5Root";
        public static final String H5MapMain = "h5MapMain";
        public static final String H5MapMainPad = "h5MapMainPad";
        public static final String H5VersionLatest = "h5VersionLatest";
        public static final String H5VersionList = "h5VersionList";
        public static final String H5MessageList = "h5MessageList";
        public static final String H5ImageViewer = "h5ImageViewer";
        public static final String H5Helper = "h5Helper";
        public static final String H5AddMeeting = "h5AddMeeting";
        public static final String H5MeetingList = "h5MeetingList";
        public static final String H5Analyse = "h5Analyse";

    }

    public class WidgetKeys {
        public static final String toggleMenu = "toggleMenu";
        public static final String chooseStatistics = "chooseStatistics";
        public static final String measureTool = "measureTool";

        public static final String measureCoordinate = "measureCoordinate";
        /**
         * measureLine and measurePolygon hold measureLength and measureArea, so these constant
         * names differ from their stored strings.
         */
        public static final String measureLine = "measureLength";
        public static final String measurePolygon = "measureArea";

        public static final String meeting = "meetingMarker";

        public static final String inspect = "inspect";

        public static final String pipe = "pipe";

        public static final String analyse = "analyse";

        public static final String dataEditor = "dataEditor";

        public static final String iQuery = "iQueryTool";
        public static final String iQueryBuffer = "iQueryBuffer";

        public static final String quickSearch = "quickSearch";

        public static final String coordinatesPosition = "coordinatesPosition";

        public static final String clearLayer = "clearLayer";
        public static final String clear = "clear";
        public static final String clearAll = "clearAll";

        public static final String qxtLayers = "qxtLayers";
        public static final String dynamicLayers = "dynamicLayers";
    }



    public class StaticKeys {
        public static final String FirstLaunch = "first_launch";
        public static final String ReadMarket = "read_market";
        public static final String AutoLogin = "auto";
        public static final String QueryData = "query_data";
        public static final String RememberMe = "remember";

        public static final String WebViewTitle = "title";
        public static final String WebViewUrl = "url";
        public static final String WebViewTransparent = "transparent";


        public static final String UserId = "user_id";
        public static final String Password = "password";

        public static final String IsLogout = "logout";
        public static final String FromLogin = "FromLogin";

        public static final String JsonMessage = "message";

        public static final String AppVersion = "AppVersion";
        public static final String HasNewVersion = "HasNewVersion";

        public static final String LayerOrderChange = "LayerOrderChange";
        public static final String NeedCheckUpdate = "NeedCheckUpdate";
        public static final String SetOpacity = "SetOpacity";

        public static final String TreeNodeMsg = "TreeNodeMsg_";
        public static final String QueryMsg = "QueryMsg";
        public static final String AppIP = "AppIP";
        public static final String AppVpnIP = "AppVpnIP";
        public static final String ShowPoints = "ShowPoints";
        public static final String HidePoints = "HidePoints";
        public static final String TogglePoints = "TogglePoints";

        public static final String NotificationId = "onemap_gurh";
        public static final String NotificationChannel = "default";
        public static final String NotificationName = "应用更新";

        public static final String WebViewShowLoading = "showloading";

        public static final String HistoryIndex = "historyIndex";

        public static final String isQuitApp = "isQuitApp";

        public static final String ClearLayerCache = "ClearLayerCache";

        public static final String NeedShowHome = "NeedShowHome";
        public static final String HomeFirstFlag = "HomeFirstFlag";

        public static final String GoToDraw = "GoToDraw";
        public static final String GoToDrawPropId = "id";
        public static final String GoToDrawPropDetailId = "detailId";

        public static final String LayerKey = "layerKey";

        public static final String WebViewInterfaceName = "androidExecuter";
    }

    /**
     * File names for cached data; as the values show, each is a .json file.
     */
    public class CacheFile {
        public static final String InitConfig = "initConfig.json";
        public static final String Maps = "maps.json";
        public static final String Layers = "layers.json";
        public static final String Widgets = "widgets.json";
        public static final String Infos = "infos.json";

        public static final String ListLayer = "listLayer.json";
        public static final String RecentLayer = "recentLayer.json";
        public static final String DownloadLayer = "downloadLayer.json";

    }

    public class LayerDownload {
        public class Service {
            public static final String Url = "url";
            public static final String Offline = "offline";
            public static final String LayerId = "layerid";
            public static final String DownloadPath = "path";
            public static final String IsCancel = "isCancel";
        }

        public class Broadcast {
            /**
             * Each action string is an event name, an @, and the same application id that appears
             * in getAppIPServiceUrl.
             */
            public static final String DownloadProcess = "DownloadProcess@com.geone.qipsmartplan";
            public static final String DownloadComplete = "DownloadComplete@com.geone.qipsmartplan";
            public static final String DownloadFail = "DownloadFail@com.geone.qipsmartplan";

            public static final String BroadcastLayerId = "layerid";
            public static final String BroadcastProgress = "progress";
            public static final String BroadcastLocalLocation = "locallocation";
        }

        /**
         * DownloadingSuffix extends Suffix with .downloading, so a name ending in
         * DownloadingSuffix does not end in Suffix; this keeps the two states apart in an endsWith
         * check.
         */
        public static final String Suffix = ".tpk";
        public static final String DownloadingSuffix = ".tpk.downloading";
    }

    public class Floor {
        public static final String DefaultFloor = "F1";

        public class Intent {
            public static final String Shape = "shape";
            public static final String Layers = "layers";
            public static final String Zpt = "zpts";
            public static final String Scale = "scale";
        }
    }


    /**
     * UpdateApp and UpdateToast follow the same name@application-id pattern as the download
     * broadcasts, and BroadcastProgress repeats the progress key of LayerDownload.Broadcast.
     */
    public class Upgrade {
        public static final String UpgradeUrlKey = "url";
        public static final String DownloadSub = "upgrade_apk";
        public static final String UpdateApp = "updateApp@com.geone.qipsmartplan";
        public static final String UpdateToast = "updateToast@com.geone.qipsmartplan";
        public static final String BroadcastProgress = "progress";
        public static final String BroadcastToast = "toast";
        public static final String ApkFileName = "service_task.apk";
    }
}
