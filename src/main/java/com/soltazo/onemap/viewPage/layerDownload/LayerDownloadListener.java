/*
 * Callbacks for a layer download's start, per-layer progress, completion with the saved file path,
 * and failures.
 */
package com.soltazo.onemap.viewPage.layerDownload;

import com.soltazo.onemap.bean.layers.Offline;

public interface LayerDownloadListener {
    void start(long length);

    void loading(String layerId, int progress);

    void complete(Offline offline, String path);

    void loadfail(String errormsg);

    void fail(int code, String message);
}
