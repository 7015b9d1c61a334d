/*
 * Draws a single WKT shape from the launching intent on a map, above a vector or image base map
 * that the user can switch, and mirrors the layer changes made on a separate layer-management
 * screen. onCreate registers for EventBus messages and starts an asynchronous fetch of the
 * base-map configuration, which is cached and then used by reloadBaseMap to add the vector base
 * layer. When the map view reports INITIALIZED, the image base layer is added hidden, the stored
 * extent is applied and the shape is drawn in its own graphics layer. Thematic layers loaded on
 * request are kept in layerCache by layer id, which the event handlers share to show, hide, fade,
 * reorder and clear them.
 */
package com.soltazo.onemap.utilPage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.Symbol;
import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;
import com.soltazo.onemap.bean.eventMsg.MessageEvent;
import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.bean.map.GetMapResult;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.LogUtil;
import com.soltazo.onemap.viewPage.layerManage.LayerManageActivity;
import com.evanokhttp3lib.HttpInfo;
import com.evanokhttp3lib.callback.Callback;
import com.mitatro.onemap.arcgiskit.map.GeoneMapView;
import com.mitatro.onemap.arcgiskit.util.WktUtil;
import com.mitatro.onemap.commonkit.util.JsonUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShapeMapActivity extends BaseActivity implements OnStatusChangedListener {

    /**
     * Intent extra keys: ACT_TITLE carries the screen title and SHAPE the WKT text of the geometry
     * drawn once the map is initialized.
     */
    public static final String ACT_TITLE = "ACT_TITLE";
    public static final String SHAPE = "SHAPE";

    @BindView(R.id.mapView)
    OneMapView mapView;

    @BindView(R.id.widget_map_image_check_box)
    ImageButton widget_map_image_check_box;

    @BindView(R.id.widget_layer_manager)
    ImageButton widget_layer_manager;

    //电子底图
    protected com.esri.android.map.Layer vectorBaseLayer;
    /**
     * Set only inside the reloadBaseMap callback, after the vector layer has actually arrived and
     * been added.
     */
    protected Layer vectorBaseMapInfo;


    //影像底图
    protected com.esri.android.map.Layer imageBaseLayer;
    protected Layer imageBaseMapInfo;

    /**
     * True while the image layer is the visible base map; toggleBaseMap flips it and reloadBaseMap
     * resets it to false.
     */
    protected boolean isImageBaseShown = false;

    /**
     * Regenerated in every onCreate and handed to LayerManageActivity, so only tree-node and
     * layer-order messages tagged with this value are acted on here.
     */
    protected String sessionId = "";
    /**
     * Holds layers added through addLayerByLayerBean, keyed by layer-tree id, so later messages
     * reuse a loaded layer instead of requesting it again.
     */
    protected Map<String, com.esri.android.map.Layer> layerCache = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.shape_map_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(ACT_TITLE);
        // The session id must exist before registering and opening the layer manager, because
        // incoming message tags are compared against it.
        sessionId = UUID.randomUUID().toString();
        initTitle(title);

        // Paired with the unregister in onDestroy so a destroyed screen stops receiving layer
        // messages.
        EventBus.getDefault().register(this);

        initMapView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStatusChanged(Object o, STATUS status) {
        // Only the INITIALIZED status does anything; setMapExtent runs before the shape zoom, so
        // when a shape parses, its zoom is the last change to the view.
        if (status == STATUS.INITIALIZED) {
            loadImageBaseMap();
            setMapExtent();

            String shape = getIntent().getStringExtra(SHAPE);
            Geometry geometry = WktUtil.Wkt2Geometry(shape);
            // When the WKT conversion yields null, nothing is drawn and the view stays at the
            // stored extent.
            if (geometry != null) {
                Point focusPoint = WktUtil.getFocusPoint(geometry);
                // Centres on the focus point WktUtil derives from the geometry, at a fixed map
                // scale of 8000.
                mapView.zoomToScale(focusPoint, 8000);
                GraphicsLayer graphicsLayer = new GraphicsLayer();

                Symbol symbol;
                // Polygons get a solid fill with a 2-pixel outline, polylines a 2-pixel solid line
                // and points a picture marker; any other geometry type returns before a layer is
                // added.
                if (geometry instanceof Polygon) {
                    SimpleLineSymbol simpleLineSymbol = new SimpleLineSymbol(ContextCompat.getColor(getContext(), R.color.i_query_outline), 2);
                    symbol = new SimpleFillSymbol(ContextCompat.getColor(getContext(), R.color.i_query_fill), SimpleFillSymbol.STYLE.SOLID).setOutline(simpleLineSymbol);
                } else if (geometry instanceof Polyline) {
                    symbol = new SimpleLineSymbol(ContextCompat.getColor(getContext(), R.color.i_query_line), 2, SimpleLineSymbol.STYLE.SOLID);
                } else {
                    if (!(geometry instanceof Point)) return;
                    symbol = new PictureMarkerSymbol(getContext(),ContextCompat.getDrawable(getContext(),R.drawable.search_loc_sel));
                }
                Graphic graphic = new Graphic(geometry, symbol);
                graphicsLayer.addGraphic(graphic);

                // Added without an index; thematic layers are later placed with
                // addLayerUnderGraphic.
                mapView.addLayer(graphicsLayer);
            }

        }
    }

    @OnClick(R.id.widget_locate)
    public void onClick(View view) {
        // Only widget_locate is bound to this handler, so the default branch just shows the
        // under-construction toast.
        switch (view.getId()) {
            case R.id.widget_locate:
                LogUtil.info(getContext(), "定位");
                mapView.centerAtLocation();
                break;
            default:
                ToastUtil.show(getContext(), "开发建设中...");
                break;


        }
    }

    /**
     * With no map-module URL, an error toast is shown and no base map is requested at all.
     */
    private void initBaseMap() {
        final String url = GeDataCenterUtil.getModuleUrl(getContext(), "map");
        if (StringUtil.isEmpty(url)) {
            ToastUtil.show(getContext(), R.string.msg_base_map_url_error);
            return;
        }

        //http请求
        final HttpInfo httpInfo = HttpInfo.Builder()
                .setUrl(url).setRequestType(2)
                .build();

        doHttpAsync(httpInfo, new Callback() {
            @Override
            public void onFailure(HttpInfo info) {
                ToastUtil.show(getContext(), getString(R.string.msg_base_map_fail, info.getRetDetail()));
            }

            @Override
            public void onSuccess(HttpInfo httpInfo) {
                try {
                    // A non-empty message in the result counts as an error, so the result is
                    // neither cached nor used.
                    GetMapResult mapResult = httpInfo.getRetDetail(GetMapResult.class);
                    String error = mapResult.getMessage();
                    if (!StringUtil.isEmpty(error)) {
                        ToastUtil.show(getContext(), error);
                        return;
                    }
                    // The result is cached under Config.CacheFile.Maps before reloadBaseMap runs,
                    // and reloadBaseMap then obtains the base map from GeDataCenterUtil; any
                    // exception in parsing, saving or reloading ends in the generic error toast.
                    GeDataCenterUtil.save(getContext(), Config.CacheFile.Maps, JsonUtil.toJson(mapResult));

                    //加载底图
                    reloadBaseMap();

                } catch (Exception e) {
                    ToastUtil.show(getContext(), R.string.msg_base_map_error);
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 初始化地图
     */
    protected void initMapView() {
        // The listener is set before the base-map request starts, so the INITIALIZED status
        // reaches onStatusChanged.
        mapView.setOnStatusChangedListener(this);

        //初始化底图
        initBaseMap();

        //事件响应
        setupClickListeners();
    }


    protected void setupClickListeners() {
        widget_layer_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick stops rapid repeated taps from opening several layer-manager
                // screens.
                if (!isFastClick()) {
                    Intent intent = new Intent(getContext(), LayerManageActivity.class);
                    intent.putExtra(Config.StaticKeys.LayerKey, sessionId); //用于标识当前页
                    startActivity(intent);
                }

            }
        });


        //切换底图
        widget_map_image_check_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBaseMap();
            }
        });
    }

    /**
     * 重新加载底图
     */
    void reloadBaseMap() {
        // The vector base layer is dropped and the image layer, which loadImageBaseMap loads once,
        // is hidden; the toggle is reset to the vector map, so the flag and button match the layers.
        if (vectorBaseLayer != null) {
            mapView.removeLayer(vectorBaseLayer);
            vectorBaseLayer = null;
        }
        if (imageBaseLayer != null) {
            imageBaseLayer.setVisible(false);
        }

        isImageBaseShown = false;
        widget_map_image_check_box.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_satellite_normal));

        //加载底图
        //从地图模块获取底图
        Layer baseMap = GeDataCenterUtil.getBaseMap(getContext());
        // With no base map, the old vector layer is already removed and nothing replaces it.
        if (baseMap == null) {
            return;
        }

        //保存下载状态
        if (StringUtil.isEqual(baseMap.getLayerType(), "tile")) {
            // Tile layers have their download status initialized before they are requested.
            GeDataCenterUtil.initDownloadStatus(getContext(), baseMap);
        }

        // Only a base map named Config.BaseLayerName is loaded; otherwise vectorBaseLayer stays
        // null and the toggle affects only the image layer.
        if (baseMap.getName().equals(Config.BaseLayerName)) {

            mapView.getMapLayer(baseMap, new GeoneMapView.LayerCallBack() {

                @Override
                public void onGetData(com.esri.android.map.Layer mapLayer) {
                    vectorBaseLayer = mapLayer;
                    if (vectorBaseLayer != null) {
                        vectorBaseLayer.setName("基础地图");
                        // Index 0 puts the vector map at the bottom of the layer stack.
                        mapView.addLayer(vectorBaseLayer, 0);
                        vectorBaseMapInfo = baseMap;
                    }
                }

                @Override
                public void onFail(String msg) {
                }
            });
        }


    }

    private void toggleBaseMap() {
        if (isImageBaseShown) {
            LogUtil.info(getContext(), "切换底图", "电子地图");
            isImageBaseShown = false;
            widget_map_image_check_box.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_satellite_normal));
            if (vectorBaseLayer != null) {
                vectorBaseLayer.setVisible(true);
            }

            if (imageBaseLayer != null) {
                imageBaseLayer.setVisible(false);
            }
        } else {
            LogUtil.info(getContext(), "切换底图", "影像");
            isImageBaseShown = true;
            widget_map_image_check_box.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_satellite_checked));
            if (vectorBaseLayer != null) {
                vectorBaseLayer.setVisible(false);
            }
            if (imageBaseLayer != null) {
                imageBaseLayer.setVisible(true);
            }

        }
    }


    /**
     * Three stored values mean centre x, centre y and resolution; four mean an envelope in the
     * Envelope constructor order xmin, ymin, xmax, ymax; any other count leaves the view
     * unchanged.
     */
    private void setMapExtent() {
        List<Double> extentList = GeDataCenterUtil.getMapExtentData(getContext());
        int size = extentList.size();
        if (size == 3) {
            Point point = new Point(extentList.get(0), extentList.get(1));
            double res = extentList.get(2);
            mapView.zoomToResolution(point, res);
        } else if (size == 4) {
            Envelope env = new Envelope(extentList.get(0), extentList.get(1),
                    extentList.get(2), extentList.get(3));
            mapView.setExtent(env);
        }
    }

    /**
     * 加载影像底图
     */
    void loadImageBaseMap() {
        // Every base map in the list has its tile download status initialized, but only the one
        // named Config.BaseLayerImgName is requested.
        List<Layer> layerList = GeDataCenterUtil.getBaseMapList(getContext());
        for (int i = 0; i < layerList.size(); i++) {

            final Layer baseMap = layerList.get(i);

            //保存下载状态
            if (StringUtil.isEqual(baseMap.getLayerType(), "tile")) {
                GeDataCenterUtil.initDownloadStatus(getContext(), baseMap);
            }

            //获取影像底图
            if (baseMap.getName().equals(Config.BaseLayerImgName)) {

                mapView.getMapLayer(baseMap, new GeoneMapView.LayerCallBack() {

                    @Override
                    public void onGetData(com.esri.android.map.Layer mapLayer) {
                        imageBaseLayer = mapLayer;
                        if (imageBaseLayer != null) {
                            imageBaseLayer.setName("基础影像图");
                            // Kept hidden until toggleBaseMap shows it; index 0 places it beneath
                            // the layers already in the map.
                            imageBaseLayer.setVisible(false);
                            mapView.addLayer(imageBaseLayer, 0);
                            imageBaseMapInfo = baseMap;
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                    }
                });
            }
        }


    }


    /**
     * For a cached layer, a checked node reinserts it through addLayerUnderGraphic and applies the
     * node's opacity, while an unchecked node only hides it.
     */
    private void addLayerByLayerBean(Layer treeLayer) {
        if (treeLayer == null) {
            return;
        }
        final boolean isChecked = treeLayer.ismChecked();
        final String layerType = treeLayer.getLayerType();

        com.esri.android.map.Layer layer = layerCache.get(treeLayer.getId());
        if (layer != null) {
            if (isChecked) {
                // Removing and then reinserting through addLayerUnderGraphic moves a re-checked
                // layer to that position instead of leaving it where it was.
                mapView.removeLayer(layer);
                mapView.addLayerUnderGraphic(layer);
                layer.setVisible(true);
                layer.setOpacity(treeLayer.getmOpacity());
            } else {
                layer.setVisible(false);
            }
        } else if (isChecked) {
            // A layer not loaded yet is loaded only when checked; unchecking it has nothing to hide.

            //保存下载状态
            if (StringUtil.isEqual(layerType, "tile")) {
                GeDataCenterUtil.initDownloadStatus(getContext(), treeLayer);
            }

            mapView.getMapLayer(treeLayer, new GeoneMapView.LayerCallBack() {

                @Override
                public void onGetData(com.esri.android.map.Layer mapLayer) {
                    if (mapLayer != null) {
                        // The layer is named with the node id, the same id used as the cache key
                        // and in layer-order messages.
                        mapLayer.setName(treeLayer.getId());
                        // The node may have been unchecked while the layer was loading.
                        mapLayer.setVisible(treeLayer.ismChecked());
                        mapView.addLayerUnderGraphic(mapLayer);
                        layerCache.put(treeLayer.getId(), mapLayer);
                    }
                }

                @Override
                public void onFail(String msg) {
                    ToastUtil.show(getContext(), msg);
                }
            });
        }
    }

    /**
     * A failure to remove one layer is caught and printed so the loop goes on; the cache is
     * emptied afterwards in any case, so the next check loads the layer again.
     */
    public void clearMapLayerCache() {
        //删除所有缓存图层
        for (String key : layerCache.keySet()) {
            try {
                com.esri.android.map.Layer layer = layerCache.get(key);
                mapView.removeLayer(layer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        layerCache.clear();
    }


    /**
     * 设置图层透明度
     */
    private void updateLayerOpacity(Layer layerBean) {
        if (layerBean == null) {
            return;
        }

        // Only layers already in layerCache change; an id that has not been loaded is ignored.
        com.esri.android.map.Layer layer = layerCache.get(layerBean.getId());
        if (layer != null) {
            layer.setOpacity(layerBean.getmOpacity());

        }
    }


    /**
     * Tree-node and layer-order tags include sessionId, but ClearLayerCache and SetOpacity do not,
     * so those two act on every registered instance; false is returned only for unmatched tags.
     */
    @Subscribe
    public boolean onEvent(MessageEvent event) {
        if (event.getTag().equals(Config.StaticKeys.TreeNodeMsg + sessionId)) {
            addLayerByLayerBean(event.getLayer());
        } else if (event.getTag().equals(Config.StaticKeys.ClearLayerCache)) {
            clearMapLayerCache();
        } else if (event.getTag().equals(Config.StaticKeys.SetOpacity)) {
            updateLayerOpacity(event.getLayer());
        } else if (event.getTag().equals(Config.StaticKeys.LayerOrderChange + sessionId)) {
            MessageEvent.LayerOrderBody body = event.getLayerOrderBody();
            String sourceLayerId = body.getSrcId();
            String targetLayerId = body.getDestId();

            //1、 找到移动的源图
            int sourceLayerIndex = mapView.findIndex(sourceLayerId);
            if (sourceLayerIndex > -1) {
                com.esri.android.map.Layer sourceLayer = mapView.getLayer(sourceLayerIndex);
                // The source is removed before the target is looked up, so the target index refers
                // to the shortened list. Example: with layers A, B, C, D, moving A up onto C
                // leaves B, C, D, finds C at 1, and inserts at 2, giving B, C, A, D.
                mapView.removeLayer(sourceLayer);

                //2、找到目标图层的位置
                int targetLayerIndex = mapView.findIndex(targetLayerId);
                // mapView.insertIndex() is the fallback when the target id is not found.
                int targetIndex = mapView.insertIndex();
                if (targetLayerIndex > -1) {
                    if (body.getUp()) {
                        targetIndex = targetLayerIndex + 1;
                        // When "up" would insert just past the last layer, such as moving onto D
                        // above (index 3 of 3), the index is passed as -1 instead.
                        if (targetIndex == mapView.getLayers().length) {
                            targetIndex = -1;
                        }
                    } else {
                        // Moving down inserts at the target's own index, which places the source
                        // just before the target.
                        targetIndex = targetLayerIndex;
                    }
                }

                mapView.addLayer(sourceLayer, targetIndex);
            }
        } else {
            return false;
        }
        return true;
    }
}
