package com.soltazo.onemap.bean.config;

import com.soltazo.onemap.bean.GetServiceResult;

import java.util.List;

/**
 * Reply of the init service: the app's configuration modules (copyright, tel, unit, update URL).
 */
public class GetConfigResult extends GetServiceResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ModuleBean> modules;

        public List<ModuleBean> getModules() {
            return modules;
        }
    }
}
