/*
 * Binds the map fragment's view fields to views found under a layout root and sends clicks from
 * five of those views to the fragment's single onClick handler. The constructor looks up each view
 * by resource id, checks its type, and assigns it to the matching fragment field. For each
 * clickable view it also keeps its own reference, so the listener can be removed later. unbind
 * undoes all of this: it nulls every field the constructor set and detaches the five listeners. It
 * may run only once per binding.
 */
package com.soltazo.onemap.viewPage.mappage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;
import com.soltazo.onemap.utilPage.OneMapView;

/**
 * Each instance serves one fragment and one view hierarchy, from construction until unbind.
 */
public class OneMapMapMainFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private OneMapMapMainFragment target;

    /**
     * These are the views that get click listeners, kept so unbind can detach them. The legend
     * close button has no fragment field, so legendCloseBtnView is its only reference.
     */
    private View widgetLocateView;
    private View widgetFullMapView;
    private View widgetLegendView;
    private View widgetSearchListView;
    private View legendCloseBtnView;

    /**
     * Needs a source that contains every listed id with the expected view type. A missing id or a
     * wrong type throws instead of leaving a field null, so layout and fragment must change
     * together.
     */
    @UiThread
    public OneMapMapMainFragment_ViewBinding(final OneMapMapMainFragment target, View source) {
        this.target = target;

        target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", OneMapView.class);
        // The view is fetched untyped first because it needs both a field and a listener. The
        // description string is used only in the exception message when the id is absent.
        View view = Utils.findRequiredView(source, R.id.widget_locate, "field 'widget_locate' and method 'onClick'");
        // castView throws if the found view is not an ImageButton, and names the field in the
        // message.
        target.widget_locate = Utils.castView(view, R.id.widget_locate, "field 'widget_locate'", ImageButton.class);
        widgetLocateView = view;
        // Each listener forwards to the fragment's one onClick, so that method must tell the
        // buttons apart by the view it receives. The debouncing base class suppresses rapid repeat
        // clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.widget_full_map, "field 'widget_full_map' and method 'onClick'");
        target.widget_full_map = Utils.castView(view, R.id.widget_full_map, "field 'widget_full_map'", ImageButton.class);
        widgetFullMapView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.widget_legend, "field 'widget_legend' and method 'onClick'");
        target.widget_legend = Utils.castView(view, R.id.widget_legend, "field 'widget_legend'", ImageButton.class);
        widgetLegendView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The lookup uses the resource id, not the field name, so evan_query_layout fills
        // mQueryLayout. In the same way, btn_searchlist fills widget_search_list below.
        target.mQueryLayout = Utils.findRequiredViewAsType(source, R.id.evan_query_layout, "field 'mQueryLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_searchlist, "field 'widget_search_list' and method 'onClick'");
        target.widget_search_list = Utils.castView(view, R.id.btn_searchlist, "field 'widget_search_list'", ImageButton.class);
        widgetSearchListView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // From here until the legend close button, views are only assigned, with no listener;
        // unbind just nulls these fields.
        target.webView = Utils.findRequiredViewAsType(source, R.id.main_web_view, "field 'webView'", WebView.class);
        target.mapFooterMenuLayout = Utils.findRequiredViewAsType(source, R.id.map_footer_menu_layout, "field 'mapFooterMenuLayout'", LinearLayout.class);
        target.legendImageView = Utils.findRequiredViewAsType(source, R.id.legend_drawable, "field 'legendImageView'", ImageView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.legend_scroll_view, "field 'scrollView'", ScrollView.class);
        target.legendContainer = Utils.findRequiredViewAsType(source, R.id.legend_container, "field 'legendContainer'", RelativeLayout.class);
        target.legendTitle = Utils.findRequiredViewAsType(source, R.id.legend_title, "field 'legendTitle'", TextView.class);
        target.widget_remove_list = Utils.findRequiredViewAsType(source, R.id.btn_removeList, "field 'widget_remove_list'", ImageButton.class);
        target.widget_i_query = Utils.findRequiredViewAsType(source, R.id.widget_i_query, "field 'widget_i_query'", ImageButton.class);
        target.widget_measure_polygon = Utils.findRequiredViewAsType(source, R.id.widget_measure_polygon, "field 'widget_measure_polygon'", ImageButton.class);
        target.widget_measure_line = Utils.findRequiredViewAsType(source, R.id.widget_measure_line, "field 'widget_measure_line'", ImageButton.class);
        target.widget_measure_point = Utils.findRequiredViewAsType(source, R.id.widget_measure_point, "field 'widget_measure_point'", ImageButton.class);
        target.widget_locate_coordinate = Utils.findRequiredViewAsType(source, R.id.widget_locate_coordinate, "field 'widget_locate_coordinate'", ImageButton.class);
        target.widget_layer_manager = Utils.findRequiredViewAsType(source, R.id.widget_layer_manager, "field 'widget_layer_manager'", ImageButton.class);
        target.widget_map_image_check_box = Utils.findRequiredViewAsType(source, R.id.widget_map_image_check_box, "field 'widget_map_image_check_box'", ImageButton.class);
        target.widget_analyse = Utils.findRequiredViewAsType(source, R.id.widget_analyse, "field 'widget_analyse'", ImageButton.class);
        target.menuLayout = Utils.findRequiredViewAsType(source, R.id.main_menu_layout, "field 'menuLayout'", LinearLayout.class);
        target.widget_map_menu_switch = Utils.findRequiredViewAsType(source, R.id.widget_map_menu_switch, "field 'widget_map_menu_switch'", ImageButton.class);
        target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.main, "field 'constraintLayout'", ConstraintLayout.class);
        target.widget_clear_layer = Utils.findRequiredViewAsType(source, R.id.btn_clearlayer, "field 'widget_clear_layer'", ImageButton.class);
        target.map_menu_layout = Utils.findRequiredViewAsType(source, R.id.map_menu_layout, "field 'map_menu_layout'", LinearLayout.class);
        target.map_main_menu_layout = Utils.findRequiredViewAsType(source, R.id.map_main_menu_layout, "field 'map_main_menu_layout'", LinearLayout.class);
        target.widget_road = Utils.findRequiredViewAsType(source, R.id.widget_road, "field 'widget_road'", ImageButton.class);
        target.widget_meeting = Utils.findRequiredViewAsType(source, R.id.widget_meeting, "field 'widget_meeting'", ImageButton.class);
        target.toolBarLayout = Utils.findRequiredViewAsType(source, R.id.map_main_tool_bar_container, "field 'toolBarLayout'", LinearLayout.class);
        // The legend close button is looked up only for its click; it is not stored on the
        // fragment.
        view = Utils.findRequiredView(source, R.id.legend_close_btn, "method 'onClick'");
        legendCloseBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        OneMapMapMainFragment target = this.target;
        // Unbinding twice throws, so callers must unbind exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so the binding counts as spent even if a later step
        // throws.
        this.target = null;

        // Once these are nulled, the fragment no longer refers to the bound view hierarchy.
        target.mapView = null;
        target.widget_locate = null;
        target.widget_full_map = null;
        target.widget_legend = null;
        target.mQueryLayout = null;
        target.widget_search_list = null;
        target.webView = null;
        target.mapFooterMenuLayout = null;
        target.legendImageView = null;
        target.scrollView = null;
        target.legendContainer = null;
        target.legendTitle = null;
        target.widget_remove_list = null;
        target.widget_i_query = null;
        target.widget_measure_polygon = null;
        target.widget_measure_line = null;
        target.widget_measure_point = null;
        target.widget_locate_coordinate = null;
        target.widget_layer_manager = null;
        target.widget_map_image_check_box = null;
        target.widget_analyse = null;
        target.menuLayout = null;
        target.widget_map_menu_switch = null;
        target.constraintLayout = null;
        target.widget_clear_layer = null;
        target.map_menu_layout = null;
        target.map_main_menu_layout = null;
        target.widget_road = null;
        target.widget_meeting = null;
        target.toolBarLayout = null;

        // Each listener is removed before its reference is dropped, so the view no longer holds an
        // anonymous listener that captures the fragment.
        widgetLocateView.setOnClickListener(null);
        widgetLocateView = null;
        widgetFullMapView.setOnClickListener(null);
        widgetFullMapView = null;
        widgetLegendView.setOnClickListener(null);
        widgetLegendView = null;
        widgetSearchListView.setOnClickListener(null);
        widgetSearchListView = null;
        legendCloseBtnView.setOnClickListener(null);
        legendCloseBtnView = null;
    }
}
