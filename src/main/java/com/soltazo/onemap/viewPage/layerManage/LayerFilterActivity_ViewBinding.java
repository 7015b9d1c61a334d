/*
 * Binds the filter list and query input into the activity. It routes debounced taps on three
 * views: the search button goes to onSearch, and both the activity root and the finish button go
 * to the argument-free onClick. unbind clears the two fields and all three listeners, and throws
 * if repeated.
 */
package com.soltazo.onemap.viewPage.layerManage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class LayerFilterActivity_ViewBinding implements Unbinder {
  private LayerFilterActivity target;

  private View viewQuery;

  private View viewRoot;

  private View viewFinish;

  @UiThread
  public LayerFilterActivity_ViewBinding(LayerFilterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LayerFilterActivity_ViewBinding(final LayerFilterActivity target, View source) {
    this.target = target;

    View view;
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.quick_query_input = Utils.findRequiredViewAsType(source, R.id.quick_query_input, "field 'quick_query_input'", EditText.class);
    // The search button calls onSearch with no view argument; the local view variable is reused
    // for each lookup.
    view = Utils.findRequiredView(source, R.id.quick_query, "method 'onSearch'");
    viewQuery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
    // The root layout and the finish button below both call the same argument-free onClick, so the
    // handler cannot tell which one was tapped.
    view = Utils.findRequiredView(source, R.id.layer_manage_act_root, "method 'onClick'");
    viewRoot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.app_finish, "method 'onClick'");
    viewFinish = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LayerFilterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.quick_query_input = null;

    // Each listener is detached before its view reference is nulled, since every anonymous handler
    // keeps the activity reachable.
    viewQuery.setOnClickListener(null);
    viewQuery = null;
    viewRoot.setOnClickListener(null);
    viewRoot = null;
    viewFinish.setOnClickListener(null);
    viewFinish = null;
  }
}
