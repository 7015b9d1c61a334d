/*
 * Holds a single IP string, null until setIp is called.
 */
package com.soltazo.onemap.bean.config;

public class IPConfigBean {
    String ip;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
