package com.soltazo.onemap.viewPage.mappage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  private View quitLoginView;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    target.gvHomeFunc = Utils.findRequiredViewAsType(source, R.id.home_func_grid, "field 'gvHomeFunc'", GridView.class);
    target.tv_account = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tv_account'", TextView.class);
    target.tv_department = Utils.findRequiredViewAsType(source, R.id.tv_department, "field 'tv_department'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_quit_login, "method 'quitLogin'");
    quitLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.quitLogin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gvHomeFunc = null;
    target.tv_account = null;
    target.tv_department = null;

    quitLoginView.setOnClickListener(null);
    quitLoginView = null;
  }
}
