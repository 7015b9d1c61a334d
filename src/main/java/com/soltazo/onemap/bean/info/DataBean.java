/*
 * Groups the login reply's user profile with the lists of granted modules and service addresses;
 * none of the three has a setter.
 */
package com.soltazo.onemap.bean.info;

import java.util.List;

public class DataBean {
    private UserInfoBean userInfo;
    private List<ModuleBean> module;
    private List<ServiceBean> service;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public List<ModuleBean> getModule() {
        return module;
    }

    public List<ServiceBean> getService() {
        return service;
    }
}
