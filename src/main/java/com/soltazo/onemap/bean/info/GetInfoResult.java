package com.soltazo.onemap.bean.info;

import com.soltazo.onemap.bean.BaseServiceResult;

/**
 * Reply of the login service, kept as infos.json: the user and the modules and services granted.
 */
public class GetInfoResult extends BaseServiceResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }
}
