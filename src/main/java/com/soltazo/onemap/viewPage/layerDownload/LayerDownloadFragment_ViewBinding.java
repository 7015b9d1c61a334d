/*
 * Connects LayerDownloadFragment to its layout: the constructor finds the download RecyclerView in
 * the given root view and stores it in the fragment's mDownloadList field, and unbind sets that
 * field back to null.
 */
package com.soltazo.onemap.viewPage.layerDownload;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class LayerDownloadFragment_ViewBinding implements Unbinder {
  private LayerDownloadFragment target;

  @UiThread
  public LayerDownloadFragment_ViewBinding(LayerDownloadFragment target, View source) {
    this.target = target;

    target.mDownloadList = Utils.findRequiredViewAsType(source, R.id.layer_download_list, "field 'mDownloadList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LayerDownloadFragment target = this.target;
    // A second unbind call fails here rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDownloadList = null;
  }
}
