/*
 * Lets the user draw one shape on a map and returns it to the caller as a WKT string under the
 * SHAPE extra with RESULT_OK. onCreate gives the screen its own layerKey, registers with EventBus
 * and calls initMap, which fetches the base-map configuration over HTTP, caches it and adds the
 * vector base layer. When the map reports INITIALIZED, the image and annotation layers are added,
 * the saved extent is applied and drawing starts; committing the drawing finishes the activity.
 * The layer-manager screen is opened with layerKey, and its EventBus messages load, hide, fade or
 * reorder thematic layers held in layerCache.
 */
package com.soltazo.onemap.utilPage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;
import com.soltazo.onemap.bean.eventMsg.MessageEvent;
import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.bean.map.GetMapResult;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.LogUtil;
import com.soltazo.onemap.viewPage.layerManage.LayerManageActivity;
import com.soltazo.onemap.viewPage.mappage.managers.GeDrawManager;
import com.evanokhttp3lib.HttpInfo;
import com.evanokhttp3lib.callback.Callback;
import com.mitatro.onemap.arcgiskit.map.GeoneMapView;
import com.soltazo.onemap.utilPage.OneMapView;
import com.mitatro.onemap.commonkit.util.JsonUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Description:
 * 形状选择
 */
public class ShapeSelectorActivity extends BaseActivity implements OnStatusChangedListener {
    public static final int ShapeSelectorRequestCode = 2441;
    /**
     * Intent extra key under which the committed shape's WKT string is returned.
     */
    public static final String SHAPE = "SHAPE";
    public static final String ACT_TITLE = "ACT_TITLE";

    @BindView(R.id.mapView)
    OneMapView mapView;
    @BindView(R.id.widget_map_image_check_box)
    ImageButton widget_map_image_check_box;//切换底图
    @BindView(R.id.widget_layer_manager)
    ImageButton widget_layer_manager;//图层管理

    /**
     * change base map cache
     */
    protected Layer vectorBaseMapBean;//基础图
    protected Layer baseImageMapBean;//影像图
    protected com.esri.android.map.Layer vectorLayer;
    protected com.esri.android.map.Layer imageLayer;
    protected com.esri.android.map.Layer baseHintLayer;//电子图标注
    protected com.esri.android.map.Layer imageHintLayer;//影像图标注

    protected boolean satelliteChecked = false;//底图标识 false：电子图  true：影像图
    /**
     * Random per instance (set in onCreate), so tags suffixed with it reach only this screen's
     * handlers.
     */
    protected String layerKey = "";

