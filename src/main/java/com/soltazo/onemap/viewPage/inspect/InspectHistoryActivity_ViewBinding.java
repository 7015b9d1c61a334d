/*
 * Binds InspectHistoryActivity's twelve view fields to views found under a root view through
 * Butter Knife, and sends clicks on the filter switch to the activity's onClick. The filter switch
 * is the only view with a listener, so it alone is kept here for unbind. unbind nulls every bound
 * field and may run only once.
 */
package com.soltazo.onemap.viewPage.inspect;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;
import com.soltazo.onemap.utilPage.OneMapView;

public class InspectHistoryActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; a null value means the bindings were already released.
   */
  private InspectHistoryActivity target;

  /**
   * Kept only so unbind can detach the filter switch's listener.
   */
  private View view2131230932;

  @UiThread
  public InspectHistoryActivity_ViewBinding(InspectHistoryActivity target) {
    // Searches from the window's decor view, which covers the whole activity content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InspectHistoryActivity_ViewBinding(final InspectHistoryActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception that names the field when its id is missing or has
    // the wrong type.
    target.mHistoryListView = Utils.findRequiredViewAsType(source, R.id.inspect_history_list_view, "field 'mHistoryListView'", ListView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", OneMapView.class);
    target.mapViewContainer = Utils.findRequiredViewAsType(source, R.id.history_map_container, "field 'mapViewContainer'", RelativeLayout.class);
    target.tvDetailTitle = Utils.findRequiredViewAsType(source, R.id.history_detail_title, "field 'tvDetailTitle'", TextView.class);
    target.tvDetailStart = Utils.findRequiredViewAsType(source, R.id.history_detail_start, "field 'tvDetailStart'", TextView.class);
    target.tvDetailEnd = Utils.findRequiredViewAsType(source, R.id.history_detail_end, "field 'tvDetailEnd'", TextView.class);
    target.tvDetailDistance = Utils.findRequiredViewAsType(source, R.id.history_detail_distance, "field 'tvDetailDistance'", TextView.class);
    target.tvDetailTime = Utils.findRequiredViewAsType(source, R.id.history_detail_time, "field 'tvDetailTime'", TextView.class);
    // The filter switch is both a field and a click source, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.inspect_filter_switch, "field 'filterSwitch' and method 'onClick'");
    target.filterSwitch = Utils.castView(view, R.id.inspect_filter_switch, "field 'filterSwitch'", TextView.class);
    view2131230932 = view;
    // The debouncing listener ignores further clicks on any debounced view until a posted
    // re-enable runs, so a double tap toggles the filter list only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.filterShadow = Utils.findRequiredViewAsType(source, R.id.inspect_filter_shadow, "field 'filterShadow'", FrameLayout.class);
    target.filterListLayout = Utils.findRequiredViewAsType(source, R.id.inspect_filter_list_layout, "field 'filterListLayout'", LinearLayout.class);
    target.mFilterListView = Utils.findRequiredViewAsType(source, R.id.inspect_filter_list_view, "field 'mFilterListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InspectHistoryActivity target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHistoryListView = null;
    target.mapView = null;
    target.mapViewContainer = null;
    target.tvDetailTitle = null;
    target.tvDetailStart = null;
    target.tvDetailEnd = null;
    target.tvDetailDistance = null;
    target.tvDetailTime = null;
    target.filterSwitch = null;
    target.filterShadow = null;
    target.filterListLayout = null;
    target.mFilterListView = null;

    // Detaching the listener drops the anonymous class that captures target, so the view no longer
    // keeps the activity reachable.
    view2131230932.setOnClickListener(null);
    view2131230932 = null;
  }
}
