package com.soltazo.onemap.bean;

/**
 * Service reply with a status (1 = ok) and a message.
 */
public class GetServiceResult {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
