/*
 * Connects the fragment's mLayerList field to the layer_manager_list RecyclerView inside the given
 * root view. unbind later clears that field.
 */
package com.soltazo.onemap.viewPage.layerManage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class LayerManageSelectedFragment_ViewBinding implements Unbinder {
  private LayerManageSelectedFragment target;

  @UiThread
  public LayerManageSelectedFragment_ViewBinding(LayerManageSelectedFragment target,
      View source) {
    this.target = target;

    // Fails if the root has no view with that id or if the view is not a RecyclerView.
    target.mLayerList = Utils.findRequiredViewAsType(source, R.id.layer_manager_list, "field 'mLayerList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LayerManageSelectedFragment target = this.target;
    // Unbinding may happen only once; a second call throws, because the target has already been
    // set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayerList = null;
  }
}
