/*
 * Hooks a debounced click handler onto the fragment's delete tool that calls target.onClick. There
 * are no field bindings, so unbind only clears the target and detaches that listener.
 */
package com.soltazo.onemap.viewPage.layerManage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class LayerAssistManageRecentFragment_ViewBinding implements Unbinder {
  private LayerAssistManageRecentFragment target;

  private View viewDelete;

  /**
   * Only this two-argument form exists, because a fragment has no window of its own; the caller
   * supplies the inflated root view.
   */
  @UiThread
  public LayerAssistManageRecentFragment_ViewBinding(final LayerAssistManageRecentFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.layer_tool_delete, "method 'onClick'");
    viewDelete = view;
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
    // Throws on a repeated unbind, because target is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewDelete.setOnClickListener(null);
    viewDelete = null;
  }
}
