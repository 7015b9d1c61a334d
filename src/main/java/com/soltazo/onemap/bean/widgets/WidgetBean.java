package com.soltazo.onemap.bean.widgets;

/**
 * One map tool, by its key.
 */
public class WidgetBean {
    private String toolKey;

    public String getToolKey() {
        return toolKey;
    }
}
