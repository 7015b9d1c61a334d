/*
 * Serializable pairing of a Layer with an opacity value; the float is stored as given, with no
 * range check, and starts at 0.
 */
package com.soltazo.onemap.bean;

import com.soltazo.onemap.bean.layers.Layer;

import java.io.Serializable;

public class SelectedItemData implements Serializable {
    private Layer mLayer;
    private float mOpacity;

    public Layer getLayer() {
        return mLayer;
    }

    public void setLayer(Layer layer) {
        this.mLayer = layer;
    }

    public float getOpacity() {
        return mOpacity;
    }

    public void setOpacity(float opacity) {
        this.mOpacity = opacity;
    }
}
