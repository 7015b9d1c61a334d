/*
 * Extends LayerBean with layer settings, several kept as strings that the getters turn into
 * booleans or URLs. getServiceUrl fills the inherited serviceUrl with TargetConfig.AppIP, and
 * getOfflinePath reads the local path from the attached Offline record. getEnabled combines the
 * stored flag with TargetConfig.AppId. Nested Layer objects can be held in a list of the same
 * type.
 */
package com.soltazo.onemap.bean.layers;

import com.soltazo.onemap.config.TargetConfig;
import com.mitatro.onemap.arcgiskit.bean.LayerBean;
import com.mitatro.onemap.commonkit.util.StringUtil;

import java.util.List;

public class Layer extends LayerBean {

    private String id;

    private String name;

    private String label;

    private String geometryType;

    private String order;

    private String group;

    private String legend;

    /**
     * Kept as text; getIsSupportLayerQuery treats only the exact string 1 as true.
     */
    private String IsSupportLayerQuery;


    /**
     * Holds Layer objects of this same type, so layers can nest.
     */
    private List<Layer> layer;

    private String enabled;

    private Offline offline;


    private boolean mChecked;

    private float mOpacity;

    private int buffer = 0;

    boolean isSupportIQuery;

    String layerExtent;

    /**
     * Null, empty, 0 or any text other than 1 gives false.
     */
    public boolean getIsSupportLayerQuery() {
        return IsSupportLayerQuery != null && IsSupportLayerQuery.equals("1");

    }

    public void setIsSupportLayerQuery(String isSupportLayerQuery) {
        IsSupportLayerQuery = isSupportLayerQuery;
    }

    public boolean ismChecked() {
        return mChecked;
    }

    public void setmChecked(boolean mChecked) {
        this.mChecked = mChecked;
    }

    public float getmOpacity() {
        return mOpacity;
    }

    public void setmOpacity(float mOpacity) {
        this.mOpacity = mOpacity;
    }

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

    /**
     * Returns null when no Offline is attached; otherwise it returns whatever local path that
     * record holds, which may itself be null.
     */
    @Override
    public String getOfflinePath() {
        Offline offline = getOffline();
        if (offline != null) {
            return offline.getLocalLayerPath();
        } else {
            return null;
        }
    }

    @Override
    public String getServiceUrl() {
        String url = serviceUrl;
        if (url == null) {
            return null;
        }

        url = url.replace("@ip", TargetConfig.AppIP);
        url = url.replace("@IP", TargetConfig.AppIP);

        return url;
    }

    public String getGeometryType() {
        return geometryType;
    }

    public void setGeometryType(String geometryType) {
        this.geometryType = geometryType;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getLegend() {
        return legend;
    }

    public void setLegend(String legend) {
        this.legend = legend;
    }

    public List<Layer> getLayer() {
        return layer;
    }

    public void setLayer(List<Layer> layer) {
        this.layer = layer;
    }

    public void setOffline(Offline offline) {
        this.offline = offline;
    }


    public Offline getOffline() {
        return offline;
    }

    /**
     * True for 1, or for true in any letter case. Always true when TargetConfig.AppId equals
     * either of two fixed ids, whatever the stored value; a null flag under any other id gives
     * false.
     */
    public boolean getEnabled() {

        return (enabled != null && (enabled.equals("1") || enabled.toLowerCase().equals("true"))) || StringUtil.isEqual(TargetConfig.AppId, "onemap_suzhou") || StringUtil.isEqual(TargetConfig.AppId, "onemap2016");
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public int getBuffer() {
        return 20;
    }

    public void setBuffer(int buffer) {
        this.buffer = buffer;
    }

    public boolean isSupportIQuery() {
        return isSupportIQuery;
    }

    public void setSupportIQuery(boolean supportIQuery) {
        isSupportIQuery = supportIQuery;
    }

    public String getLayerExtent() {
        return layerExtent;
    }

    public void setLayerExtent(String layerExtent) {
        this.layerExtent = layerExtent;
    }
}
