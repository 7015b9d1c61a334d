/*
 * Binds SettingFragment's layout to its fields and click handler. The constructor looks up six
 * views by id, stores four of them in the fragment's PadSettingButton fields, and gives all six a
 * debouncing listener that forwards to target.onClick. Each view is also kept in a field of its
 * own, so unbind can detach its listener and then clear the fragment's fields. unbind may run only
 * once per binding, because a second call finds target null and throws.
 */
package com.soltazo.onemap.viewPage.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;
import com.soltazo.onemap.utilPage.PadSettingButton;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null afterwards marks the binding as released.
   */
  private SettingFragment target;

  /**
   * Each of these view fields holds one bound view, so unbind can remove its listener; the quit
   * and clear-cache views are kept only here, since the fragment has no field for them.
   */
  private View view2131231144;

  private View view2131231139;

  private View view2131231143;

  private View view2131231140;

  private View view2131231142;

  private View view2131231141;

  @UiThread
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the layout has no view with this id, so every listed id must
    // exist in setting_frag.
    view = Utils.findRequiredView(source, R.id.setting_menu_update, "field 'updateSettingButton' and method 'onClick'");
    target.updateSettingButton = Utils.castView(view, R.id.setting_menu_update, "field 'updateSettingButton'", PadSettingButton.class);
    view2131231144 = view;
    // The debouncing listener drops a further click that arrives before the previous one has been
    // handled, so a double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks that the clicked view is a PadSettingButton, because onClick declares
        // that parameter type.
        target.onClick(Utils.<PadSettingButton>castParam(p0, "doClick", 0, "onClick", 0, PadSettingButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_menu_about, "field 'aboutSettingButton' and method 'onClick'");
    target.aboutSettingButton = Utils.castView(view, R.id.setting_menu_about, "field 'aboutSettingButton'", PadSettingButton.class);
    view2131231139 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(Utils.<PadSettingButton>castParam(p0, "doClick", 0, "onClick", 0, PadSettingButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_menu_release_note, "field 'releaseSettingButton' and method 'onClick'");
    target.releaseSettingButton = Utils.castView(view, R.id.setting_menu_release_note, "field 'releaseSettingButton'", PadSettingButton.class);
    view2131231143 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(Utils.<PadSettingButton>castParam(p0, "doClick", 0, "onClick", 0, PadSettingButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_menu_change_password, "field 'changePasswordSettingButton' and method 'onClick'");
    target.changePasswordSettingButton = Utils.castView(view, R.id.setting_menu_change_password, "field 'changePasswordSettingButton'", PadSettingButton.class);
    view2131231140 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(Utils.<PadSettingButton>castParam(p0, "doClick", 0, "onClick", 0, PadSettingButton.class));
      }
    });
    // Quit is bound only for clicks; castParam still needs this view to be a PadSettingButton, or
    // a click throws.
    view = Utils.findRequiredView(source, R.id.setting_menu_quit, "method 'onClick'");
    view2131231142 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(Utils.<PadSettingButton>castParam(p0, "doClick", 0, "onClick", 0, PadSettingButton.class));
      }
    });
    // Clear cache is bound like quit, with a click handler and no fragment field.
    view = Utils.findRequiredView(source, R.id.setting_menu_clear_cache, "method 'onClick'");
    view2131231141 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(Utils.<PadSettingButton>castParam(p0, "doClick", 0, "onClick", 0, PadSettingButton.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    // A second unbind throws here, because the line below has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields lets the released views be collected while the fragment
    // itself lives on.
    target.updateSettingButton = null;
    target.aboutSettingButton = null;
    target.releaseSettingButton = null;
    target.changePasswordSettingButton = null;

    // Removing each listener drops the view's reference to target before the field is cleared.
    view2131231144.setOnClickListener(null);
    view2131231144 = null;
    view2131231139.setOnClickListener(null);
    view2131231139 = null;
    view2131231143.setOnClickListener(null);
    view2131231143 = null;
    view2131231140.setOnClickListener(null);
    view2131231140 = null;
    view2131231142.setOnClickListener(null);
    view2131231142 = null;
    view2131231141.setOnClickListener(null);
    view2131231141 = null;
  }
}
