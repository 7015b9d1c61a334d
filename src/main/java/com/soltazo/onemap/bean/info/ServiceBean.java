package com.soltazo.onemap.bean.info;

/**
 * A named service address (H5 pages, query services and so on).
 */
public class ServiceBean {
    private String name;
    private String serviceUrl;

    public String getName() {
        return name;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }
}
