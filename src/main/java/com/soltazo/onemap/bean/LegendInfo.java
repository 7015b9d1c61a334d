/*
 * Holds a layer's display name and legend drawable; the name can be replaced later through
 * setLayerName, while the id and drawable are set only through the three-argument constructor and
 * have no setters.
 */
package com.soltazo.onemap.bean;

import android.graphics.drawable.Drawable;

/**
 * A layer's legend image, cached by layer id.
 */
public class LegendInfo {
    private String layerId;
    private String layerName;
    private Drawable drawable;

    public LegendInfo() {
    }

    public LegendInfo(String layerId, String layerName, Drawable drawable) {
        this.layerId = layerId;
        this.layerName = layerName;
        this.drawable = drawable;
    }

    public String getLayerName() {
        return layerName;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
