/*
 * Connects OneMapLoginActivity to its layout. The constructor looks up each annotated view by id,
 * casts it to its field type, and gives the login button and the phone text debounced click
 * listeners that call the activity's onClick with the tapped view. unbind clears the target, every
 * view field and both listeners, and throws if called twice. It is marked CallSuper, so a subclass
 * binding must delegate to it, as LoginActivity_ViewBinding does.
 */
package com.soltazo.onemap.viewPage.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class OneMapLoginActivity_ViewBinding implements Unbinder {
  private OneMapLoginActivity target;

  private View viewLogin;

  private View viewTel;

  @UiThread
  public OneMapLoginActivity_ViewBinding(OneMapLoginActivity target) {
    // Looks views up in the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OneMapLoginActivity_ViewBinding(final OneMapLoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field when the id is missing from the
    // layout or the view has another type.
    target.login_et_user = Utils.findRequiredViewAsType(source, R.id.login_et_user, "field 'login_et_user'", EditText.class);
    target.login_et_password = Utils.findRequiredViewAsType(source, R.id.login_et_password, "field 'login_et_password'", EditText.class);
    // The button is found once as a plain View to attach the listener, then cast to Button for the
    // field. The description names both uses for error messages.
    view = Utils.findRequiredView(source, R.id.login_btn_login, "field 'mLoginButton' and method 'onClick'");
    target.mLoginButton = Utils.castView(view, R.id.login_btn_login, "field 'mLoginButton'", Button.class);
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the tapped view so onClick can switch on its id.
        target.onClick(p0);
      }
    });
    target.login_ckBox_remember = Utils.findRequiredViewAsType(source, R.id.login_ckBox_remember, "field 'login_ckBox_remember'", CheckBox.class);
    target.login_ckBox_auto = Utils.findRequiredViewAsType(source, R.id.login_ckBox_auto, "field 'login_ckBox_auto'", CheckBox.class);
    target.tvCopyrightLabel = Utils.findRequiredViewAsType(source, R.id.tv_copyright_label, "field 'tvCopyrightLabel'", TextView.class);
    target.tvCopyright = Utils.findRequiredViewAsType(source, R.id.tv_copyright, "field 'tvCopyright'", TextView.class);
    target.tvTelLabel = Utils.findRequiredViewAsType(source, R.id.tv_tel_label, "field 'tvTelLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_tel, "field 'tvTel' and method 'onClick'");
    target.tvTel = Utils.castView(view, R.id.tv_tel, "field 'tvTel'", TextView.class);
    viewTel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvUnit = Utils.findRequiredViewAsType(source, R.id.tv_unit, "field 'tvUnit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OneMapLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null first makes a repeated unbind fail at the check above.
    this.target = null;

    target.login_et_user = null;
    target.login_et_password = null;
    target.mLoginButton = null;
    target.login_ckBox_remember = null;
    target.login_ckBox_auto = null;
    target.tvCopyrightLabel = null;
    target.tvCopyright = null;
    target.tvTelLabel = null;
    target.tvTel = null;
    target.tvUnit = null;

    // Removing the listeners drops the anonymous classes that hold the activity, so the views no
    // longer keep it reachable.
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewTel.setOnClickListener(null);
    viewTel = null;
  }
}
