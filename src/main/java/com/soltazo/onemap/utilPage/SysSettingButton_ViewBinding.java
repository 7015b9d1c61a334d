/*
 * Binds SysSettingButton's title, dot and arrow fields to views found by id, and clears them again
 * on unbind. Construction fails if a required view is missing or has the wrong type.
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

public class SysSettingButton_ViewBinding implements Unbinder {
  private SysSettingButton target;

  @UiThread
  public SysSettingButton_ViewBinding(SysSettingButton target) {
    // The view serves as both target and source, since the button inflates its own children.
    this(target, target);
  }

  @UiThread
  public SysSettingButton_ViewBinding(SysSettingButton target, View source) {
    this.target = target;

    // The field description is used in the exception thrown when the id is missing or the view has
    // the wrong type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.sys_setting_title, "field 'tvTitle'", TextView.class);
    target.viewDot = Utils.findRequiredView(source, R.id.sys_setting_dot, "field 'viewDot'");
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.sys_setting_arrow, "field 'ivArrow'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SysSettingButton target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.viewDot = null;
    target.ivArrow = null;
  }
}
