/*
 * Queries features at a tapped map point and highlights a chosen result, optionally with a buffer
 * zone around it. start installs a tap listener. Each tap clears the old highlight, asks the
 * callback for layer ids, and builds a request URL from the tap coordinates and a zoom-dependent
 * tolerance. It then fetches results asynchronously, stores them and passes them to the callback.
 * toggleHighlight draws a result's geometry on a highlight layer, recentres the map, and may draw
 * a buffer on a second layer that adjustBuffer can resize; stop hides both and removes the tap
 * listener.
 */
package com.soltazo.onemap.viewPage.mappage.managers;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.AngularUnit;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.LinearUnit;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.Symbol;
import com.soltazo.onemap.R;
import com.soltazo.onemap.base.CommonLoadingDialog;
import com.soltazo.onemap.bean.BaseServiceResult;
import com.soltazo.onemap.bean.query.QueryListData;
import com.soltazo.onemap.bean.query.QueryResult;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.evanokhttp3lib.HttpInfo;
import com.evanokhttp3lib.OkHttpUtil;
import com.evanokhttp3lib.callback.Callback;
import com.mitatro.onemap.arcgiskit.util.WktUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class GeIQueryManager {
    private Activity mActivity;
    private MapView mMapView;
    private iQueryInterface queryInterface;
    /**
     * Each layer holds at most one graphic, because showGraphic replaces the first one. Clearing
     * only hides the layers, so the last highlight geometry stays readable.
     */
    private GraphicsLayer glBufferLayer;
    private GraphicsLayer glHighlightShadow;
    private IQueryListener iQueryListener;
    /**
     * Results of the latest successful query, replaced on each; toggleHighlight(int) indexes into
     * this list.
     */
    List<QueryResult> queryResults;

    public GeIQueryManager(Activity _activity, MapView _mapView, iQueryInterface _queryInterface) {
        mActivity = _activity;
        mMapView = _mapView;
        queryInterface = _queryInterface;

        glBufferLayer = new GraphicsLayer();
        // The buffer layer is added before the highlight layer, so the highlight draws on top of
        // the buffer.
        _mapView.addLayer(glBufferLayer);
        glHighlightShadow = new GraphicsLayer();
        mMapView.addLayer(glHighlightShadow);
        iQueryListener = new IQueryListener();
    }

    /**
     * Taps are handled only after this call, and it replaces any tap listener the map already had.
     */
    public void start() {
        mMapView.setOnSingleTapListener(iQueryListener);
    }

    /**
     * The coordinates are not used in the request here; they are passed through unchanged to
     * onResult.
     */
    private void loadIQuery(String iquery, final double QueryX, final double QueryY) {
        final CommonLoadingDialog dialog = new CommonLoadingDialog(mActivity, R.style.DialogStyle);
        dialog.showDialog();
        // The dialog is dismissed on both paths. A non-empty message in the response is shown as a
        // toast instead of results. A reply that does not parse is shown as an unknown error.
        OkHttpUtil.getDefault().doGetAsync(HttpInfo.Builder().setUrl(iquery).build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) {
                dialog.dismiss();
                ToastUtil.show(mActivity, mActivity.getString(R.string.msg_i_query_fail, info.getRetDetail()));
            }

            @Override
            public void onSuccess(HttpInfo info) {
                dialog.dismiss();
                String ret = info.getRetDetail();
                try {
                    // The reply is first parsed as the generic result to check for a message; only
                    // if that is empty is the same text parsed as the list type. Any exception in
                    // parsing or in onResult ends in the unknown-error toast.
                    BaseServiceResult baseServiceResult = info.getRetDetail(BaseServiceResult.class);
                    if (!StringUtil.isEmpty(baseServiceResult.getMessage())) {
                        ToastUtil.show(mActivity, baseServiceResult.getMessage());
                    } else {
                        QueryListData data = info.getRetDetail(QueryListData.class);
                        queryResults = data.getData();
                        if (queryInterface != null) {
                            queryInterface.onResult(queryResults, ret, QueryX, QueryY);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(mActivity, mActivity.getString(R.string.msg_i_query_fail, mActivity.getString(R.string.msg_common_unknown_error)));
                }
            }
        });
    }

    /**
     * Does nothing if no results have arrived or the index is out of range. A radius of 0 passes
     * the buffer test, so this still calls onBufferShow(0).
     */
    public void toggleHighlight(int layerIndex) {
        if (queryResults != null && queryResults.size() > layerIndex) {
            generateHighlightShadow(queryResults.get(layerIndex).shape, 0);
        }
    }

    /**
     * A radius of -1 or less hides the buffer; 0 or more draws one.
     */
    public void toggleHighlight(String layerShape, int bufferRadius) {
        generateHighlightShadow(layerShape, bufferRadius);
    }

    public void stop() {
        clearHighlightShadow();
        mMapView.setOnSingleTapListener(null);
    }

    /**
     * The geometry type picks the symbol: polygons get a fill with an outline, polylines a solid
     * line, and points a picture marker.
     */
    private void generateHighlightShadow(String selectLayerShape, int bufferRadius) {
        Geometry queryGeometry = WktUtil.Wkt2Geometry(selectLayerShape);
        Symbol symbol;
        if (queryGeometry instanceof Polygon) {
            symbol = new SimpleFillSymbol(ContextCompat.getColor(mActivity, R.color.i_query_fill), SimpleFillSymbol
                    .STYLE.SOLID).setOutline(new SimpleLineSymbol(ContextCompat.getColor(mActivity, R.color
                    .i_query_outline), 2));
        } else if (queryGeometry instanceof Polyline) {
            symbol = new SimpleLineSymbol(ContextCompat.getColor(mActivity, R.color.i_query_line), 2, SimpleLineSymbol
                    .STYLE.SOLID);
        } else if (queryGeometry instanceof Point) {
            symbol = new PictureMarkerSymbol(mActivity, ContextCompat.getDrawable(mActivity, R.drawable
                    .search_loc_sel));
        } else {
            // Any other geometry, null included, hides both layers and reports the buffer hidden,
            // without recentring the map.
            glHighlightShadow.setVisible(false);
            glBufferLayer.setVisible(false);
            if (queryInterface != null) {
                queryInterface.onBufferHide();
            }
            return;
        }
        // For example, radius 50 draws a 50-unit buffer and calls onBufferShow(50); radius -1
        // hides it.
        if (bufferRadius > -1) {
            showBuffer(queryGeometry, bufferRadius);
            if (queryInterface != null) {
                queryInterface.onBufferShow(bufferRadius);
            }
        } else {
            glBufferLayer.setVisible(false);
            if (queryInterface != null) {
                queryInterface.onBufferHide();
            }
        }
        Graphic highlightGraphic = new Graphic(queryGeometry, symbol);
        showGraphic(glHighlightShadow, highlightGraphic);
        // The map is recentred, with animation, only when a focus point exists.
        Point focusPoint = WktUtil.getFocusPoint(queryGeometry);
        if (focusPoint != null) {
            mMapView.centerAt(focusPoint, true);
        }
    }

    /**
     * Only reshapes a buffer that is already visible, around the current highlight geometry, using
     * result as the new radius.
     */
    public void adjustBuffer(double result) {
        if (glBufferLayer.isVisible()) {
            Geometry geometry = this.getCurrentGeometry();
            if (geometry != null)
                showBuffer(geometry, result);
        }
    }

    /**
     * When the map reference uses angular units, the geometry is projected into the reference
     * built from the fixed id, buffered in metres there, and projected back. Otherwise it is
     * buffered directly in the map's reference with no unit given.
     */
    void showBuffer(Geometry geometry, double bufferRadius) {
        Polygon buffer;
        if (mMapView.getSpatialReference().getUnit() instanceof AngularUnit) {
            SpatialReference spatialReference = SpatialReference.create(2436);
            Geometry g = GeometryEngine.project(geometry, mMapView.getSpatialReference(), spatialReference);
            Polygon polygon = GeometryEngine.buffer(g, spatialReference, bufferRadius, new LinearUnit(LinearUnit.Code.METER));
            buffer = (Polygon) GeometryEngine.project(polygon, spatialReference, mMapView.getSpatialReference());
        } else {
            buffer = (Polygon) GeometryEngine.buffer(geometry, mMapView.getSpatialReference(), bufferRadius, null);
        }
        // The buffer uses a faint fill (alpha 30) and a dash-dot outline, unlike the solid
        // highlight.
        Symbol symbol = new SimpleFillSymbol(ContextCompat.getColor(mActivity, R.color.i_query_fill), SimpleFillSymbol
                .STYLE.SOLID).setAlpha(30).setOutline(new SimpleLineSymbol(ContextCompat.getColor(mActivity, R.color
                .i_query_outline), 2, SimpleLineSymbol.STYLE.DASHDOT));
        Graphic bufferGraphic = new Graphic(buffer, symbol);
        showGraphic(glBufferLayer, bufferGraphic);
    }

    /**
     * The first call adds the graphic; later calls replace it in place. Either way the layer ends
     * up visible.
     */
    void showGraphic(GraphicsLayer layer, Graphic graphic) {
        if (layer.getNumberOfGraphics() == 0) {
            layer.addGraphic(graphic);
        } else {
            layer.updateGraphic(layer.getGraphicIDs()[0], graphic);
        }
        layer.setVisible(true);
    }

    private void clearHighlightShadow() {
        glHighlightShadow.setVisible(false);
        glBufferLayer.setVisible(false);
        if (queryInterface != null)
            queryInterface.onBufferHide();
    }

    /**
     * Reads the highlight layer even while it is hidden. Returns null only if nothing has ever
     * been highlighted.
     */
    public Geometry getCurrentGeometry() {
        int[] graphicIDs = glHighlightShadow.getGraphicIDs();
        if (graphicIDs != null && graphicIDs.length > 0) {
            Graphic graphic = glHighlightShadow.getGraphic(graphicIDs[0]);
            return graphic.getGeometry();
        }
        return null;
    }

    private class IQueryListener implements OnSingleTapListener {

        @Override
        public void onSingleTap(float x, float y) {
            // Turns screen pixels into map coordinates; if no map point results, the tap is
            // ignored.
            Point mapPoint = mMapView.toMapPoint(x, y);
            if (mapPoint == null) {
                return;
            }
            final double QueryX = mapPoint.getX();
            final double QueryY = mapPoint.getY();
            // With no callback set, the tap does nothing. onMapTap fires and the highlight clears
            // before the layer ids are checked, so a tap with no layer ids still clears it.
            if (queryInterface != null) {
                queryInterface.onMapTap();
                clearHighlightShadow();
                String layerIds = queryInterface.getLayerIds();
                if (StringUtil.isEmpty(layerIds))
                    return;
                // Parameters are appended with "&", so the configured service URL must already
                // contain a query string.
                String serviceUrl = GeDataCenterUtil.getServiceUrl(mActivity, "iQueryServiceKey");
                // Up to ten fraction digits keep small tolerances out of scientific notation. For
                // example, Double.toString gives 1.0E-4 where the format gives 0.0001. The pattern
                // has no grouping and the root locale's symbols, so 1234.5 is "1234.5" in any locale.
                DecimalFormat decimalFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
                decimalFormat.setMaximumFractionDigits(10);
                // The tolerance is the map distance between screen points 15 pixels apart on both
                // axes, so it grows as the map zooms out. At 2 map units per pixel it is sqrt(30²
                // + 30²), about 42.4.
                double buffer = GeometryEngine.distance(mMapView.toMapPoint(100, 100), mMapView.toMapPoint(115, 115),
                        mMapView.getSpatialReference());
                // The tap coordinates use Double's default string form; only the buffer goes
                // through the formatter.
                String iQueryUrl = serviceUrl + "&x=" + QueryX + "&y=" + QueryY + "&layerIds=" + layerIds + "&buffer="
                        + decimalFormat.format(buffer);
                loadIQuery(iQueryUrl, QueryX, QueryY);
            }
        }
    }

    /**
     * Callbacks from the query manager: getLayerIds decides whether a tap queries at all, while
     * onBufferShow and onBufferHide follow the buffer layer's visibility.
     */
    public interface iQueryInterface {
        String getLayerIds();

        void onMapTap();

        void onResult(List<QueryResult> result, String queryResultStr, double tapX, double tapY);

        void onBufferShow(double buffer);

        void onBufferHide();
    }
}
