package com.soltazo.onemap.bean;

/**
 * Service reply with a status (1 = ok) and a message.
 */
public class GetServiceResult extends BaseServiceResult {
    private int status;

    public int getStatus() {
        return status;
    }
}
