/*
 * Binds the activity's back button. The button is looked up by id in the given source view, stored
 * in target.btn_back as a Button, and its clicks go through a debouncing listener to
 * target.onBack(). unbind() clears the field and the listener, and it can run only once per
 * binding.
 */
package com.soltazo.onemap.viewPage.webView;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class CommonWebActivity_ViewBinding implements Unbinder {
  private CommonWebActivity target;

  private View btnBackView;

  @UiThread
  public CommonWebActivity_ViewBinding(CommonWebActivity target) {
    // The window's decor view is the search root, so a button anywhere in the activity's content
    // is found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommonWebActivity_ViewBinding(final CommonWebActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, naming both the field and the click method in
    // its message.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'onBack'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", Button.class);
    // The raw view is kept so that unbind can remove the listener after target.btn_back is nulled.
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonWebActivity target = this.target;
    // A second unbind throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_back = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
