/*
 * A map screen for picking or viewing one location. The caller passes the mode, scale, an optional
 * start center and an optional support point as intent extras. Once the map reports INITIALIZED,
 * the view is positioned and markers are drawn on a new graphics layer. In pick mode, the zoom
 * listener holds the center in place, and submit returns the current map center as
 * CENTER_X/CENTER_Y with RESULT_OK. In read-only mode, the center marker image is hidden and no
 * submit item appears.
 */
package com.soltazo.onemap.utilPage.form;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;
import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.utilPage.OneMapView;

public class LocationPickerActivity extends  BaseActivity {

    public static final int LocationPickerRequestCode = 26231;

    /**
     * SUPPORT_POINT is a serializable Point drawn as a reference marker; HAS_INITIAL says whether
     * CENTER_X/CENTER_Y give the start center, and those two keys also carry the result.
     */
    public static final String SUPPORT_POINT = "supportPoint";
    public static final String READ_ONLY = "readonly";
    public static final String SCALE = "scale";

    public static final String HAS_INITIAL = "hasInitial";

    public static final String CENTER_X = "centerX";
    public static final String CENTER_Y = "centerY";

    @BindView(R.id.mapView)
    OneMapView mapView;

    @BindView(R.id.location_marker)
    ImageView mMarker;
    boolean readOnly = false;
    /**
     * Center saved just before a zoom so it can be restored afterwards.
     */
    Point centerPoint;
    /**
     * Default scale, replaced in onCreate by the SCALE extra, which also falls back to 8000.
     */
    double scale = 8000;

    @Override
    protected int getLayoutResId() {
        return R.layout.location_picker_act;
    }

    @OnClick ({R.id.locate_btn})
    void onClick(View v){
        switch (v.getId()){
            case R.id.locate_btn:
                // Calls centerAtLocation with the configured scale.
                mapView.centerAtLocation(scale);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readOnly = getIntent().getBooleanExtra(READ_ONLY, false);
        scale = getIntent().getDoubleExtra(SCALE, 8000);
        setToolbarTitleRes(readOnly ? R.string.act_title_location_viewer : R.string.act_title_location_picker);
        Layer baseMap = GeDataCenterUtil.getBaseMap(this);
        // The base map is added only when GeDataCenterUtil returns one.
        if( baseMap != null )
            mapView.addLayer(baseMap, null);

        final boolean hasInitial = getIntent().getBooleanExtra(HAS_INITIAL, false);
        mapView.setOnStatusChangedListener(new OnStatusChangedListener() {
            @Override
            public void onStatusChanged(Object o, STATUS status) {

                // Positioning and marker drawing run only on the INITIALIZED status; other
                // statuses are ignored.
                if (status == STATUS.INITIALIZED) {
                    Point supportPoint = (Point) getIntent().getSerializableExtra(SUPPORT_POINT);
                    GraphicsLayer pointsGraphicLayer = new GraphicsLayer();

                    if (supportPoint != null) {
                        PictureMarkerSymbol markerSymbol = new PictureMarkerSymbol(LocationPickerActivity.this, ContextCompat.getDrawable(LocationPickerActivity.this, R.drawable.search_loc_nor));
                        Graphic g = new Graphic(supportPoint, markerSymbol);
                        pointsGraphicLayer.addGraphic(g);
                    }

                    // Order of precedence: the given center, then the support point, then
                    // centerAtLocation. If HAS_INITIAL is true but the coordinates are missing,
                    // both default to 0, giving point (0,0).
                    if (hasInitial){
                        double x = getIntent().getDoubleExtra(CENTER_X, 0);
                        double y = getIntent().getDoubleExtra(CENTER_Y, 0);
                        mapView.zoomToScale(new Point(x, y), scale);

                        if (readOnly) {
                            // The viewer marker uses the highlight icon when a support point is
                            // also drawn, and the plain selected icon otherwise.
                            int pic = (supportPoint == null ? R.drawable.search_loc_sel : R.drawable.search_loc_highlight);
                            PictureMarkerSymbol markerSymbol = new PictureMarkerSymbol(LocationPickerActivity.this, ContextCompat.getDrawable(LocationPickerActivity.this, pic));
                            Graphic g = new Graphic(new Point(x, y), markerSymbol);
                            pointsGraphicLayer.addGraphic(g);
                        }
                    }else {
                        if (supportPoint != null) {
                            mapView.zoomToScale(supportPoint, scale);
                        }else {
                            mapView.centerAtLocation(scale);
                        }
                    }

                    // The layer is added even when it holds no graphic.
                    mapView.addLayer(pointsGraphicLayer);
                }
            }
        });

        if (!readOnly) {

            // keep the map center fixed while zooming
            mapView.setOnZoomListener(new OnZoomListener() {
                @Override
                public void preAction(float pivotX, float pivotY, double factor) {
                    centerPoint = mapView.getCenter();
                }

                @Override
                public void postAction(float pivotX, float pivotY, double factor) {
                    // Restoring the saved center keeps the location that finishWithResult reads
                    // unchanged by zoom gestures; this is skipped when pivotX is 0.
                    if (pivotX != 0) {
                        mapView.centerAt(centerPoint, true);
                    }
                }
            });
        } else {
            // In viewer mode, the pick marker image is hidden and no zoom listener is set.
            mMarker.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The submit item exists only in pick mode, so a result can be returned only there.
        if (!readOnly) {
            getMenuInflater().inflate(R.menu.submit, menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tool_bar_submit:
                finishWithResult();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the map center at the moment of submission, read as two separate getCenter calls.
     */
    void finishWithResult() {

        Intent result = new Intent();
        result.putExtra(CENTER_X, mapView.getCenter().getX());
        result.putExtra(CENTER_Y, mapView.getCenter().getY());
        setResult(RESULT_OK, result);
        finish();
    }
}
