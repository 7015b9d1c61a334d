/*
 * Binds MoreSettingActivity's six menu buttons to debounced listeners that pass the clicked view
 * to onSettingButtonClick, which picks the action by id. Two of the buttons, update and change
 * password, are also stored in the activity's fields. The other four are kept only here, so unbind
 * can detach their listeners. unbind can run only once for each binding.
 */
package com.soltazo.onemap.viewPage.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;
import com.soltazo.onemap.utilPage.SysSettingButton;

public class MoreSettingActivity_ViewBinding implements Unbinder {
  private MoreSettingActivity target;

  /**
   * Clickable views kept only so unbind can remove their listeners.
   */
  private View view2131231236;

  private View view2131230803;

  private View view2131230732;

  private View view2131231102;

  private View view2131231043;

  private View view2131230808;

  /**
   * Uses the decor view as the lookup root, so the activity's content must be set before this
   * runs.
   */
  @UiThread
  public MoreSettingActivity_ViewBinding(MoreSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Must run on the UI thread; any missing id throws before the remaining buttons are bound.
   */
  @UiThread
  public MoreSettingActivity_ViewBinding(final MoreSettingActivity target, View source) {
    this.target = target;

    View view;
    // Looked up once as a View, then cast to SysSettingButton for the field; a view of another
    // type throws here.
    view = Utils.findRequiredView(source, R.id.update_setting_btn, "field 'btnSysSetting' and method 'onSettingButtonClick'");
    target.btnSysSetting = Utils.castView(view, R.id.update_setting_btn, "field 'btnSysSetting'", SysSettingButton.class);
    view2131231236 = view;
    // Passing p0 lets the single handler switch on its id. Debouncing keeps a double tap from
    // opening the same screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.change_password_btn, "field 'btnChangePassword' and method 'onSettingButtonClick'");
    target.btnChangePassword = Utils.castView(view, R.id.change_password_btn, "field 'btnChangePassword'", SysSettingButton.class);
    view2131230803 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingButtonClick(p0);
      }
    });
    // The remaining four buttons have no field in the activity, only a listener.
    view = Utils.findRequiredView(source, R.id.about_setting_btn, "method 'onSettingButtonClick'");
    view2131230732 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.release_note_setting_btn, "method 'onSettingButtonClick'");
    view2131231102 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.offline_setting_btn, "method 'onSettingButtonClick'");
    view2131231043 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_cache_setting_btn, "method 'onSettingButtonClick'");
    view2131230808 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingButtonClick(p0);
      }
    });
  }

  /**
   * Nulls target first so that a repeated call throws, then clears the two button fields and
   * removes all six listeners, which releases the activity they capture.
   */
  @Override
  @CallSuper
  public void unbind() {
    MoreSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSysSetting = null;
    target.btnChangePassword = null;

    view2131231236.setOnClickListener(null);
    view2131231236 = null;
    view2131230803.setOnClickListener(null);
    view2131230803 = null;
    view2131230732.setOnClickListener(null);
    view2131230732 = null;
    view2131231102.setOnClickListener(null);
    view2131231102 = null;
    view2131231043.setOnClickListener(null);
    view2131231043 = null;
    view2131230808.setOnClickListener(null);
    view2131230808 = null;
  }
}
