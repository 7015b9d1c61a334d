/*
 * Holds app-wide state for the process: a static reference to itself, the most recently resumed
 * activity, quick-search results, the expanded child nodes of each layer, the logged-in user and
 * access tokens cached per host. onCreate both sets the static reference and registers the
 * instance for activity lifecycle callbacks; the resume and destroy callbacks keep topActivity
 * current. The maps are plain HashMaps with no locking.
 */
package com.soltazo.onemap.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.soltazo.onemap.bean.GatewayToken;
import com.soltazo.onemap.bean.PlatformToken;
import com.soltazo.onemap.bean.UserInfo;
import com.soltazo.onemap.bean.query.DataBean;
import com.soltazo.onemap.bean.query.QueryResult;
import com.mitatro.onemap.commonkit.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class OneMapBaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned in onCreate, so getApplication returns null before that runs.
     */
    public static OneMapBaseApplication baseApplication;
    /**
     * Set on resume and cleared when that activity is destroyed; it is not cleared on pause.
     */
    public  Activity topActivity;

    public static OneMapBaseApplication getApplication(){
        return baseApplication;
    }
    /**
     * Stored and returned as given; nothing else in this class reads it.
     */
    private boolean hasQuickSearch = false;
    public List<DataBean> quickSearchCategory = null;
    public List<QueryResult> quickSearchResult = null;
    public HashMap<String, String> quickSearchLayerFilter = null;
    public String quickSearchSummary = null;
    //key layerId value childId
    private HashMap<String, HashMap<String, String>> layerExpandStatus = new HashMap<String, HashMap<String, String>>();

    protected UserInfo userInfo = null;
    HashMap<String, GatewayToken> gatewayTokens = new HashMap<String, GatewayToken>();
    HashMap<String, PlatformToken> platformTokens = new HashMap<String, PlatformToken>();

    @Override
    public void onCreate() {
        super.onCreate();
        baseApplication = this;
        Log.d("BaseApplication", "BaseApplication已初始化");
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public boolean getHasQuickSearch(){
        return hasQuickSearch;
    }

    public void setHasQuickSearch(boolean hasQuickSearch){
        this.hasQuickSearch = hasQuickSearch;
    }

    public void setQuickSearchCategory(List<DataBean> quickSearchCategory){
        this.quickSearchCategory = quickSearchCategory;
    }

    /**
     * Creates and stores an empty map on first access to a layer, so every lookup, including
     * isLayerExpand and clearExpandStatus(layerId), leaves an entry for that layer and the result
     * is never null. Each inner map works as a set, with the child id as both key and value.
     */
    private HashMap<String, String> getLayerExpandStatus(String layerId){
        HashMap<String, String> hashMap = null;
        if(!layerExpandStatus.containsKey(layerId)){
            hashMap = new HashMap<String, String>();
            layerExpandStatus.put(layerId, hashMap);
        }else{
            hashMap = layerExpandStatus.get(layerId);
        }
        return hashMap;
    }

    /**
     * Adding an id that is already present changes nothing.
     */
    public void recordExpandOn(String layerId, String childId){
        HashMap<String, String> hashMap = getLayerExpandStatus(layerId);
        if(hashMap != null){
            if(!hashMap.containsKey(childId)){
                hashMap.put(childId, childId);
            }
        }
    }

    /**
     * Removing an id that is not present changes nothing.
     */
    public void recordExpandOff(String layerId, String childId){
        HashMap<String, String> hashMap = getLayerExpandStatus(layerId);
        if(hashMap != null){
            hashMap.remove(childId);
        }
    }

    public boolean isLayerExpand(String layerId, String childId){
        HashMap<String, String> hashMap = getLayerExpandStatus(layerId);
        if(hashMap != null){
            return hashMap.containsKey(childId);
        }
        return false;
    }

    public void clearExpandStatus(String layerId){
        HashMap<String, String> hashMap = getLayerExpandStatus(layerId);
        if(hashMap != null){
            hashMap.clear();
        }
    }

    /**
     * Drops the expand state of every layer, not only one.
     */
    public void clearExpandStatus(){
        layerExpandStatus.clear();
    }

    /**
     * Returns an empty string instead of null when no user is set; with a user, whatever UserInfo
     * holds is returned.
     */
    public String getPassword(){
        if(userInfo == null){
            return "";
        }else{
            return userInfo.getPassword();
        }
    }

    public String getUserName(){
        if(userInfo == null){
            return "";
        }else{
            return userInfo.getUserName();
        }
    }

    public void setUserInfo(UserInfo userInfo){
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo(){
        return userInfo;
    }

    /**
     * Login state is only whether a UserInfo has been set, so setUserInfo(null) logs out.
     */
    public boolean isUserLogin(){
        return userInfo != null;
    }

    public void clearGatewayToken(){
        gatewayTokens.clear();
    }

    /**
     * Ignores a null token or one with an empty access token, leaving any earlier token for that
     * host in place. An accepted token has initToken called before it is stored, and it replaces
     * the host's previous token.
     */
    public void setGatewayToken(String host,GatewayToken gatewayToken){
        if(gatewayToken != null && !StringUtil.isEmpty(gatewayToken.getAccess_token())){
            gatewayToken.initToken();
            gatewayTokens.remove(host);
            gatewayTokens.put(host, gatewayToken);
        }
    }

    /**
     * Returns null when the host has no token, its access token is empty, or isExpire reports it
     * expired; an expired token stays in the map until it is replaced or cleared.
     */
    public GatewayToken getGatewayToken(String host){
        GatewayToken result = null;
        GatewayToken gatewayToken = gatewayTokens.get(host);
        if(gatewayToken != null){
            if(!StringUtil.isEmpty(gatewayToken.getAccess_token()) && !gatewayToken.isExpire()){
                result = gatewayToken;
            }
        }
        return result;
    }

    public void clearPlatformToken(){
        platformTokens.clear();
    }

    /**
     * Same rules as setGatewayToken, keyed by host, but checks getToken instead of
     * getAccess_token.
     */
    public void setPlatformToken(String host,PlatformToken platformToken){
        if(platformToken != null && !StringUtil.isEmpty(platformToken.getToken())){
            platformToken.initToken();
            platformTokens.remove(host);
            platformTokens.put(host, platformToken);
        }
    }

    /**
     * Null when the token is absent, empty or expired, as with gateway tokens.
     */
    public PlatformToken getPlatformToken(String host){
        PlatformToken result = null;
        PlatformToken platformToken = platformTokens.get(host);
        if(platformToken != null){
            if(!StringUtil.isEmpty(platformToken.getToken()) && !platformToken.isExpire()){
                result = platformToken;
            }
        }
        return result;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A resumed activity replaces any earlier one, so with several activities alive this holds
        // the one brought to the front last.
        this.topActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only if the destroyed activity is still the recorded one, so destroying a
        // background activity keeps the current one.
        if (this.topActivity == activity) {
            this.topActivity = null;
        }
    }
}
