/*
 * Binds the fragment's parentLayout and wv fields to views from the inflated layout, failing if
 * either id is missing. unbind clears both fields so the fragment no longer holds the views.
 */
package com.soltazo.onemap.viewPage.webView;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class CommonWebFragment_ViewBinding implements Unbinder {
  private CommonWebFragment target;

  @UiThread
  public CommonWebFragment_ViewBinding(CommonWebFragment target, View source) {
    this.target = target;

    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.parentLayout, "field 'parentLayout'", RelativeLayout.class);
    target.wv = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'wv'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonWebFragment target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentLayout = null;
    target.wv = null;
  }
}
