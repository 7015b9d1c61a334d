package com.soltazo.onemap.bean.layerQuery;

import com.soltazo.onemap.bean.GetServiceResult;

import java.util.List;

/**
 * Reply listing a layer's filter fields.
 */
public class LayerQueryResult extends GetServiceResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }
}
