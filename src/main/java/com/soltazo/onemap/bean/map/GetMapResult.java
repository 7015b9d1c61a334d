package com.soltazo.onemap.bean.map;

import com.soltazo.onemap.bean.BaseServiceResult;

/**
 * Reply of the map module, kept as maps.json: base maps, tokens and the initial extent.
 */
public class GetMapResult extends BaseServiceResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }
}
