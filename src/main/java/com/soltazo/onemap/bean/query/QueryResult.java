package com.soltazo.onemap.bean.query;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One query hit: title, attribute maps (full and short list), system data and the shape as WKT.
 */
public class QueryResult implements Serializable {
    private String name;
    private String category;
    private String queryTitle;
    private Map<String, String> showlist = new LinkedHashMap<>();
    private Map<String, String> attribute = new LinkedHashMap<>();
    private Map<String, Object> sysData = new LinkedHashMap<>();
    public String shape;

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getQueryTitle() {
        return queryTitle;
    }

    public Map<String, String> getShowlist() {
        return showlist;
    }

    public Map<String, String> getAttribute() {
        return attribute;
    }

    public Map<String, Object> getSysData() {
        return sysData;
    }

    public String getShape() {
        return shape;
    }

    /**
     * Tells results apart on the map: name, title and a hash of the shape.
     */
    public String IdentityKey() {
        return name + "|" + queryTitle + "|" + (shape == null ? "" : Integer.toHexString(shape.hashCode()));
    }
}
