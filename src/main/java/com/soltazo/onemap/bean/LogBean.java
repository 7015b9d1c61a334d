package com.soltazo.onemap.bean;

import java.util.HashMap;

/**
 * One action-log record as posted to the log service.
 */
public class LogBean {
    private String message;
    private String level;
    private String type;
    private HashMap<String, Object> ext;

    public LogBean(String message, String level, String type, HashMap<String, Object> ext) {
        this.message = message;
        this.level = level;
        this.type = type;
        this.ext = ext;
    }
}
