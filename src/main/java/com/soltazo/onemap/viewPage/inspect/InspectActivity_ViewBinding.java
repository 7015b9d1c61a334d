/*
 * Binds InspectActivity to its views through Butter Knife. The constructor looks up each required
 * view under a root view and stores seven of them in the activity's fields. It also sends clicks
 * on five buttons to the activity's single OnButtonClick handler. Those five clicked views are
 * kept here so that unbind can detach their listeners. unbind may run only once, and after it the
 * activity's bound fields are null.
 */
package com.soltazo.onemap.viewPage.inspect;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;
import com.soltazo.onemap.utilPage.OneMapView;

public class InspectActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind, so a null value marks the bindings as already released.
   */
  private InspectActivity target;

  /**
   * Kept only so unbind can remove this view's click listener; the four view fields below follow
   * the same pattern.
   */
  private View view2131230785;

  private View view2131230784;

  private View view2131230783;

  private View view2131230782;

  private View view2131230786;

  @UiThread
  public InspectActivity_ViewBinding(InspectActivity target) {
    // Uses the window's decor view as the search root, so any id in the activity's content can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InspectActivity_ViewBinding(final InspectActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception that names the field when the id is missing or
    // has another type, so a broken layout fails here instead of leaving a null field.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", OneMapView.class);
    target.entryLayout = Utils.findRequiredViewAsType(source, R.id.inspect_entry_layout, "field 'entryLayout'", RelativeLayout.class);
    target.optLayout = Utils.findRequiredViewAsType(source, R.id.inspect_opt_layout, "field 'optLayout'", RelativeLayout.class);
    // btnStart is both a field and a click source, so a plain lookup comes first and castView
    // follows; the description names both for error messages.
    view = Utils.findRequiredView(source, R.id.btn_inspect_start, "field 'btnStart' and method 'OnButtonClick'");
    target.btnStart = Utils.castView(view, R.id.btn_inspect_start, "field 'btnStart'", ImageButton.class);
    view2131230785 = view;
    // The debouncing listener ignores further clicks, on this or any other debounced view, until a
    // posted re-enable runs on the main thread. Because all five buttons share OnButtonClick, the
    // handler must branch on the id of the view it is passed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_inspect_pause, "field 'btnPause' and method 'OnButtonClick'");
    target.btnPause = Utils.castView(view, R.id.btn_inspect_pause, "field 'btnPause'", ImageButton.class);
    view2131230784 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnButtonClick(p0);
      }
    });
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_inspect_time, "field 'tvTime'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_inspect_distance, "field 'tvDistance'", TextView.class);
    // The history, entry and upload buttons only get listeners; they are not stored in the
    // activity.
    view = Utils.findRequiredView(source, R.id.btn_inspect_history, "method 'OnButtonClick'");
    view2131230783 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_inspect_entry, "method 'OnButtonClick'");
    view2131230782 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_inspect_upload, "method 'OnButtonClick'");
    view2131230786 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnButtonClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InspectActivity target = this.target;
    // A second call throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.entryLayout = null;
    target.optLayout = null;
    target.btnStart = null;
    target.btnPause = null;
    target.tvTime = null;
    target.tvDistance = null;

    // Removing the listeners drops the anonymous classes that capture target, so these views no
    // longer keep the activity reachable.
    view2131230785.setOnClickListener(null);
    view2131230785 = null;
    view2131230784.setOnClickListener(null);
    view2131230784 = null;
    view2131230783.setOnClickListener(null);
    view2131230783 = null;
    view2131230782.setOnClickListener(null);
    view2131230782 = null;
    view2131230786.setOnClickListener(null);
    view2131230786 = null;
  }
}
