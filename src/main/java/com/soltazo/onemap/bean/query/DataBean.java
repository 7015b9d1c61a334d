/*
 * Holds one row of the quick-query list. Label, category type, layer id and the checked flag can
 * be rewritten after parsing, so a row can be relabelled or retyped; name, URL and default value
 * are read-only.
 */
package com.soltazo.onemap.bean.query;

/**
 * A quick-query category. categoryType "LAYER" marks a layer item, "LAYER_TAG" the layer header.
 */
public class DataBean {
    private String name;
    private String label;
    private String url;
    private String defaultValue;
    private String categoryType;
    private String layerId;
    private boolean checked;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getLayerId() {
        return layerId;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Puts the constant first, so a null categoryType gives false instead of throwing; isLayerTag
     * works the same way with its own constant.
     */
    public boolean isLayer() {
        return "LAYER".equals(categoryType);
    }

    public boolean isLayerTag() {
        return "LAYER_TAG".equals(categoryType);
    }
}
