/*
 * Wires SplashActivity's two views and two buttons from the inflated layout. The constructor looks
 * up each required view, assigns the fields, and attaches debouncing click listeners that call
 * onAgreeClick and onDenyClick. The button views are kept so that unbind can detach their
 * listeners; unbind clears everything once and throws if called again.
 */
package com.soltazo.onemap.viewPage.starter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  private View agreeView;

  private View denyView;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    // Without an explicit root, lookups start from the activity window's decor view, which holds
    // the whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    target.market_layout = Utils.findRequiredViewAsType(source, R.id.market_layout, "field 'market_layout'", LinearLayout.class);
    target.span_text = Utils.findRequiredViewAsType(source, R.id.span_text, "field 'span_text'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_agree, "method 'onAgreeClick'");
    agreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAgreeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_deny, "method 'onDenyClick'");
    denyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDenyClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    // target doubles as the bound flag: it is nulled right after this check, so a second unbind
    // call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.market_layout = null;
    target.span_text = null;

    agreeView.setOnClickListener(null);
    agreeView = null;
    denyView.setOnClickListener(null);
    denyView = null;
  }
}
