/*
 * Fills IQueryActivity's two bound views by resource id and clears them again on unbind. A
 * required view that is not found makes the lookup throw. After a first unbind, a second call
 * throws.
 */
package com.soltazo.onemap.viewPage.queryPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class IQueryActivity_ViewBinding implements Unbinder {
  private IQueryActivity target;

  @UiThread
  public IQueryActivity_ViewBinding(IQueryActivity target) {
    // With no source view given, the lookup runs against the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IQueryActivity_ViewBinding(IQueryActivity target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.i_query_act_result_title, "field 'titleTextView'", TextView.class);
    target.attrLayout = Utils.findRequiredViewAsType(source, R.id.i_query_result_attr_layout, "field 'attrLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IQueryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.attrLayout = null;
  }
}
