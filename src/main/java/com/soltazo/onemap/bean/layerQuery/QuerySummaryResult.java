package com.soltazo.onemap.bean.layerQuery;

import com.soltazo.onemap.bean.GetServiceResult;

import java.util.HashMap;

public class QuerySummaryResult extends GetServiceResult {

    /**
     * Values are typed Number so integer and decimal totals both fit. Read them with intValue or
     * doubleValue.
     */
    HashMap<String, Number> data;

    public HashMap<String, Number> getData() {
        return data;
    }

    public void setData(HashMap<String, Number> data) {
        this.data = data;
    }

}
