/*
 * Binds CustomSettingActivity's home-first switch and its clear-cache button listener, and unbind
 * releases both.
 */
package com.soltazo.onemap.viewPage.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;
import com.mitatro.onemap.commonkit.ui.form.FormSwitchInputView;

public class CustomSettingActivity_ViewBinding implements Unbinder {
  private CustomSettingActivity target;

  private View view2131230777;

  /**
   * Uses the window's decor view as the root, so the activity's content view must be set first; a
   * missing id throws.
   */
  @UiThread
  public CustomSettingActivity_ViewBinding(CustomSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The clear-cache listener is debounced, so a quick double tap clears the cache once.
   */
  @UiThread
  public CustomSettingActivity_ViewBinding(final CustomSettingActivity target, View source) {
    this.target = target;

    View view;
    target.input_home_first = Utils.findRequiredViewAsType(source, R.id.input_home_first, "field 'input_home_first'", FormSwitchInputView.class);
    view = Utils.findRequiredView(source, R.id.btn_clear_cache, "method 'clearCache'");
    view2131230777 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearCache();
      }
    });
  }

  /**
   * Throws on a second call. Otherwise it nulls the switch field and detaches the button's
   * listener.
   */
  @Override
  @CallSuper
  public void unbind() {
    CustomSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.input_home_first = null;

    view2131230777.setOnClickListener(null);
    view2131230777 = null;
  }
}
