/*
 * Connects LayerManageActivity's root view to its onClick method. The constructor finds the view,
 * which must exist, and installs a DebouncingOnClickListener that forwards taps. Unbind removes
 * that listener and drops both references.
 */
package com.soltazo.onemap.viewPage.layerManage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class LayerManageActivity_ViewBinding implements Unbinder {
  private LayerManageActivity target;

  private View view2131230951;

  @UiThread
  public LayerManageActivity_ViewBinding(LayerManageActivity target) {
    // Without an explicit source view, lookups run against the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LayerManageActivity_ViewBinding(final LayerManageActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.layer_manage_act_root, "method 'onClick'");
    view2131230951 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the first already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131230951.setOnClickListener(null);
    view2131230951 = null;
  }
}
