package com.soltazo.onemap.bean;

/**
 * Gateway access token as the token service returns it; expires_in counts seconds from the
 * moment initToken records.
 */
public class GatewayToken {
    private String access_token;
    private long expires_in;
    private transient long initTime;

    public String getAccess_token() {
        return access_token;
    }

    public void initToken() {
        initTime = System.currentTimeMillis();
    }

    public boolean isExpire() {
        return System.currentTimeMillis() > initTime + expires_in * 1000;
    }
}
