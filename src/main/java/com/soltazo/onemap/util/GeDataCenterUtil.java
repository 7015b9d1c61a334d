/*
 * Keeps the app's cached server data as JSON files in the private files directory, plus a few
 * values in SharedPreferences. save and getJsonStr do the raw file work. The private parse helpers
 * turn the info, map, layer and widget files into result beans, and every public query reads and
 * parses its file again on each call, so nothing is kept in memory between calls. The
 * offline-layer, layer-session and recent-layer helpers each load the whole map or list, change
 * one entry and write the whole document back. Login state and the password are read from and
 * written to the application object, not to a file.
 */
package com.soltazo.onemap.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.esri.core.geometry.Envelope;
import com.soltazo.onemap.base.OneMapBaseApplication;
import com.soltazo.onemap.bean.UserInfo;
import com.soltazo.onemap.bean.config.ConfigBean;
import com.soltazo.onemap.bean.info.DataBean;
import com.soltazo.onemap.bean.info.GetInfoResult;
import com.soltazo.onemap.bean.info.ModuleBean;
import com.soltazo.onemap.bean.info.ServiceBean;
import com.soltazo.onemap.bean.info.UserInfoBean;
import com.soltazo.onemap.bean.layers.GetLayerResult;
import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.bean.layers.Offline;
import com.soltazo.onemap.bean.map.GetMapResult;
import com.soltazo.onemap.bean.map.TokenBean;
import com.soltazo.onemap.bean.widgets.GetWidgetResult;
import com.soltazo.onemap.bean.widgets.WidgetBean;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.config.TargetConfig;
import com.google.gson.reflect.TypeToken;
import com.mitatro.onemap.commonkit.util.FileUtil;
import com.mitatro.onemap.commonkit.util.JsonUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名称：GeDataCenterUtil
 * 类描述：基础数据获取中心类
 */
public class GeDataCenterUtil {
    /**
     * The boolean that deleteFile returns is ignored, so removing a file that does not exist
     * passes silently.
     */
    public static void removeFile(Context context,String filename){
        context.deleteFile(filename);
    }

