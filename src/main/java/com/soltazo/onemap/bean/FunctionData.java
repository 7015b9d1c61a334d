package com.soltazo.onemap.bean;

/**
 * One tile of the home screen: colour, title, tag text, icon and the key its click switches on.
 */
public class FunctionData {
    private String color;
    private String title;
    private String tag;
    private int icon;
    private String key;

    public FunctionData(String color, String title, String tag, int icon, String key) {
        this.color = color;
        this.title = title;
        this.tag = tag;
        this.icon = icon;
        this.key = key;
    }

    public String getColor() {
        return color;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getIcon() {
        return icon;
    }

    public String getKey() {
        return key;
    }
}
