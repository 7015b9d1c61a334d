/*
 * Service result that carries a list of PanoData entries alongside the inherited GetServiceResult
 * fields.
 */
package com.soltazo.onemap.bean;

import java.util.List;

public class GetPanoData extends GetServiceResult {
    private List<PanoData> data;

    public List<PanoData> getData() {
        return data;
    }

    public void setData(List<PanoData> data) {
        this.data = data;
    }
}
