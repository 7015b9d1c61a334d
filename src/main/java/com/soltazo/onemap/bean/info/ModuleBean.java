package com.soltazo.onemap.bean.info;

/**
 * A module granted to the user, by name, with the URL that serves it.
 */
public class ModuleBean {
    private String name;
    private String serviceUrl;

    public String getName() {
        return name;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }
}
