/*
 * Describes one user base layer in the start-up data. Every property is kept as a String,
 * including order, opacity and default visibility, so callers must parse numbers and flags
 * themselves before using them.
 */
package com.soltazo.onemap.bean.map;

public class UserBaseLayerInitMapBean {
    private String id;
    private String name;
    private String label;
    /**
     * Being text, order sorts lexically if strings are compared directly, so "10" comes before
     * "9"; numeric ordering needs parsing first.
     */
    private String order;
    private String layerType;
    private String serviceUrl;
    private String filter;
    private String visibleLayers;
    private String tokenName;
    /**
     * Also text; Boolean.parseBoolean would treat any value other than "true", ignoring case, as
     * false.
     */
    private String defaultVisibility;
    /**
     * Arrives as text such as "0.5" and must be parsed, which throws NumberFormatException for an
     * empty or non-numeric value.
     */
    private String opacity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLayerType() {
        return layerType;
    }

    public void setLayerType(String layerType) {
        this.layerType = layerType;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getVisibleLayers() {
        return visibleLayers;
    }

    public void setVisibleLayers(String visibleLayers) {
        this.visibleLayers = visibleLayers;
    }

    public String getDefaultVisibility() {
        return defaultVisibility;
    }

    public void setDefaultVisibility(String defaultVisibility) {
        this.defaultVisibility = defaultVisibility;
    }

    public String getTokenName() {
        return tokenName;
    }

    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    public String getOpacity() {
        return opacity;
    }

    public void setOpacity(String opacity) {
        this.opacity = opacity;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
