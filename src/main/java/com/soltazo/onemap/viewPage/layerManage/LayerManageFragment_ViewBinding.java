package com.soltazo.onemap.viewPage.layerManage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class LayerManageFragment_ViewBinding implements Unbinder {
  private LayerManageFragment target;

  private View viewClear;

  @UiThread
  public LayerManageFragment_ViewBinding(final LayerManageFragment target, View source) {
    this.target = target;

    View view;
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.layer_manage_act_tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.layer_manage_act_pager, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.clear, "method 'onClick'");
    viewClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LayerManageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;

    viewClear.setOnClickListener(null);
    viewClear = null;
  }
}
