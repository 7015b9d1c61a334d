/*
 * Looks up the activity's map view and two image buttons, stores them in the activity's fields,
 * and forwards debounced clicks on the locate button to target.onClick. unbind undoes this and can
 * run only once per binding.
 */
package com.soltazo.onemap.utilPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class ShapeMapActivity_ViewBinding implements Unbinder {
  private ShapeMapActivity target;

  private View widgetLocateView;

  @UiThread
  public ShapeMapActivity_ViewBinding(ShapeMapActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShapeMapActivity_ViewBinding(final ShapeMapActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is of another class, and names
    // the field in the message.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", OneMapView.class);
    target.widget_map_image_check_box = Utils.findRequiredViewAsType(source, R.id.widget_map_image_check_box, "field 'widget_map_image_check_box'", ImageButton.class);
    target.widget_layer_manager = Utils.findRequiredViewAsType(source, R.id.widget_layer_manager, "field 'widget_layer_manager'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.widget_locate, "method 'onClick'");
    widgetLocateView = view;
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
    ShapeMapActivity target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.widget_map_image_check_box = null;
    target.widget_layer_manager = null;

    // Removing the listener drops the anonymous class's reference to the activity held by the
    // view.
    widgetLocateView.setOnClickListener(null);
    widgetLocateView = null;
  }
}
