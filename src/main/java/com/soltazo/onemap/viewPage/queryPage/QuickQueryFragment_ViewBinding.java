/*
 * Binds QuickQueryFragment's view fields and click handlers to views found under a root view, and
 * unbind undoes this. The constructor looks up each id in source and assigns ten fields. It also
 * attaches seven debounced click listeners: five pass the clicked view to OnClick, which must tell
 * them apart by id, one calls resetLayerQuery and one calls startLayerQuery. Each clickable view
 * is kept in a field so unbind can detach its listener, and unbind can run only once for each
 * binding.
 */
package com.soltazo.onemap.viewPage.queryPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;
import com.mitatro.onemap.commonkit.ui.form.FormContainer;

public class QuickQueryFragment_ViewBinding implements Unbinder {
  /**
   * The fragment that receives the bindings; unbind sets this to null, which is how a second
   * unbind is detected.
   */
  private QuickQueryFragment target;

  /**
   * The views that carry listeners are kept only so unbind can remove those listeners later.
   */
  private View view2131231084;

  private View view2131231150;

  private View view2131230806;

  private View view2131231088;

  private View view2131230890;

  private View view2131230790;

  private View view2131230787;

  /**
   * Must run on the UI thread after the fragment's layout has been inflated into source.
   * findRequiredView throws if an id is absent, and castView or findRequiredViewAsType throws if
   * the view has another type, so a layout change that drops or retypes one of these views fails
   * here rather than later.
   */
  @UiThread
  public QuickQueryFragment_ViewBinding(final QuickQueryFragment target, View source) {
    this.target = target;

    View view;
    target.mQueryListView = Utils.findRequiredViewAsType(source, R.id.quick_search_list_view, "field 'mQueryListView'", ListView.class);
    target.mCategoryListView = Utils.findRequiredViewAsType(source, R.id.quick_search_category_list_view, "field 'mCategoryListView'", ListView.class);
    // The shadow view is both a field and a click target, so it is looked up once as a plain View,
    // then cast for the field and kept for the listener.
    view = Utils.findRequiredView(source, R.id.quick_query_category_shadow, "field 'shadowLayout' and method 'OnClick'");
    target.shadowLayout = Utils.castView(view, R.id.quick_query_category_shadow, "field 'shadowLayout'", FrameLayout.class);
    view2131231084 = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still waiting to be re-enabled on the main thread, so a quick double tap calls OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.categoryLayout = Utils.findRequiredViewAsType(source, R.id.quick_query_category_list_layout, "field 'categoryLayout'", LinearLayout.class);
    target.filterLayout = Utils.findRequiredViewAsType(source, R.id.quick_query_layer_filter_layout, "field 'filterLayout'", LinearLayout.class);
    target.quickQueryInput = Utils.findRequiredViewAsType(source, R.id.quick_query_input, "field 'quickQueryInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.show_layer_filter_btn, "field 'layerFilterBtn' and method 'OnClick'");
    target.layerFilterBtn = Utils.castView(view, R.id.show_layer_filter_btn, "field 'layerFilterBtn'", Button.class);
    view2131231150 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_category_btn, "field 'showCategoryBtn' and method 'OnClick'");
    target.showCategoryBtn = Utils.castView(view, R.id.choose_category_btn, "field 'showCategoryBtn'", Button.class);
    view2131230806 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.layerQueryForm = Utils.findRequiredViewAsType(source, R.id.layer_query_form, "field 'layerQueryForm'", FormContainer.class);
    target.layerQuerySummary = Utils.findRequiredViewAsType(source, R.id.layer_query_summary, "field 'layerQuerySummary'", TextView.class);
    // The search and hide-category buttons have no field in the fragment; only the listener
    // reference is kept here.
    view = Utils.findRequiredView(source, R.id.quick_search_btn, "method 'OnClick'");
    view2131231088 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.hide_category_btn, "method 'OnClick'");
    view2131230890 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // The two layer-query buttons call their own methods and do not pass the clicked view.
    view = Utils.findRequiredView(source, R.id.btn_reset_layer_query, "method 'resetLayerQuery'");
    view2131230790 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetLayerQuery();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_layer_query, "method 'startLayerQuery'");
    view2131230787 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startLayerQuery();
      }
    });
  }

  /**
   * Clears the fragment's view fields and detaches every listener set in the constructor, so the
   * anonymous listeners, which hold the fragment, no longer link it to the views. A second call
   * throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    QuickQueryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so any later call hits the check above.
    this.target = null;

    target.mQueryListView = null;
    target.mCategoryListView = null;
    target.shadowLayout = null;
    target.categoryLayout = null;
    target.filterLayout = null;
    target.quickQueryInput = null;
    target.layerFilterBtn = null;
    target.showCategoryBtn = null;
    target.layerQueryForm = null;
    target.layerQuerySummary = null;

    view2131231084.setOnClickListener(null);
    view2131231084 = null;
    view2131231150.setOnClickListener(null);
    view2131231150 = null;
    view2131230806.setOnClickListener(null);
    view2131230806 = null;
    view2131231088.setOnClickListener(null);
    view2131231088 = null;
    view2131230890.setOnClickListener(null);
    view2131230890 = null;
    view2131230790.setOnClickListener(null);
    view2131230790 = null;
    view2131230787.setOnClickListener(null);
    view2131230787 = null;
  }
}
