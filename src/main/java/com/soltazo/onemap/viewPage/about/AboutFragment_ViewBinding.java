/*
 * Wires AboutFragment's annotated fields to views in its layout and routes clicks on the phone
 * number and on the app name to the fragment's onClick. Each lookup is required, so a view that is
 * missing or has the wrong type stops binding at once. unbind clears the fields and listeners and
 * can run only once for each binding; a second call throws.
 */
package com.soltazo.onemap.viewPage.about;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  /**
   * These views are kept only so that unbind can detach the click listeners set on them.
   */
  private View tvTelView;
  private View appNameView;

  @UiThread
  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    target.mVersion = Utils.findRequiredViewAsType(source, R.id.about_version, "field 'mVersion'", TextView.class);
    target.mLogo = Utils.findRequiredViewAsType(source, R.id.about_logo, "field 'mLogo'", ImageView.class);
    target.mQr = Utils.findRequiredViewAsType(source, R.id.iv_qr, "field 'mQr'", ImageView.class);
    target.tvCopyrightLabel = Utils.findRequiredViewAsType(source, R.id.tv_copyright_label, "field 'tvCopyrightLabel'", TextView.class);
    target.tvCopyright = Utils.findRequiredViewAsType(source, R.id.tv_copyright, "field 'tvCopyright'", TextView.class);
    target.tvTelLabel = Utils.findRequiredViewAsType(source, R.id.tv_tel_label, "field 'tvTelLabel'", TextView.class);
    View view;
    // tv_tel serves as both a field and a click target, so it is looked up once, cast for the
    // field, and kept for the listener.
    view = Utils.findRequiredView(source, R.id.tv_tel, "field 'tvTel' and method 'onClick'");
    target.tvTel = Utils.castView(view, R.id.tv_tel, "field 'tvTel'", TextView.class);
    tvTelView = view;
    // The debouncing listener drops clicks that arrive too soon after one it has already handled,
    // so a quick double tap opens the dialer only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvUnit = Utils.findRequiredViewAsType(source, R.id.tv_unit, "field 'tvUnit'", TextView.class);
    // The app name is only a click target, so no field is set for it.
    view = Utils.findRequiredView(source, R.id.about_app_name, "method 'onClick'");
    appNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutFragment target = this.target;
    // A null target marks bindings that were already cleared, which is why a second unbind fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVersion = null;
    target.mLogo = null;
    target.mQr = null;
    target.tvCopyrightLabel = null;
    target.tvCopyright = null;
    target.tvTelLabel = null;
    target.tvTel = null;
    target.tvUnit = null;

    // Removing the listeners stops the views from holding references back to the fragment through
    // the click callbacks.
    tvTelView.setOnClickListener(null);
    tvTelView = null;
    appNameView.setOnClickListener(null);
    appNameView = null;
  }
}
