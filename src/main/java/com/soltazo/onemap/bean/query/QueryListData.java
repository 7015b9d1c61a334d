/*
 * Wraps the list of QueryResult hits that the service returns.
 */
package com.soltazo.onemap.bean.query;

import com.soltazo.onemap.bean.BaseServiceResult;

import java.util.List;

/**
 * Reply listing query results.
 */
public class QueryListData extends BaseServiceResult {
    private List<QueryResult> data;

    public List<QueryResult> getData() {
        return data;
    }
}
