/*
 * Serializable holder for one downloadable-layer row. It keeps a title, its Offline download
 * record and an expanded flag, all set and read through plain accessors.
 */
package com.soltazo.onemap.bean.LayerDown;

import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.bean.layers.Offline;

import java.io.Serializable;

public class LayerDownloadData implements Serializable {
    private String mTitle;
    private Offline mOffline;
    private Layer mLayer;
    private boolean mIsExpanded;

    public Offline getOffline() {
        return mOffline;
    }

    public void setOffline(Offline offline) {
        mOffline = offline;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    /**
     * This is only a stored flag; expanding or collapsing the row is left to whatever reads
     * isExpanded.
     */
    public void setExpanded(boolean isExpanded) {
        mIsExpanded = isExpanded;
    }

}
