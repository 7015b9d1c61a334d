package com.soltazo.onemap.bean;

/**
 * One panorama entry: its label and the page that shows it.
 */
public class PanoData {
    private String label;
    private String url;

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
