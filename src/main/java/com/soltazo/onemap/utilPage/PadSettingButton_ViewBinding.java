/*
 * Binds PadSettingButton's three view fields by id for ButterKnife, searching the given source
 * view, and clears them again on unbind. The one-argument constructor uses the button itself as
 * the source.
 */
package com.soltazo.onemap.utilPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class PadSettingButton_ViewBinding implements Unbinder {
  private PadSettingButton target;

  @UiThread
  public PadSettingButton_ViewBinding(PadSettingButton target) {
    this(target, target);
  }

  @UiThread
  public PadSettingButton_ViewBinding(PadSettingButton target, View source) {
    this.target = target;

    // Each required lookup throws if its id is missing from the source, and the error message
    // names the field.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.pad_setting_title, "field 'tvTitle'", TextView.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.pad_setting_arrow, "field 'ivArrow'", ImageView.class);
    target.viewDot = Utils.findRequiredView(source, R.id.pad_setting_dot, "field 'viewDot'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PadSettingButton target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivArrow = null;
    target.viewDot = null;
  }
}
