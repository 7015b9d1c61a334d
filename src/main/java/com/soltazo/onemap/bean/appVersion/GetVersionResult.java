/*
 * Service result holding one DataBean from this same package, not the layerQuery one, null until
 * set.
 */
package com.soltazo.onemap.bean.appVersion;

import com.soltazo.onemap.bean.GetServiceResult;

public class GetVersionResult extends GetServiceResult {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }
}
