package com.soltazo.onemap.viewPage.layerManage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

/**
 * Wires the tap handler of LayerAssistManageActivity: the root view is found in the given source
 * view and its clicks call the activity's onClick, which finishes the activity; unbind detaches
 * the listener.
 */
public class LayerAssistManageActivity_ViewBinding implements Unbinder {
  private LayerAssistManageActivity target;

  private View rootView;

  @UiThread
  public LayerAssistManageActivity_ViewBinding(LayerAssistManageActivity target) {
    // With no explicit root, the search runs in the decor view of the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LayerAssistManageActivity_ViewBinding(final LayerAssistManageActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.recent_layer_act_root, "method 'onClick'");
    rootView = view;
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
    // Unbinding twice throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener keeps the view from calling into the released activity.
    rootView.setOnClickListener(null);
    rootView = null;
  }
}
