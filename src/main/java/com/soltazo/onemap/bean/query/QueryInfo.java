/*
 * Wraps the list of quick-query category rows that the service returns.
 */
package com.soltazo.onemap.bean.query;

import com.soltazo.onemap.bean.BaseServiceResult;

import java.util.List;

/**
 * Reply listing the quick-query categories.
 */
public class QueryInfo extends BaseServiceResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }
}
