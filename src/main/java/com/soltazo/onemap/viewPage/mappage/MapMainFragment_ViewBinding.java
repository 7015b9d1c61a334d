/*
 * Binds MapMainFragment's five panorama and follow-account views from the fragment's root view, on
 * top of the bindings its parent class makes, and clears them again on unbind.
 */
package com.soltazo.onemap.viewPage.mappage;

import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.soltazo.onemap.R;

public class MapMainFragment_ViewBinding extends OneMapMapMainFragment_ViewBinding {
  private MapMainFragment target;

  @UiThread
  public MapMainFragment_ViewBinding(MapMainFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup is required: a missing id or a wrong view type throws during binding, with the
    // field name in the message.
    target.widget_pano = Utils.findRequiredViewAsType(source, R.id.widget_pano, "field 'widget_pano'", ImageButton.class);
    target.widget_cafe = Utils.findRequiredViewAsType(source, R.id.widget_cafe, "field 'widget_cafe'", ImageButton.class);
    target.panoShadow = Utils.findRequiredViewAsType(source, R.id.pano_shadow, "field 'panoShadow'", ConstraintLayout.class);
    target.panoLayout = Utils.findRequiredViewAsType(source, R.id.pano_layout, "field 'panoLayout'", LinearLayout.class);
    target.panoList = Utils.findRequiredViewAsType(source, R.id.pano_list_view, "field 'panoList'", ListView.class);
  }

  @Override
  public void unbind() {
    MapMainFragment target = this.target;
    // Calling unbind a second time throws. This class's fields are nulled first, then super.unbind
    // clears the parent's bindings.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.widget_pano = null;
    target.widget_cafe = null;
    target.panoShadow = null;
    target.panoLayout = null;
    target.panoList = null;

    super.unbind();
  }
}
