/*
 * Binds the title text, arrow icon and clickable root of a group header row onto a
 * TitleViewHolder, and unbind clears its own target reference before nulling those three fields
 * again.
 */
package com.soltazo.onemap.viewPage.layerDownload;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class LayerDownloadFragment$LayerDownloadListAdapter$TitleViewHolder_ViewBinding implements Unbinder {
  private LayerDownloadFragment.LayerDownloadListAdapter.TitleViewHolder target;

  @UiThread
  public LayerDownloadFragment$LayerDownloadListAdapter$TitleViewHolder_ViewBinding(LayerDownloadFragment.LayerDownloadListAdapter.TitleViewHolder target,
      View source) {
    this.target = target;

    // Lookups throw when the header layout lacks the id; the root is kept as a bare View because
    // only its click listener is used.
    target.mGroupTitle = Utils.findRequiredViewAsType(source, R.id.download_expand_group_item_title, "field 'mGroupTitle'", TextView.class);
    target.mArrow = Utils.findRequiredViewAsType(source, R.id.download_expand_group_item_arrow, "field 'mArrow'", ImageView.class);
    target.mGroupLayout = Utils.findRequiredView(source, R.id.download_expand_group_item_root, "field 'mGroupLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LayerDownloadFragment.LayerDownloadListAdapter.TitleViewHolder target = this.target;
    // A second unbind throws, since the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupTitle = null;
    target.mArrow = null;
    target.mGroupLayout = null;
  }
}
