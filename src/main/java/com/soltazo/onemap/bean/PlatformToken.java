package com.soltazo.onemap.bean;

/**
 * Platform token as the token service returns it; expires_in counts seconds from the moment
 * initToken records.
 */
public class PlatformToken {
    private String token;
    private long expires_in;
    private transient long initTime;

    public String getToken() {
        return token;
    }

    public void initToken() {
        initTime = System.currentTimeMillis();
    }

    public boolean isExpire() {
        return System.currentTimeMillis() > initTime + expires_in * 1000;
    }
}
