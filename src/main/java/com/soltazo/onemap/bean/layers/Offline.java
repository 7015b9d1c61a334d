/*
 * Records one offline layer package. Its descriptive fields are mapped from JSON keys by Gson
 * annotations, while the local path, download state, progress, stop flag and layer id are filled
 * in locally. Every member is a plain stored value; no method here starts, tracks or stops a
 * download itself.
 */
package com.soltazo.onemap.bean.layers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Offline implements Serializable {
    @SerializedName("name")
    private String mName;

    @SerializedName("label")
    private String mLabel;

    @SerializedName("size")
    private String mSize;

    /**
     * The JSON key is updatetime in all lower case, unlike the field name.
     */
    @SerializedName(value = "updatetime")
    private String mUpdateTime;

    @SerializedName("url")
    private String mUrl;

    /**
     * Unannotated, so its JSON key follows Gson's field naming rather than a fixed name.
     */
    private String mLocalLayerPath;

    private boolean mIsDownloading;
    /**
     * Progress is stored as given; no range such as 0 to 100 is enforced.
     */
    private int mProgress;
    private boolean StopTag;
    private String layerId;
    public String getLayerId() {
        return layerId;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }
    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setSize(String size) {
        mSize = size;
    }

    public String getSize() {
        return mSize;
    }

    public void setUpdateTime(String updateTime) {
        mUpdateTime = updateTime;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getLocalLayerPath() {
        return mLocalLayerPath;
    }

    public void setLocalLayerPath(String localLayerPath) {
        mLocalLayerPath = localLayerPath;
    }

    public boolean isDownloading() {
        return mIsDownloading;
    }

    public void setDownloading(boolean downloading) {
        mIsDownloading = downloading;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    /**
     * Only stores the flag; nothing in this class reads it or clears it after a stop.
     */
    public boolean getStopTag() {
        return StopTag;
    }
    public void setStopTag(boolean stopped) {
         this.StopTag = stopped;
    }


}