    /**
     * Deletes the old file before writing, so createNewFile always starts from an empty file; if
     * writing throws, the old content is already gone, and the exception is only printed, so the
     * caller gets no signal.
     */
    public static void save(Context context,String filename,String jsonStr) {
        context.deleteFile(filename);
        File file = context.getFilesDir();
        String rootPath = file.getPath();
        File infoFile = new File(rootPath + "/" + filename);
        try {
            infoFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(infoFile);
            // Encodes as UTF-8 to match the UTF-8 decoding in getJsonStr.
            outputStream.write(jsonStr.getBytes("UTF-8"));
            outputStream.close();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or cannot be read, because openFileInput's exception
     * is caught here; every caller below treats null as "no cached data".
     */
    public static String getJsonStr(Context context,String filename) {
        String jsonStr = null;
        try (FileInputStream inputStream = context.openFileInput(filename)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            byte[] message = outputStream.toByteArray();
            // Decodes only after the whole file is buffered, so a multi-byte UTF-8 character split
            // across two 1024-byte reads still decodes correctly.
            jsonStr = new String(message, "UTF-8");
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Each call re-reads the info cache file; callers check the returned bean for null before
     * walking into its data.
     */
    private static GetInfoResult getInfoResult(Context context){
        return JsonUtil.json2Bean(getJsonStr(context,Config.CacheFile.Infos),GetInfoResult.class);
    }

    /**
     * 获取用户账号
     * @param context
     * @return
     */
    public static String getUserAccount(Context context){
        // Falls back to an empty string, not null, when the file, its data or its user info is
        // missing.
        GetInfoResult info;
        if((info = getInfoResult(context)) != null && info.getData() != null && info.getData().getUserInfo() != null)
            return info.getData().getUserInfo().getUserAccount();
        else
            return "";
    }

    /**
     * 获取用户密码
     * @return
     */
    public static String getUserPassword(){
        // The password comes from the application object, not from the cached info file.
        return OneMapBaseApplication.getApplication().getPassword();
    }

    /**
     * 判断是否已经登录
     * @return
     */
    public static boolean isUserLogin(){
        return OneMapBaseApplication.getApplication().isUserLogin();
    }

    /**
     * 获取登陆返回结果
     * @return
     */
    public static UserInfo getUserInfo(){
        return OneMapBaseApplication.getApplication().getUserInfo();
    }

    /**
     * 设置登陆返回结果
     */
    public static void setUserInfo(UserInfo userInfo){
        OneMapBaseApplication.getApplication().setUserInfo(userInfo);
    }

    /**
     * 清空登陆状态
     */
    public static void clearLoginState(){
        // Logging out only nulls the user info held by the application; the cached info file is
        // left in place.
        setUserInfo(null);
    }


    /**
     * 获取用户信息
     */
    public static UserInfoBean getUserInfo(Context context){
        GetInfoResult info;
        // Unlike getUserAccount, this returns null when the info is missing.
        if((info = getInfoResult(context)) != null && info.getData() != null)
            return info.getData().getUserInfo();
        else
            return null;
    }

    /**
     * 根据模块名称获取模块地址
     * @param context
     * @param moduleName
     * @return
     */
    public static String getModuleUrl(Context context, String moduleName){
        GetInfoResult info;
        if((info = getInfoResult(context)) != null && info.getData() != null) {
            // Exact, case-sensitive name match; the first module in list order wins, and null
            // means no info file, no module list or no match.
            List<ModuleBean> list = info.getData().getModule();
            if(list != null)
                for (ModuleBean module : list)
                    if(module.getName().equals(moduleName))
                        return module.getServiceUrl();
        }
        return null;
    }

    /**
     * 根据模块名称模糊匹配获取模块地址
     * @param context
     * @param moduleName
     * @return
     */
    public static String getLikeModuleUrl(Context context, String moduleName){
        GetInfoResult info;
        if((info = getInfoResult(context)) != null && info.getData() != null) {
            // Substring match: a moduleName of "Map" matches a module named "OneMapQuery", so an
            // earlier module whose name contains the text shadows a later exact match.
            List<ModuleBean> list = info.getData().getModule();
            if(list != null)
                for (ModuleBean module : list)
                    if(module.getName().contains(moduleName))
                        return module.getServiceUrl();
        }
        return null;
    }

    /**
     * 根据服务名称获取服务地址
     * @param serviceName
     * @return
     */
    public static String getServiceUrl(String serviceName){
        // Uses the application context so callers without a Context can still look up a service.
        return getServiceUrl(OneMapBaseApplication.getApplication().getApplicationContext(), serviceName);
    }

    /**
     * 根据服务名称获取服务地址
     * @param context
     * @param serviceName
     * @return
     */
    public static String getServiceUrl(Context context,String serviceName){
        GetInfoResult info;
        if((info = getInfoResult(context)) != null && info.getData() != null) {
            // Same first-exact-match rule as getModuleUrl, but over the service list.
            List<ServiceBean> list = info.getData().getService();
            if(list != null)
                for (ServiceBean service : list)
                    if(service.getName().equals(serviceName))
                        return service.getServiceUrl();
        }
        return null;
    }

    /**
     * 获取登录信息
     * @param context
     * @return
     */
    public static DataBean getLoginInfo(Context context){
        // Returns the whole data block, or null when the info file is absent or does not parse.
        GetInfoResult info;
        if((info = getInfoResult(context)) != null)
            return info.getData();
        else
            return null;
    }

    private static GetMapResult getGetMapResult(Context context){
        // Parses the map cache file; its data holds the base map list, the token list and the
        // initial extent string.
        return JsonUtil.json2Bean(getJsonStr(context,Config.CacheFile.Maps),GetMapResult.class);
    }

    /**
     * 获取底图图层列表
     * @param context
     * @return
     */
    public static List<Layer> getBaseMapList(Context context){
        GetMapResult mapInfo;
        // Returns a new empty list instead of null, so callers can iterate without a check.
        if((mapInfo = getGetMapResult(context)) != null && mapInfo.getData() != null && mapInfo.getData().getBaseMap() != null)
            return mapInfo.getData().getBaseMap();
        else
            return new ArrayList<Layer>();
    }

    /**
     * 获取请求地址对应在线用户token集合
     * @param context
     * @return
     */
    public static List<TokenBean> getTokenList(Context context){
        GetMapResult mapInfo;
        // Same empty-list fallback as getBaseMapList, so a missing map cache reads as "no tokens".
        if((mapInfo = getGetMapResult(context)) != null && mapInfo.getData() != null && mapInfo.getData().getToken() != null)
            return mapInfo.getData().getToken();
        else
            return new ArrayList<TokenBean>();
    }

    /**
     * 获取底图
     * @param context
     * @return
     */
    public static Layer getBaseMap(Context context){
        // Picks the base map layer whose name equals Config.BaseLayerName; returns null when none
        // matches or the list is empty.
        List<Layer> layers = getBaseMapList(context);
        if(layers != null)
            for(Layer layer:layers)
                if(layer.getName().equals(Config.BaseLayerName))
                    return layer;
        return null;
    }

    /**
     * 获取初始地图范围数组
     * @return
     */
    public static List<Double> getMapExtentData(Context context){
        // No null checks here: the map cache and its data must exist, or this throws, unlike
        // getMapExtent, which catches that case.
        String extentString = getGetMapResult(context).getData().getInitMapExtent();
        return getMapExtentData(extentString);
    }

    /**
     * 获取初始地图范围数组
     * @return
     */
    public static List<Double> getMapExtentData(String extentString){
        // All or nothing: one part that does not parse clears the list, so "1,2,x" gives an empty
        // list; a null string also ends in the catch and gives an empty list.
        List<Double> result = new ArrayList<Double>();
        try {
            String[] extentStrings = extentString.split(",");
            if (extentStrings.length > 0) {
                for (int i = 0; i < extentStrings.length; i++)
                    result.add(Double.valueOf(extentStrings[i]));
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            result.clear();
        }
        return result;
    }

    /**
     * 获取初始地图范围对象
     * @return
     */
    public static Envelope getMapExtent(Context context){
        try {
            // Any missing file, missing data or bad number ends in the catch and returns null.
            String[] extentStrings = getGetMapResult(context).getData().getInitMapExtent().split(",");
            double[] extent = new double[4];
            // Exactly four comma-separated values are required; "1,2,3" returns null rather than a
            // partial envelope.
            if (extentStrings.length != 4) {
                return null;
            } else {
                for (int i = 0; i < extentStrings.length; i++)
                    extent[i] = Double.valueOf(extentStrings[i]);
            }
            // The four values go to Envelope in the order they appear, so "100,30,110,40" becomes
            // Envelope(100, 30, 110, 40).
            return new Envelope(extent[0], extent[1], extent[2], extent[3]);
        }
        catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
    }


    private static GetLayerResult getGetLayerResult(Context context){
        return JsonUtil.json2Bean(getJsonStr(context,Config.CacheFile.Layers),GetLayerResult.class);
    }

    /**
     * 获取图层列表
     * @return
     */
    public static List<Layer> getLayerList(Context context){
        GetLayerResult getLayerResult;
        // Returns an empty list when the layer cache, its data or its layer list is missing.
        if((getLayerResult = getGetLayerResult(context)) != null && getLayerResult.getData() != null && getLayerResult.getData().getLayer() != null)
            return getLayerResult.getData().getLayer();
        else
            return new ArrayList<Layer>();
    }

    private static GetWidgetResult getGetWidgetResult(Context context){
        return JsonUtil.json2Bean(getJsonStr(context,Config.CacheFile.Widgets),GetWidgetResult.class);
    }

    /**
     * 判断工具是否存在于当前系统中
     * @param context
     * @param toolKey
     * @return
     */
    public static boolean isWidgetExist(Context context,String toolKey){
        try {
            // A missing widget file or data throws here and is caught below, so it reads as
            // "widget not present".
            List<WidgetBean> widgetList = getGetWidgetResult(context).getData().getWidget();
            for (int i = 0; i < widgetList.size(); i++) {
                // Compares with toolKey on the left; a null toolKey throws and also ends in false.
                if (toolKey.equals(widgetList.get(i).getToolKey()))
                    return true;
            }
            return false;
        }
        catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 判断模块是否存在于当前系统中
     * @param context
     * @param moduleKey
     * @return
     */
    public static boolean isModuleExist(Context context,String moduleKey){
        try {
            // Exact name match against the module list; any missing level of the info cache throws
            // and is caught, giving false.
            List<ModuleBean> moduleResult = getInfoResult(context).getData().getModule();
            for (ModuleBean moduleBean : moduleResult)
                if (moduleKey.equals(moduleBean.getName()))
                    return true;
            return false;
        }
        catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 获取保存的图层信息表
     * @return
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Layer>> getLayerSession(Context context) {
        // The session file maps a session key to a map of layers; the result is null when the file
        // is absent or parsing throws, and the parse error is dropped silently.
        String fileData = getJsonStr(context,Config.CacheFile.ListLayer);
        Map<String, Map<String, Layer>> data = null;
        if(fileData != null)
            try {
                data = (Map<String, Map<String, Layer>>) JsonUtil.json2Bean(fileData,
                        new TypeToken<Map<String, Map<String, Layer>>>() {
                        }.getType());
            } catch (Exception ex) {
            }
        return data;
    }

    /**
     * 获取离线图层缓存
     * @param context
     * @return
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Offline> GetOfflineData(Context context) {
        // Offline entries are stored by key; initDownloadStatus and isLayerExistDownloaded look
        // them up by layer id.
        String fileData = getJsonStr(context,Config.CacheFile.DownloadLayer);
        if(fileData != null)
            try {
                return (HashMap<String, Offline>) JsonUtil.json2Bean(fileData, new TypeToken<HashMap<String, Offline>>()
                {
                }.getType());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        // Falls back to a new empty map when the file is absent or parsing throws, so the
        // read-modify-write callers can add to it directly.
        return new HashMap<String, Offline>();
    }

    /**
     * 保存离线图层
     * @param context
     * @param key
     * @param offline
     */
    public static void AppendOfflineData(Context context, String key, Offline offline) {
        // Read-modify-write: the whole offline map is loaded, one key is replaced, and the whole
        // map is saved again, so two overlapping calls can lose one of the updates.
        HashMap<String, Offline> list = GetOfflineData(context);
        list.remove(key);
        list.put(key, offline);
        save( context, Config.CacheFile.DownloadLayer,JsonUtil.toJson(list));
    }

    /**
     * 根据键移除保存离线数据
     * @param context
     * @param key
     */
    public static void RemoveOfflineData(Context context, String key) {
        // The file is rewritten even when the key was not present.
        HashMap<String, Offline> list = GetOfflineData(context);
        list.remove(key);
        save(context,Config.CacheFile.DownloadLayer,JsonUtil.toJson(list));
    }

    /**
     * 通过会话名称获取会话信息
     *
     * @param context
     * @param key
     * @return
     */
    public static Map<String, Layer> getLayerSessionByKey(Context context, String key) {
        // Null means either no session file or no entry for this key.
        Map<String, Map<String, Layer>> data = getLayerSession(context);
        if (data != null && data.containsKey(key))
            return data.get(key);
        else
            return null;
    }

    /**
     * 移除建立的图层会话信息
     *
     * @param context
     * @param key
     */
    public static void removeLayerSession(Context context, String key) {
        Map<String, Map<String, Layer>> data = getLayerSession(context);
        // Starts an empty map when no session file exists, so removing from a missing file still
        // writes an empty map.
        if (data == null)
            data = new HashMap<String, Map<String, Layer>>();
        data.remove(key);
        save(context,Config.CacheFile.ListLayer, JsonUtil.toJson(data));
    }

    /**
     * 保存建立的图层会话信息
     *
     * @param context
     * @param key
     * @param layerMap
     */
    public static void saveLayerSession(Context context, String key, Map<String, Layer> layerMap) {
        Map<String, Map<String, Layer>> data = getLayerSession(context);
        if (data == null)
            data = new HashMap<String, Map<String, Layer>>();
        data.remove(key);
        data.put(key, layerMap);
        save(context, Config.CacheFile.ListLayer, JsonUtil.toJson(data));
    }

    /**
     * 获取最近加载的图层
     *
     * @return
     */
    @SuppressWarnings("unchecked")
    public static List<Layer> getRecentLayer(Context context) {
        // Null when the file is absent or parsing throws; recordRecentLayer treats null as an
        // empty history.
        String fileData = getJsonStr(context,Config.CacheFile.RecentLayer);
        List<Layer> data = null;
        try {
            if(fileData != null)
                data = (List<Layer>) JsonUtil.json2Bean(fileData, new TypeToken<List<Layer>>() {}.getType());
        } catch (Exception ex) {

        }
        return data;
    }

    /**
     * 记录最近加载的图层
     *
     * @param context
     * @param layer
     */
    public static void recordRecentLayer(Context context, Layer layer) {
        // Keeps a most-recent-first list of at most 10 layers with no repeated id: the new layer
        // goes first, then older entries whose id differs from it. With history A,B,C, recording B
        // gives B,A,C.
        List<Layer> recentList = getRecentLayer(context);
        List<Layer> newList = new ArrayList<Layer>();
        newList.add(layer);
        if (recentList != null) {
            int i = 0;
            int counter = 1;
            // counter equals the size of newList, so the loop stops at 10 entries; with 10 older
            // layers and a new X, X is followed by the first 9 of them.
            while (i < recentList.size() && counter != 10) {
                Layer recent = recentList.get(i++);
                if (!recent.getId().equals(layer.getId())) {
                    newList.add(recent);
                    counter++;
                }
            }
        }
        save(context, Config.CacheFile.RecentLayer, JsonUtil.toJson(newList));
    }

    /**
     * 清除最近图层
     *
     * @param context
     */
    public static void clearRecentLayer(Context context) {
        // Deleting the file makes getRecentLayer return null, which reads as an empty history.
        removeFile(context, Config.CacheFile.RecentLayer);
    }

    /**
     * 根据离线缓存初始化图层的下载状态
     *
     * @param context
     * @param layer
     */
    public static void initDownloadStatus(Context context, Layer layer) {
        String layerId = layer.getId();
        Offline offline = layer.getOffline();
        // Only fills in a path, never clears one: the layer must already have an Offline object,
        // the cache must hold an entry for its id, and the cached file must still exist on disk.
        if (offline != null) {
            HashMap<String, Offline> offlineHashMap = GetOfflineData(context);
            if (offlineHashMap.containsKey(layerId)) {
                Offline cachedOffline = offlineHashMap.get(layerId);
                String filePath = cachedOffline.getLocalLayerPath();
                if (FileUtil.existsFile(filePath))
                    offline.setLocalLayerPath(filePath);
            }
        }
    }

    /**
     * 判断图层是否已经下载
     *
     * @param layer
     * @return
     */
    public static boolean isLayerDownloaded(Layer layer) {
        // Checks only the in-memory layer, so it is true only after initDownloadStatus (or other
        // code) has set a local path.
        return layer.getOffline() != null && layer.getOffline().getLocalLayerPath() != null;
    }

    /**
     * 判断图层是否存在
     *
     * @param layer
     * @return
     */
    public static boolean isLayerExist(Layer layer) {
        // Precondition: the offline URL, when an Offline object is present, is non-null, or this
        // throws.
        return !StringUtil.isEmpty(layer.getServiceUrl()) || (layer.getOffline() != null && !layer.getOffline().getUrl().equals(""));
    }

    /**
     * 判断图层是否已经存在并下载
     *
     * @param context
     * @param layer
     * @return
     */
    public static boolean isLayerExistDownloaded(Context context, Layer layer) {
        // Unlike isLayerDownloaded, this checks the offline cache file and the disk, not the
        // layer's own Offline object; a null layer gives false.
        boolean result = false;
        HashMap<String, Offline> offlineHashMap = GetOfflineData(context);
        if (layer != null) {
            String layerId = layer.getId();
            if (offlineHashMap.containsKey(layerId)) {
                Offline cachedOffline = offlineHashMap.get(layerId);
                String filePath = cachedOffline.getLocalLayerPath();
                result = FileUtil.existsFile(filePath);
            }
        }
        return result;
    }

    /**
     * 图层是否可用
     *
     * @param context
     * @param layer
     * @return
     */
    public static boolean canLayerUse(Context context, Layer layer) {
        // A layer is usable only when enabled and reachable either online, through a non-empty
        // service URL, or through a downloaded file that still exists.
        return layer.getEnabled() && (!StringUtil.isEmpty(layer.getServiceUrl()) || isLayerExistDownloaded(context, layer));
    }

    /**
     * 保存服务器配置
     *
     * @param context
     * @param config
     */
    public static void saveConfig(Context context, ConfigBean config) {
        String jsonString = JsonUtil.toJson(config);
        // Stores the config as JSON under the InitConfig cache name, replacing any earlier copy.
        save(context, Config.CacheFile.InitConfig, jsonString);
    }

    /**
     * 获取服务器配置
     *
     * @return
     */
    public static ConfigBean getConfig(Context context) {
        ConfigBean configBean = null;
        try {
            String fileData = getJsonStr(context,Config.CacheFile.InitConfig);
            // Null when the file is missing or does not parse into a ConfigBean.
            configBean = JsonUtil.json2Bean(fileData, ConfigBean.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return configBean;
    }


    /**
     * 获取应用版本信息
     *
     * @return
     */
    public static String getCurrentAppVersion(Context context) {
        /**
         * 从Preferences中读取应用版本信息
         */
        SharedPreferences sp = context.getSharedPreferences("app_version_info", Context.MODE_PRIVATE);
        // Null when no version has been stored yet.
        return sp.getString(Config.StaticKeys.AppVersion, null);
    }

    /**
     * 更新应用版本
     *
     * @param context
     * @param version
     */
    public static void updateAppVersion(Context context, String version) {
        /**
         * 保存当前应用版本信息
         */
        SharedPreferences sp = context.getSharedPreferences("app_version_info", Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread; its success flag is ignored.
        sp.edit().putString(Config.StaticKeys.AppVersion, version).commit();
    }


    /**
     * 获取服务器IP地址
     *
     * @return
     */
    public static String getAppIP(Context context) {
        /**
         * 从Preferences中读取服务器IP地址
         */
        SharedPreferences sp = context.getSharedPreferences("app_server_ip_info", Context.MODE_PRIVATE);
        // Returns TargetConfig.AppIP until updateAppIP has stored a value.
        return sp.getString(Config.StaticKeys.AppIP, TargetConfig.AppIP);
    }

    /**
     * 更新服务器IP地址
     *
     * @param context
     * @param ip
     */
    public static void updateAppIP(Context context, String ip) {
        /**
         * 保存服务器IP地址
         */
        SharedPreferences sp = context.getSharedPreferences("app_server_ip_info", Context.MODE_PRIVATE);
        sp.edit().putString(Config.StaticKeys.AppIP, ip).commit();
    }


    /**
     * 获取当前是否初始化第一次显示
     *
     * @return
     */
    public static boolean getHomeFirstFlag(Context context) {
        /**
         * 从Preferences中读取应用首页初次启动标识
         */
        SharedPreferences sp = context.getSharedPreferences("app_home_first_flag", Context.MODE_PRIVATE);
        // Returns TargetConfig.IsHomeFirst until updateHomeFirstFlag has stored a value.
        return sp.getBoolean(Config.StaticKeys.HomeFirstFlag, TargetConfig.IsHomeFirst);
    }

    /**
     * 更新应用首页初次显示标识
     *
     * @param context
     * @param homeFirstFlag
     */
    public static void updateHomeFirstFlag(Context context, boolean homeFirstFlag) {
        /**
         * 保存应用首页初次显示标识
         */
        SharedPreferences sp = context.getSharedPreferences("app_home_first_flag", Context.MODE_PRIVATE);
        // Stored in its own preferences file, separate from the version and IP settings.
        sp.edit().putBoolean(Config.StaticKeys.HomeFirstFlag, homeFirstFlag).commit();
    }
}