    @Override
    protected int getLayoutId() {
        return R.layout.shape_map_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initMap so the key is ready by the time the layer-manager button can pass it
        // on.
        layerKey = UUID.randomUUID().toString();
        setToolbarTitle("选择范围");
        // Registration must pair with the unregister in onDestroy, or EventBus keeps delivering
        // events to a finished activity.
        EventBus.getDefault().register(this);
        initMap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStatusChanged(Object o, STATUS status) {
        // Every other status is ignored, so layers, extent and drawing are set up only once the
        // map reports it is initialized.
        if (status == STATUS.INITIALIZED) {
            loadBaseMapLayers();
            setMapExtent();

            // The only exit with a result: onCommit puts the WKT under SHAPE, sets RESULT_OK and
            // finishes the activity.
            GeDrawManager drawManager = new GeDrawManager(this, mapView);
            drawManager.setOnDrawListener(new GeDrawManager.onDrawListener() {
                @Override
                public void onCommit(String wkt) {
                    Intent intent = new Intent();
                    intent.putExtra(SHAPE, wkt);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            drawManager.startDraw();
        }
    }

    @OnClick({R.id.widget_locate})
    public void onClick(View v) {
        switch (v.getId()) {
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
     * 初始化底图
     */
    private void initBaseMap() {
        // An empty "map" module URL shows an error toast and returns, so no vector base layer is
        // ever loaded and vectorLayer stays null.
        String mapUrl = GeDataCenterUtil.getModuleUrl(getContext(), "map");
        if (StringUtil.isEmpty(mapUrl)) {
            ToastUtil.show(getContext(), R.string.msg_base_map_url_error);
            return;
        }
        HttpInfo info = HttpInfo.Builder()
                .setUrl(mapUrl)
                .setRequestType(2)
                .build();

        sendHttpRequest(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                try {
                    GetMapResult mapResult = info.getRetDetail(GetMapResult.class);
                    // A non-empty message in the response is treated as a server-side error: it is
                    // shown and nothing is cached or loaded.
                    if (!StringUtil.isEmpty(mapResult.getMessage())) {
                        ToastUtil.show(getContext(), mapResult.getMessage());
                        return;
                    }
                    //缓存底图json本地
                    GeDataCenterUtil.save(getContext(), Config.CacheFile.Maps, JsonUtil.toJson(mapResult));
                    //加载底图
                    loadBaseMap();
                } catch (Exception e) {
                    // Any exception while parsing, caching or loading the base map ends here with
                    // a generic error toast.
                    ToastUtil.show(getContext(), R.string.msg_base_map_error);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) {
                ToastUtil.show(getContext(), getString(R.string.msg_base_map_fail, info.getRetDetail()));
            }
        });
    }

    /**
     * The status listener is attached before the request, so INITIALIZED cannot be missed while
     * the base-map call runs.
     */
    protected void initMap() {
        //set onStatusChanged listener
        mapView.setOnStatusChangedListener(this);
        //从服务端加载底图信息
        initBaseMap();
        //设置图层点击监听
        initListeners();
    }

    protected void initListeners() {
        widget_layer_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps in quick succession are dropped so the layer manager is not opened
                // twice.
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getContext(), LayerManageActivity.class);
                // The layer manager gets this screen's layerKey; the TreeNodeMsg and
                // LayerOrderChange tags it sends back must carry it to be matched in onEvent.
                intent.putExtra(Config.StaticKeys.LayerKey, layerKey);
                startActivity(intent);
            }
        });

        // 点击底图切换按钮监听
        widget_map_image_check_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBaseMap();
            }
        });
    }


    /**
     * Safe to call again. An existing vector layer is removed first so it doesn't stack, and the
     * toggle resets to the vector map. Only a base map named "baseLayer" is loaded here; the image
     * layer, which loadBaseMapLayers loads once, is kept and hidden.
     */
    void loadBaseMap() {
        if (vectorLayer != null) {
            this.mapView.removeLayer(vectorLayer);
            vectorLayer = null;
        }
        if (imageLayer != null) {
            imageLayer.setVisible(false);
        }
        this.satelliteChecked = false;
        widget_map_image_check_box.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_satellite_normal));
        //加载底图
        Layer baseMap = GeDataCenterUtil.getBaseMap(getContext());
        // A missing base-map entry, or one whose name is not Config.BaseLayerName, leaves
        // vectorLayer null and the map without a vector base layer.
        if (baseMap != null) {
            //初始化离线下载信息状态
            if (StringUtil.isEqual(baseMap.getLayerType(), "tile")) {
                GeDataCenterUtil.initDownloadStatus(getContext(), baseMap);
            }
            if (baseMap.getName().equals(Config.BaseLayerName)) {
                this.mapView.getMapLayer(baseMap, new GeoneMapView.LayerCallBack() {
                    @Override
                    public void onGetData(com.esri.android.map.Layer layer) {
                        // Assigned before the null check, so a null result also clears vectorLayer
                        // and toggleBaseMap then skips it.
                        vectorLayer = layer;
                        if (vectorLayer != null) {
                            vectorLayer.setName("基础地图");
                            // Index 0 puts the vector base map below every layer added later.
                            mapView.addLayer(vectorLayer, 0);
                            vectorBaseMapBean = baseMap;
                        }
                    }

                    // Failure is ignored here; vectorLayer stays null.
                    @Override
                    public void onFail(String msg) {

                    }
                });
            }
        }
    }

    /**
     * Only the vector and image layers swap visibility; the flag and icon always flip, while a
     * layer that is still null is skipped.
     */
    private void toggleBaseMap() {
        if (this.satelliteChecked) {
            LogUtil.info(getContext(), "切换底图", "电子地图");
            this.satelliteChecked = false;
            widget_map_image_check_box.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_satellite_normal));
            if (vectorLayer != null) {
                vectorLayer.setVisible(true);
            }
            if (imageLayer != null) {
                imageLayer.setVisible(false);
            }
        } else {
            LogUtil.info(getContext(), "切换底图", "影像");
            this.satelliteChecked = true;
            widget_map_image_check_box.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_satellite_checked));
            if (vectorLayer != null) {
                vectorLayer.setVisible(false);
            }
            if (imageLayer != null) {
                imageLayer.setVisible(true);
            }
        }
    }

    /**
     * Three values are read as centre x, centre y and resolution; four as the envelope's xmin,
     * ymin, xmax, ymax. Any other count leaves the view as it is.
     */
    private void setMapExtent() {
        List<Double> params = GeDataCenterUtil.getMapExtentData(getContext());
        int size = params.size();
        if (size == 3) {
            //中心+级别
            Point p = new Point(params.get(0), params.get(1));
            this.mapView.zoomToResolution(p, params.get(2));
        } else if (size == 4) {
            //最大范围
            Envelope envelope = new Envelope(params.get(0), params.get(1), params.get(2), params.get(3));
            mapView.setExtent(envelope);
        }

    }

    /**
     * Loads the image base map and both annotation layers from the base-map list; entries with
     * other names, including the vector base map that loadBaseMap handles, are skipped.
     */
    void loadBaseMapLayers() {

        List<Layer> baseMaps = GeDataCenterUtil.getBaseMapList(getContext());
        for (int i = 0; i < baseMaps.size(); i++) {
            final Layer baseMap = baseMaps.get(i);
            //初始化离线下载信息状态
            if (StringUtil.isEqual(baseMap.getLayerType(), "tile")) {
                GeDataCenterUtil.initDownloadStatus(getContext(), baseMap);
            }
            String baseMapName = baseMap.getName();
            if (StringUtil.isEqual(baseMapName, Config.BaseLayerImgName)) {
                this.mapView.getMapLayer(baseMap, new GeoneMapView.LayerCallBack() {
                    @Override
                    public void onGetData(com.esri.android.map.Layer layer) {
                        imageLayer = layer;
                        if (imageLayer != null) {
                            imageLayer.setName("基础影像图");
                            // Added hidden so the vector map stays the visible base until the
                            // toggle is pressed.
                            imageLayer.setVisible(false);
                            mapView.addLayer(imageLayer, 0);
                            baseImageMapBean = baseMap;
                        }
                    }

                    @Override
                    public void onFail(String msg) {

                    }
                });
            } else if (StringUtil.isEqual(baseMapName, Config.BaseLayerHintName)) {
                //电子图标注
                this.mapView.getMapLayer(baseMap, new GeoneMapView.LayerCallBack() {
                    @Override
                    public void onGetData(com.esri.android.map.Layer layer) {
                        baseHintLayer = layer;
                        if (baseHintLayer != null) {
                            baseHintLayer.setName("电子地图标注");
                            baseHintLayer.setVisible(true);
                            // Annotation layers go under the graphics layer, so drawn shapes stay
                            // on top; only the vector-map annotation starts visible.
                            mapView.addLayerUnderGraphic(baseHintLayer);
                        }
                    }

                    @Override
                    public void onFail(String msg) {

                    }
                });
            } else if (StringUtil.isEqual(baseMapName, Config.BaseLayerImgHintName)) {
                //影像图标注
                this.mapView.getMapLayer(baseMap, new GeoneMapView.LayerCallBack() {
                    @Override
                    public void onGetData(com.esri.android.map.Layer layer) {
                        imageHintLayer = layer;
                        if (imageHintLayer != null) {
                            imageHintLayer.setName("基础影像标注");
                            imageHintLayer.setVisible(false);
                            mapView.addLayerUnderGraphic(imageHintLayer);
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
     * Handles a layer-tree checkbox change. Layers are cached by tree id and named by that id,
     * which is what the LayerOrderChange handler looks them up by.
     */
    private void addLayerByLayerBean(Layer treeLayer) {
        if (treeLayer == null) {
            return;
        }
        boolean visible = treeLayer.ismChecked();
        String layerType = treeLayer.getLayerType();
        //若已加载则更新图层状态
        com.esri.android.map.Layer mapLayer = layerCache.get(treeLayer.getId());
        if (mapLayer != null) {
            // Removing and re-adding under the graphics layer moves a re-checked layer to the top
            // of the thematic layers before it is shown with the node's opacity.
            if (visible) {
                mapView.removeLayer(mapLayer);
                mapView.addLayerUnderGraphic(mapLayer);
                mapLayer.setVisible(true);
                mapLayer.setOpacity(treeLayer.getmOpacity());
            } else {
                // Unchecking only hides the layer; it stays in layerCache and on the map, so
                // re-checking does not reload it.
                mapLayer.setVisible(false);
            }
            return;
        }
        // A layer not loaded yet is loaded only when checked; unchecking it has nothing to hide.
        if (!visible) {
            return;
        }
        //初始化离线下载信息状态
        if (StringUtil.isEqual(layerType, "tile")) {
            GeDataCenterUtil.initDownloadStatus(getContext(), treeLayer);
        }
        // 添加图层
        mapView.getMapLayer(treeLayer, new GeoneMapView.LayerCallBack() {
            @Override
            public void onGetData(com.esri.android.map.Layer layer) {
                if (layer != null) {
                    layer.setName(treeLayer.getId());
                    // The node may have been unchecked while the layer was loading.
                    layer.setVisible(treeLayer.ismChecked());
                    //将图层添加至底图和批注图层之间
                    mapView.addLayerUnderGraphic(layer);
                    //add this layers into map layer cache
                    layerCache.put(treeLayer.getId(), layer);
                }
            }

            @Override
            public void onFail(String msg) {
                ToastUtil.show(getContext(), msg);
            }
        });

    }


    // 已加载图层缓存
    protected Map<String, com.esri.android.map.Layer> layerCache = new HashMap<>();

    /**
     * Base-map and annotation layers are never put in layerCache, so they remain on the map.
     */
    public void clearMapLayerCache() {
        // 底图除外，删除其余已加载图层
        for (String key : layerCache.keySet()) {
            // Each removal is caught separately so one failing layer does not stop the others from
            // being removed.
            try {
                com.esri.android.map.Layer mapLayer = layerCache.get(key);
                mapView.removeLayer(mapLayer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //清除已加载图层记录
        layerCache.clear();
    }

    /**
     * Only layers already loaded into layerCache take the new opacity; otherwise nothing happens.
     */
    private void updateLayerOpacity(Layer layer) {
        if (layer == null) {
            return;
        }
        com.esri.android.map.Layer mapLayer = layerCache.get(layer.getId());
        if (mapLayer != null) {
            //更新透明度
            mapLayer.setOpacity(layer.getmOpacity());
        }
    }

    /**
     * Returns true when the tag matched one of the four handled cases and false otherwise.
     */
    @Subscribe
    public boolean onEvent(MessageEvent message) {
        // TreeNodeMsg and LayerOrderChange tags include layerKey, but ClearLayerCache and
        // SetOpacity do not, so those two reach every registered instance.
        if (message.getTag().equals(Config.StaticKeys.TreeNodeMsg + layerKey)) {
            //点击图层树节点
            addLayerByLayerBean(message.getLayer());
        } else if (message.getTag().equals(Config.StaticKeys.ClearLayerCache)) {
            //清除已加载图层
            clearMapLayerCache();
        } else if (message.getTag().equals(Config.StaticKeys.SetOpacity)) {
            //透明度设置
            updateLayerOpacity(message.getLayer());
        } else if (message.getTag().equals(Config.StaticKeys.LayerOrderChange + layerKey)) {
            //调整图层的上下顺序
            MessageEvent.LayerOrderBody orderBody = message.getLayerOrderBody();
            String srcName = orderBody.getSrcId();
            String destName = orderBody.getDestId();
            //找到要调整顺序的图层
            int srcIndex = mapView.findIndex(srcName);
            // An id not found on the map leaves the order unchanged.
            if (srcIndex > -1) {
                com.esri.android.map.Layer srcLayer = mapView.getLayer(srcIndex);
                // The source is removed before the destination is looked up, so destIndex refers
                // to the list without it. With A,B,C,D, moving B relative to D: after removal D is
                // at 2.
                mapView.removeLayer(srcLayer);
                //找到图层在数组中的index
                int destIndex = mapView.findIndex(destName);
                // Used only when the destination id is not found on the map.
                int newIndex = mapView.insertIndex();
                if (destIndex > -1) {
                    //判断前移还是后移
                    if (orderBody.getUp()) {
                        //前移，向上
                        newIndex = destIndex + 1;
                        // In the example, moving up gives 3, which equals the remaining count of
                        // 3, so -1 is passed to addLayer; moving down gives 2, placing B at D's
                        // old index.
                        if (newIndex == mapView.getLayers().length) {
                            newIndex = -1;
                        }
                    } else {
                        //后移，向下
                        newIndex = destIndex;
                    }
                }
                //重新定义图层顺序
                mapView.addLayer(srcLayer, newIndex);
            }
        } else {
            return false;
        }
        return true;
    }

}
