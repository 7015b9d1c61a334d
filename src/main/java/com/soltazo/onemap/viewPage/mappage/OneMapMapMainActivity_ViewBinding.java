/*
 * Binds OneMapMapMainActivity's message menu button and layer manager mask, either from the
 * window's decor view or from a given root view. Both views are optional, so a layout without them
 * leaves the fields null. When the mask exists, its clicks are debounced and routed to
 * onClickMask. unbind clears both fields and detaches that listener.
 */
package com.soltazo.onemap.viewPage.mappage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;
import com.soltazo.onemap.utilPage.SysMenuButton;

public class OneMapMapMainActivity_ViewBinding implements Unbinder {
  private OneMapMapMainActivity target;

  /**
   * Kept so that unbind can remove the click listener attached to the mask.
   */
  private View layerManagerMaskView;

  @UiThread
  public OneMapMapMainActivity_ViewBinding(OneMapMapMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OneMapMapMainActivity_ViewBinding(final OneMapMapMainActivity target, View source) {
    this.target = target;

    View view;
    target.mMenuMessage = Utils.findOptionalViewAsType(source, R.id.menu_message, "field 'mMenuMessage'", SysMenuButton.class);
    // A plain findViewById rather than a required lookup, so a missing mask gives null and the
    // listener below is skipped.
    view = source.findViewById(R.id.layer_manager_mask);
    target.layer_manager_mask = Utils.castView(view, R.id.layer_manager_mask, "field 'layer_manager_mask'", LinearLayout.class);
    if (view != null) {
      layerManagerMaskView = view;
      // DebouncingOnClickListener filters out rapid repeat taps before calling onClickMask.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickMask();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    OneMapMapMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMenuMessage = null;
    target.layer_manager_mask = null;

    if (layerManagerMaskView != null) {
      layerManagerMaskView.setOnClickListener(null);
      layerManagerMaskView = null;
    }
  }
}
