/*
 * Connects LayerAssistManageFragment to its layout: the constructor finds the tab strip and the
 * pager in the given root view and assigns them to the fragment's fields, and unbind sets both
 * back to null.
 */
package com.soltazo.onemap.viewPage.layerManage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class LayerAssistManageFragment_ViewBinding implements Unbinder {
  private LayerAssistManageFragment target;

  @UiThread
  public LayerAssistManageFragment_ViewBinding(LayerAssistManageFragment target, View source) {
    this.target = target;

    // A missing view, or one of another type, makes the lookup throw rather than leave the field
    // null.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.recent_layer_act_tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.recent_layer_act_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LayerAssistManageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
