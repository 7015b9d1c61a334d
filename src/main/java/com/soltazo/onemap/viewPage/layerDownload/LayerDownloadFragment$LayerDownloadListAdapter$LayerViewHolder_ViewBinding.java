/*
 * Wires the nine child views of one layer row into a LayerViewHolder and later releases them. The
 * constructor looks each view up by id inside the row's root view, casts it to the field's type
 * and stores it on the holder; unbind drops the holder reference and then nulls every field. The
 * two must run in that order, once each, because a second unbind finds the target already null and
 * throws.
 */
package com.soltazo.onemap.viewPage.layerDownload;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.soltazo.onemap.R;

public class LayerDownloadFragment$LayerDownloadListAdapter$LayerViewHolder_ViewBinding implements Unbinder {
  private LayerDownloadFragment.LayerDownloadListAdapter.LayerViewHolder target;

  @UiThread
  public LayerDownloadFragment$LayerDownloadListAdapter$LayerViewHolder_ViewBinding(LayerDownloadFragment.LayerDownloadListAdapter.LayerViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws when the inflated layout lacks the id or the view has another type; the
    // quoted field name is used only in that error message.
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.download_expand_child_item_swipe_layout, "field 'mSwipeLayout'", SwipeLayout.class);
    target.mLayerName = Utils.findRequiredViewAsType(source, R.id.download_expand_child_item_layer_name, "field 'mLayerName'", TextView.class);
    target.mNewLayer = Utils.findRequiredViewAsType(source, R.id.download_expand_child_item_new_layer, "field 'mNewLayer'", ImageView.class);
    target.mLayerStatus = Utils.findRequiredViewAsType(source, R.id.download_expand_child_item_layer_status, "field 'mLayerStatus'", TextView.class);
    target.mLayerControlStatus = Utils.findRequiredViewAsType(source, R.id.download_expand_child_item_layer_control_status, "field 'mLayerControlStatus'", TextView.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.download_expand_child_item_icon, "field 'mIcon'", ImageView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.download_expand_child_item_progress, "field 'mProgressBar'", ProgressBar.class);
    // The control area is kept as a plain View, so no cast is applied; only its background and
    // click listener are set elsewhere.
    target.mLayerControlLayout = Utils.findRequiredView(source, R.id.download_expand_child_item_layer_control_layout, "field 'mLayerControlLayout'");
    target.mDelete = Utils.findRequiredViewAsType(source, R.id.download_expand_child_item_swipe_delete, "field 'mDelete'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LayerDownloadFragment.LayerDownloadListAdapter.LayerViewHolder target = this.target;
    // Clearing the target first makes unbind one-shot, so a repeated call becomes an
    // IllegalStateException rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the holder from keeping the row's inflated views reachable after
    // unbinding.
    target.mSwipeLayout = null;
    target.mLayerName = null;
    target.mNewLayer = null;
    target.mLayerStatus = null;
    target.mLayerControlStatus = null;
    target.mIcon = null;
    target.mProgressBar = null;
    target.mLayerControlLayout = null;
    target.mDelete = null;
  }
}
