/*
 * Holds the map start-up data: an extent string, the base map layers, user base layer entries,
 * image layer entries and token entries. Each one has a plain getter and setter that store and
 * return the list reference as passed.
 */
package com.soltazo.onemap.bean.map;

import com.soltazo.onemap.bean.layers.Layer;

import java.util.List;

public class DataBean {
    private String initMapExtent;
    private List<Layer> baseMap;
    private List<UserBaseLayerInitMapBean> userBaseLayerInitMap;
    /**
     * Declared with a wildcard, so readers get its elements only as Object and must cast them to
     * use them.
     */
    private List<?> userImageLayerInitMap;
    private List<TokenBean> token;

    public String getInitMapExtent() {
        return initMapExtent;
    }

    public void setInitMapExtent(String initMapExtent) {
        this.initMapExtent = initMapExtent;
    }

    public List<Layer> getBaseMap() {
        return baseMap;
    }

    public void setBaseMap(List<Layer> baseMap) {
        this.baseMap = baseMap;
    }

    public List<UserBaseLayerInitMapBean> getUserBaseLayerInitMap() {
        return userBaseLayerInitMap;
    }

    public void setUserBaseLayerInitMap(List<UserBaseLayerInitMapBean> userBaseLayerInitMap) {
        this.userBaseLayerInitMap = userBaseLayerInitMap;
    }

    public List<?> getUserImageLayerInitMap() {
        return userImageLayerInitMap;
    }

    public void setUserImageLayerInitMap(List<?> userImageLayerInitMap) {
        this.userImageLayerInitMap = userImageLayerInitMap;
    }

    public List<TokenBean> getToken() {
        return token;
    }

    public void setToken(List<TokenBean> token) {
        this.token = token;
    }
}
