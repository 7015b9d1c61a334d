/*
 * Binds the five views of one selected-layer row to the matching fields of a `LayerViewHolder` by
 * resource id, and sets them back to null on `unbind`. The holder stays reachable only between
 * construction and the first `unbind` call.
 */
package com.soltazo.onemap.utilPage.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class SelectedLayerListAdapter$LayerViewHolder_ViewBinding implements Unbinder {
  /**
   * Row holder being bound; set to null on the first `unbind`, which is how a repeat call is
   * detected.
   */
  private SelectedLayerListAdapter.LayerViewHolder target;

  @UiThread
  public SelectedLayerListAdapter$LayerViewHolder_ViewBinding(SelectedLayerListAdapter.LayerViewHolder target,
      View source) {
    this.target = target;

    // Each lookup must find a view of the stated type under the id, or the constructor fails; the
    // quoted field name is used only in that failure message.
    target.mLayerName = Utils.findRequiredViewAsType(source, R.id.layer_manage_selected_layer_name, "field 'mLayerName'", TextView.class);
    target.mLayerOpacity = Utils.findRequiredViewAsType(source, R.id.layer_manage_selected_layer_opacity, "field 'mLayerOpacity'", TextView.class);
    target.mIncreaseTransparency = Utils.findRequiredViewAsType(source, R.id.layer_manage_increase_transparency, "field 'mIncreaseTransparency'", ImageButton.class);
    target.mReduceTransparency = Utils.findRequiredViewAsType(source, R.id.layer_manage_reduce_transparency, "field 'mReduceTransparency'", ImageButton.class);
    target.mCloseLayer = Utils.findRequiredViewAsType(source, R.id.layer_manage_close_layer, "field 'mCloseLayer'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectedLayerListAdapter.LayerViewHolder target = this.target;
    // A second `unbind` throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayerName = null;
    target.mLayerOpacity = null;
    target.mIncreaseTransparency = null;
    target.mReduceTransparency = null;
    target.mCloseLayer = null;
  }
}
