package com.soltazo.onemap.bean;

/**
 * The message envelope every service reply carries; a non-empty message means an error.
 */
public class BaseServiceResult {
    private String message;

    public String getMessage() {
        return message;
    }
}
