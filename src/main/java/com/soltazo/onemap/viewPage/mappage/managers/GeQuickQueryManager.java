/*
 * Draws quick-query results on the map and keeps the map's selection in step with the caller's
 * result list. start installs a tap listener and rebuilds the result layer from a JSON list, but
 * only when that JSON differs from the serialised current list; it then selects the given
 * position. mGraphicIdList maps each result's list index to its graphic id, and lastGId remembers
 * the highlighted graphic so the next selection can reset its marker. Taps and setActive both end
 * in showSelectGraphic and report the chosen result through OnQueryResult, and stop empties the
 * layer and list and removes the tap listener.
 */
package com.soltazo.onemap.viewPage.mappage.managers;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.MarkerSymbol;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.Symbol;
import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.query.QueryResult;
import com.google.gson.reflect.TypeToken;
import com.mitatro.onemap.arcgiskit.util.WktUtil;
import com.mitatro.onemap.commonkit.util.JsonUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeQuickQueryManager {

    public interface OnQueryResult {
        void onResult(List<QueryResult> queryResult, int index, double x, double y);
    }

    private MapView mMapView;
    private Context mContext;
    private GraphicsLayer glSearchResult;
    /**
     * Parsed results in list order. An index into this list is the position used by setActive and
     * reported to the listener.
     */
    private List<QueryResult> mQueryResults = new ArrayList<>();
    private QuickQueryListener quickQueryListener;
    /**
     * Holds one entry per result in the same order, with -1 for results whose geometry is not
     * drawn, so positions stay aligned with mQueryResults.
     */
    private List<Integer> mGraphicIdList = new ArrayList<Integer>();


    // 定义查询图形变量
    MarkerSymbol normalMarker, selectedMarker;

    /**
     * Holds -1 when no graphic is currently highlighted.
     */
    private int lastGId = -1;
    private OnQueryResult resultListener;
    private static final String IDENTITY = "id";

    public GeQuickQueryManager(Context context, MapView mapView, OnQueryResult onQueryResult) {
        mContext = context;
        mMapView = mapView;
        resultListener = onQueryResult;

        glSearchResult = new GraphicsLayer();
        // The blue selection colour applies to polygons and lines selected through
        // setSelectedGraphics, while points swap their marker instead.
        glSearchResult.setSelectionColor(Color.BLUE);
        mMapView.addLayer(glSearchResult);

        quickQueryListener = new QuickQueryListener();

        // 点状图形的普通与选中符号
        normalMarker = new PictureMarkerSymbol(mContext, ContextCompat.getDrawable(mContext, R.drawable.search_loc_nor));
        selectedMarker = new PictureMarkerSymbol(mContext, ContextCompat.getDrawable(mContext, R.drawable.search_loc_sel));
    }

    public void start(int position, String result) {
        mMapView.setOnSingleTapListener(quickQueryListener);
        updateQuickQueryLayer(position, result);
    }

    public void stop() {
        if(glSearchResult != null) {
            glSearchResult.removeAll();
        }
        mQueryResults.clear();
        // Clears the tap listener installed by start.
        mMapView.setOnSingleTapListener(null);
    }

    private class QuickQueryListener implements OnSingleTapListener {

        @Override
        public void onSingleTap(float x, float y) {

            // A tap that yields no map point is ignored.
            Point p = mMapView.toMapPoint(x, y);
            if (p == null) {
                return;
            }
            // The hit test uses a 10 px tolerance, and only the first hit graphic is used.
            int[] searchGraphicIDs = glSearchResult.getGraphicIDs(x, y, 10);

            if (searchGraphicIDs == null || searchGraphicIDs.length <= 0) {
                return;
            }
            int targetId = searchGraphicIDs[0];
            Graphic targetItem = glSearchResult.getGraphic(targetId);
            // The graphic's id attribute is matched against each result's IdentityKey. If nothing
            // matches, index stays 0 and the first result is selected.
            String id = (String) targetItem.getAttributeValue(IDENTITY);

            int index = 0;
            for (int i = 0; i < mQueryResults.size(); i++) {
                QueryResult result = mQueryResults.get(i);
                if (result.IdentityKey().equals(id)) {
                    index = i;
                    break;
                }
            }

            showSelectGraphic(index);
            List<QueryResult> queryResultList = new ArrayList<>();
            // The listener gets a one-element list plus the tapped map coordinates, while
            // setActive reports 0,0 instead.
            queryResultList.add(mQueryResults.get(index));
            if (resultListener != null) {
                resultListener.onResult(queryResultList, index, p.getX(), p.getY());
            }
        }
    }

    private void updateQuickQueryLayer(int position, String searchResult) {
        // The incoming JSON is compared with the serialised current list, so repeating start with
        // the same string keeps the existing graphics and ids; e.g. a second start(2, sameJson)
        // only selects position 2.
        if (!JsonUtil.toJson(mQueryResults).equals(searchResult)) {
            mQueryResults = (List) JsonUtil.json2Bean(searchResult, new TypeToken<ArrayList<QueryResult>>() {}.getType());

            glSearchResult.removeAll();
            mGraphicIdList.clear();
            for (QueryResult result : mQueryResults) {
                // 此处因为图斑有面状、线状、点状三种类型，需要分别处理
                // 得到查询的SearchGraphic
                String wkt = result.getShape();
                Geometry geometry = WktUtil.Wkt2Geometry(wkt);
                Symbol symbol = null;
                if (geometry instanceof Polygon) {
                    symbol = new SimpleFillSymbol(Color.DKGRAY, SimpleFillSymbol.STYLE.BACKWARD_DIAGONAL)
                            .setOutline(new SimpleLineSymbol(Color.RED, 2)).setAlpha(50);
                } else if (geometry instanceof Polyline) {
                    symbol = new SimpleLineSymbol(Color.DKGRAY, 2, SimpleLineSymbol.STYLE.SOLID);
                } else if (geometry instanceof Point) {
                    symbol = normalMarker;
                } else {
                    // Recording -1 before continue keeps mGraphicIdList the same length and order
                    // as mQueryResults.
                    mGraphicIdList.add(-1);
                    continue;
                }

                Map<String, Object> attributes = new HashMap<>();
                attributes.put(IDENTITY, result.IdentityKey());
                Graphic graphic = new Graphic(geometry, symbol, attributes);
                // The id returned by addGraphic is what showSelectGraphic later uses to look up
                // the graphic.
                int index = glSearchResult.addGraphic(graphic);
                mGraphicIdList.add(index);
            }
        }
        // A negative position rebuilds the layer without selecting anything.
        if (position > -1) {
            this.setActive(position);
        }
    }

    public void setActive(int position) {
        if (position > -1) {
            List<QueryResult> selected = new ArrayList<>();
            // The position must lie within mQueryResults, because get throws here and setActive
            // has no try block.
            selected.add(mQueryResults.get(position));

            if (resultListener != null) {
                // The listener is notified before the graphic is highlighted, with 0,0 as
                // coordinates.
                resultListener.onResult(selected, position, 0, 0);
            }
            showSelectGraphic(position);
        }
    }

    private void showSelectGraphic(int position) {
        try {

            Graphic graphic;
            Geometry geometry;
            // Polygon and line selection is cleared first. A previously selected point is turned
            // back to the normal marker below, because points are never put in the selection.
            glSearchResult.clearSelection();
            // 如果此处查询到了上次选中的图形，则改变其颜色为普通色
            Graphic lastG = glSearchResult.getGraphic(lastGId);
            // When no graphic comes back for lastGId, as after a rebuild or on the first
            // selection, the reset is skipped.
            if (lastG != null) {
                geometry = lastG.getGeometry();
                if (geometry instanceof Point) {
                    glSearchResult.updateGraphic(lastGId, normalMarker);
                }
                lastGId = -1;
            }
            // A result recorded as -1 gets no graphic from the layer, so it falls through to the
            // toast below.
            lastGId = mGraphicIdList.get(position);
            graphic = glSearchResult.getGraphic(lastGId);
            if (graphic != null) {
                geometry = graphic.getGeometry();
                if (geometry instanceof Point) {
                    glSearchResult.updateGraphic(lastGId, selectedMarker);
                } else {
                    int[] searchList = new int[1];
                    searchList[0] = lastGId;
                    glSearchResult.setSelectedGraphics(searchList, true);
                }


                Point center = WktUtil.getFocusPoint(geometry);
                if (center != null) {
                    double scale = mMapView.getScale();
                    // Selection never zooms out: a current scale of 100000 becomes 25000, while
                    // 5000 stays at 5000.
                    double targetScale = Math.min(25000, scale);
                    mMapView.zoomToScale(center, targetScale);
                }
            } else {
                ToastUtil.show(mContext, R.string.msg_quick_query_no_graphic);
            }

        } catch (Exception e) {
            // Any failure, such as a position outside mGraphicIdList, is only printed, and the
            // earlier selection has already been cleared by then.
            e.printStackTrace();
        }
    }
}
