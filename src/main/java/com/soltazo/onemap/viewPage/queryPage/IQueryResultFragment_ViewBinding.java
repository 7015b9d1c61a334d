/*
 * Wires IQueryResultFragment's five views and its close button from a source view. The click
 * listener calls the fragment's OnClick, and ButterKnife's debouncing filters fast repeat clicks.
 * The button is kept in a field so that unbind can detach its listener as well as clear the view
 * fields, and a second unbind throws.
 */
package com.soltazo.onemap.viewPage.queryPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class IQueryResultFragment_ViewBinding implements Unbinder {
  private IQueryResultFragment target;

  private View closeBtn;

  @UiThread
  public IQueryResultFragment_ViewBinding(final IQueryResultFragment target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.i_query_result_title, "field 'titleTextView'", TextView.class);
    target.pageInfoLayout = Utils.findRequiredViewAsType(source, R.id.i_query_page_info_layout, "field 'pageInfoLayout'", LinearLayout.class);
    target.indexTextView = Utils.findRequiredViewAsType(source, R.id.i_query_page_index, "field 'indexTextView'", TextView.class);
    target.totalTextView = Utils.findRequiredViewAsType(source, R.id.i_query_page_total, "field 'totalTextView'", TextView.class);
    target.vp = Utils.findRequiredViewAsType(source, R.id.vp_guide_guide, "field 'vp'", ViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.i_query_result_close_btn, "method 'OnClick'");
    closeBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IQueryResultFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.pageInfoLayout = null;
    target.indexTextView = null;
    target.totalTextView = null;
    target.vp = null;

    // Removing the listener drops its reference to the fragment.
    closeBtn.setOnClickListener(null);
    closeBtn = null;
  }
}
