package com.soltazo.onemap.bean.meeting;

/**
 * One meeting marker from the meeting page: its id, text and shape as WKT.
 */
public class MeetingDetail {
    private Object id;
    private String content;
    private String wkt;

    public Object getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getWkt() {
        return wkt;
    }
}
