package com.soltazo.onemap.bean.layers;

import com.soltazo.onemap.bean.BaseServiceResult;

import java.util.List;

/**
 * Reply of the layer module, kept as layers.json: the layer tree.
 */
public class GetLayerResult extends BaseServiceResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<Layer> layer;

        public List<Layer> getLayer() {
            return layer;
        }

        public void setLayer(List<Layer> layer) {
            this.layer = layer;
        }
    }
}
