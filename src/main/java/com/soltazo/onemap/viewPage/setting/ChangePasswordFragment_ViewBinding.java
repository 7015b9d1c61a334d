/*
 * Connects ChangePasswordFragment's four form inputs and its change-password button to the views
 * under the given root, and unbind undoes this. The button's debounced listener calls
 * onChangePassword, so a quick double tap submits once. All four inputs must exist in the layout
 * as FormEditInputView, or construction throws.
 */
package com.soltazo.onemap.viewPage.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;
import com.mitatro.onemap.commonkit.ui.form.FormEditInputView;

public class ChangePasswordFragment_ViewBinding implements Unbinder {
  private ChangePasswordFragment target;

  private View view2131230776;

  /**
   * Must run on the UI thread with source holding the inflated change-password layout; a missing
   * id or a wrong view type throws here.
   */
  @UiThread
  public ChangePasswordFragment_ViewBinding(final ChangePasswordFragment target, View source) {
    this.target = target;

    View view;
    target.inputUsername = Utils.findRequiredViewAsType(source, R.id.form_input_username, "field 'inputUsername'", FormEditInputView.class);
    target.inputOldPwd = Utils.findRequiredViewAsType(source, R.id.form_input_old_pwd, "field 'inputOldPwd'", FormEditInputView.class);
    target.inputNewPwd = Utils.findRequiredViewAsType(source, R.id.form_input_new_pwd, "field 'inputNewPwd'", FormEditInputView.class);
    target.inputConfirmPwd = Utils.findRequiredViewAsType(source, R.id.form_input_confirm_pwd, "field 'inputConfirmPwd'", FormEditInputView.class);
    view = Utils.findRequiredView(source, R.id.btn_change_password, "method 'onChangePassword'");
    view2131230776 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePassword();
      }
    });
  }

  /**
   * Throws if called twice, because target is nulled first. Otherwise it clears the four input
   * fields and removes the button's listener so the listener no longer references the fragment.
   */
  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputUsername = null;
    target.inputOldPwd = null;
    target.inputNewPwd = null;
    target.inputConfirmPwd = null;

    view2131230776.setOnClickListener(null);
    view2131230776 = null;
  }
}
