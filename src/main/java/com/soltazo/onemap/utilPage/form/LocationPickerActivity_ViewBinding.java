/*
 * Binds the picker activity's map view and location marker image into its fields, and forwards
 * debounced taps on the locate button to target.onClick. unbind clears both fields and the
 * listener, and throws if called twice.
 */
package com.soltazo.onemap.utilPage.form;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltazo.onemap.R;
import com.soltazo.onemap.utilPage.OneMapView;

public class LocationPickerActivity_ViewBinding implements Unbinder {
  private LocationPickerActivity target;

  private View locateBtnView;

  @UiThread
  public LocationPickerActivity_ViewBinding(LocationPickerActivity target) {
    // Uses the decor view as the search root, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocationPickerActivity_ViewBinding(final LocationPickerActivity target, View source) {
    this.target = target;

    View view;
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", OneMapView.class);
    // The marker must exist as an ImageView under location_marker, or binding throws and names
    // mMarker.
    target.mMarker = Utils.findRequiredViewAsType(source, R.id.location_marker, "field 'mMarker'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.locate_btn, "method 'onClick'");
    locateBtnView = view;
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
    LocationPickerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail at the check above.
    this.target = null;

    target.mapView = null;
    target.mMarker = null;

    // Detaching the listener releases the activity that the anonymous click handler captured.
    locateBtnView.setOnClickListener(null);
    locateBtnView = null;
  }
}
