/*
 * Connects LoginActivity to its views: the parent binding fills the shared login fields, then this
 * one looks up the market-info layout and attaches debounced click listeners that call the two
 * web-page handlers. unbind clears this class's own field and listeners before delegating to the
 * parent, and may run only once.
 */
package com.soltazo.onemap.viewPage.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class LoginActivity_ViewBinding extends OneMapLoginActivity_ViewBinding {
  private LoginActivity target;

  private View viewFwxy;

  private View viewYszc;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Binds against the activity's whole decor view, so the layout must already be set on the
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    // The parent binds the inherited fields and listeners; this constructor only adds what the
    // subclass declares.
    super(target, source);

    this.target = target;

    target.market_info_layout = Utils.findRequiredViewAsType(source, R.id.market_info_layout, "field 'market_info_layout'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_fwxy, "method 'onClickServiceAgreement'");
    viewFwxy = view;
    // Debounced, so a quick double tap opens the page once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickServiceAgreement();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_yszc, "method 'onClickPrivacyPolicy'");
    viewYszc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPrivacyPolicy();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.market_info_layout = null;

    viewFwxy.setOnClickListener(null);
    viewFwxy = null;
    viewYszc.setOnClickListener(null);
    viewYszc = null;

    // Delegated last, so the parent's fields and listeners are cleared after this class's own.
    super.unbind();
  }
}
