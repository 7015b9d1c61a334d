/*
 * Holds the string settings for one map layer (type, service URL, opacity, filter, token name and
 * visible sublayers) as a serializable base, and subclasses supply the offline storage path.
 * Opacity is kept as text and turned into a number only when read through getOpacityVal.
 */
package com.mitatro.onemap.arcgiskit.bean;

import java.io.Serializable;

public abstract class LayerBean implements Serializable {
    protected String layerType;
    protected String serviceUrl;
    protected String opacity;
    protected String filter;
    protected String tokenName;
    protected String visibleLayers;

    public String getLayerType() {
        return layerType;
    }

    public void setLayerType(String layerType) {
        this.layerType = layerType;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getTokenName() {
        return tokenName;
    }

    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    public String getVisibleLayers() {
        return visibleLayers;
    }

    public void setVisibleLayers(String visibleLayers) {
        this.visibleLayers = visibleLayers;
    }

    public String getOpacity() {
        return opacity;
    }

    /**
     * 修正透明度值, 最大为1, 解析失败时为1
     *
     * @return
     */
    public float getOpacityVal() {
        // Starting at 1 means a null or unparsable opacity, which makes parseFloat throw, leaves
        // the layer fully opaque. Values above 1 are capped, so "1.5" gives 1, but a negative
        // value such as "-0.2" passes through unchanged.
        float opacity = 1;
        try {
            opacity = Math.min(1, Float.parseFloat(getOpacity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return opacity;
    }

    public void setOpacity(String opacity) {
        this.opacity = opacity;
    }

    /**
     * 获取离线地图存放路径
     *
     * @return
     */
    public abstract String getOfflinePath();
}
