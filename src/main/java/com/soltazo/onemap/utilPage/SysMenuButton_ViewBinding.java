/*
 * Binds SysMenuButton's title, icon and dot fields to views found by id, and clears them again on
 * unbind. Construction fails if a required view is missing.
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

public class SysMenuButton_ViewBinding implements Unbinder {
  private SysMenuButton target;

  @UiThread
  public SysMenuButton_ViewBinding(SysMenuButton target) {
    // The view serves as both target and source, since the button inflates its own children.
    this(target, target);
  }

  @UiThread
  public SysMenuButton_ViewBinding(SysMenuButton target, View source) {
    this.target = target;

    // The field description is used in the exception thrown when the id is missing or the view has
    // the wrong type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.sys_menu_title, "field 'tvTitle'", TextView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.sys_menu_icon, "field 'ivIcon'", ImageView.class);
    target.viewDot = Utils.findRequiredView(source, R.id.sys_menu_dot, "field 'viewDot'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SysMenuButton target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivIcon = null;
    target.viewDot = null;
  }
}
