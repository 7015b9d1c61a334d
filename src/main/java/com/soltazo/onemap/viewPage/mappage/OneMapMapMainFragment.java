/*
 * Runs the main map screen: a map view, an embedded web page and a set of tool buttons, all
 * configured from JSON fetched over HTTP. When its view is created it binds views, registers on
 * the EventBus, starts the base-map, quick-search, layer-tree and widget requests (each result is
 * saved through GeDataCenterUtil) and loads the web page. Once the map reports INITIALIZED it adds
 * the base layers, applies the initial extent and builds the query, measure and meeting managers.
 * Tool state lives in boolean flags that deactivateToolsExcept clears, so one tool runs at a time.
 * Results reach the user through JavaScript calls into the page or, on pads, through the host's
 * ActivityExecuter.
 */
package com.soltazo.onemap.viewPage.mappage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.esri.android.map.Layer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.soltazo.onemap.BuildConfig;
import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseFragment;
import com.soltazo.onemap.base.OneMapBaseApplication;
import com.soltazo.onemap.bean.BaseServiceResult;
import com.soltazo.onemap.bean.LegendInfo;
import com.soltazo.onemap.bean.eventMsg.MessageEvent;
import com.soltazo.onemap.bean.layers.GetLayerResult;
import com.soltazo.onemap.bean.map.GetMapResult;
import com.soltazo.onemap.bean.query.QueryInfo;
import com.soltazo.onemap.bean.query.QueryResult;
import com.soltazo.onemap.bean.widgets.GetWidgetResult;
import com.soltazo.onemap.bean.widgets.WidgetBean;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.config.TargetConfig;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.LogUtil;
import com.soltazo.onemap.utilPage.OneMapView;
import com.soltazo.onemap.viewPage.layerManage.LayerFilterActivity;
import com.soltazo.onemap.viewPage.layerManage.LayerManageActivity;
import com.soltazo.onemap.viewPage.mappage.managers.AndroidToJS;
import com.soltazo.onemap.viewPage.mappage.managers.GeIQueryManager;
import com.soltazo.onemap.viewPage.mappage.managers.GeMeasureManager;
import com.soltazo.onemap.viewPage.mappage.managers.GeMeetingManager;
import com.soltazo.onemap.viewPage.mappage.managers.GeQuickQueryManager;
import com.soltazo.onemap.viewPage.queryPage.QuickQueryActivity;
import com.soltazo.onemap.viewPage.webView.CommonWebActivity;
import com.soltazo.onemap.viewPage.webView.CommonWebFragment;
import com.evanokhttp3lib.HttpInfo;
import com.evanokhttp3lib.callback.Callback;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mitatro.onemap.arcgiskit.map.GeoneMapView;
import com.mitatro.onemap.commonkit.impl.AnimationPhaseListener;
import com.mitatro.onemap.commonkit.util.JsonUtil;
import com.mitatro.onemap.commonkit.util.ScreenUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 通用地图
 *  1.该base类部分代码(加载，清理，显示隐藏状态) 默认适用与MapMainFragment
 *  2.有使用差异的子类可以试着重写这些部分代码
 */

public class OneMapMapMainFragment extends BaseFragment implements View.OnClickListener,
        OnZoomListener, OnStatusChangedListener{
    /**
     * Vector base layer added at index 0 by reloadBaseMap. toggleSatellite shows it while
     * satellite mode is off, and reloadBaseMap removes it and nulls it before loading again.
     */
    protected Layer baseMapLayer;
    /**
     * Annotation layer for the vector base. It is added visible and is hidden while satellite mode
     * is on.
     */
    protected Layer baseHintLayer;
    /**
     * Configuration bean of the vector base layer, set only once its layer arrives.
     * callBackGetActiveLayers reports it when no session layers exist and satellite mode is off.
     */
    protected com.soltazo.onemap.bean.layers.Layer baseMapBean;
    /**
     * Imagery base layer, added hidden at index 0 and shown only while satelliteOn is true.
     */
    protected Layer baseImageLayer;
    protected Layer baseImageHintLayer;
    /**
     * Configuration bean of the imagery base, reported by callBackGetActiveLayers in satellite
     * mode.
     */
    protected com.soltazo.onemap.bean.layers.Layer baseImageBean;
    /**
     * Thematic layers already placed on the map, keyed by layer bean id. addLayerByLayerBean
     * reuses an entry instead of rebuilding it, getQueryLayerIds reads the visible entries, and
     * clearMapLayerCache removes them all from the map and empties this map.
     */
    protected Map<String, Layer> mapLayerCache = new HashMap<>();

    @BindView(R.id.map_main_menu_layout)
    LinearLayout map_main_menu_layout;
    @BindView(R.id.map_menu_layout)
    LinearLayout map_menu_layout;

    /**
     * Map widget. Its INITIALIZED status, delivered to onStatusChanged, starts base-layer and
     * manager setup.
     */
    @BindView(R.id.mapView)
    OneMapView mapView;

    /**
     * Page built from Config.getMapWebViewUrl. evaluateScript sends it calls, and it calls back
     * through the androidExecuter interface added in initWebView.
     */
    @BindView(R.id.main_web_view)
    WebView webView;
    /**
     * Released in onDestroyView, after the WebView has been destroyed.
     */
    private Unbinder mUnbinder;
    @BindView(R.id.legend_drawable)
    ImageView legendImageView;

    @BindView(R.id.legend_title)
    TextView legendTitle;

    /**
     * Root constraint layout. setWVHeight and showToolbarAt clone its ConstraintSet, change it and
     * apply it back.
     */
    @BindView(R.id.main)
    ConstraintLayout constraintLayout;

    /**
     * Holds the toolbars added by showToolbarAt. Each child is tagged with its key so that
     * duplicate checks and hideToolbar can find it.
     */
    @BindView(R.id.map_main_tool_bar_container)
    LinearLayout toolBarLayout;

    /**
     * Panel that holds the result page. It slides in and out on pads and is resized by
     * setWVHeight.
     */
    @BindView(R.id.evan_query_layout)
    LinearLayout mQueryLayout;

    @BindView(R.id.widget_locate)
    ImageButton widget_locate;
    @BindView(R.id.widget_meeting)
    ImageButton widget_meeting;
    @BindView(R.id.widget_full_map)
    ImageButton widget_full_map;
    @BindView(R.id.widget_layer_manager)
    ImageButton widget_layer_manager;
    @BindView(R.id.widget_road)
    ImageButton widget_road;
    /**
     * Button for the "clear" widget; a click runs clearMapState.
     */
    @BindView(R.id.btn_removeList)
    ImageButton widget_remove_list;
    /**
     * Quick-query history button. It is visible only while phone quick search is active, and a
     * click opens QuickQueryActivity.
     */
    @BindView(R.id.btn_searchlist)
    ImageButton widget_search_list;
    @BindView(R.id.btn_clearlayer)
    ImageButton widget_clear_layer;
    @BindView(R.id.widget_locate_coordinate)
    ImageButton widget_locate_coordinate;
    @BindView(R.id.widget_analyse)
    ImageButton widget_analyse;
    @BindView(R.id.widget_legend)
    ImageButton widget_legend;
    @BindView(R.id.widget_measure_point)
    ImageButton widget_measure_point;
    @BindView(R.id.widget_measure_line)
    ImageButton widget_measure_line;
    @BindView(R.id.widget_measure_polygon)
    ImageButton widget_measure_polygon;
    @BindView(R.id.widget_i_query)
    ImageButton widget_i_query;
    @BindView(R.id.widget_map_image_check_box)
    ImageButton widget_map_image_check_box;
    /**
     * Shown only when the widget list has "toggleMenu". That case also collapses the menu without
     * animation.
     */
    @BindView(R.id.widget_map_menu_switch)
    ImageButton widget_map_menu_switch;
    @BindView(R.id.legend_container)
    RelativeLayout legendContainer;

    /**
     * Tool column hidden and shown by collapseMenu and expandMenu.
     */
    @BindView(R.id.main_menu_layout)
    LinearLayout menuLayout;
    /**
     * Legend scroll area. showLegendByDrawable sets its height from the image size, capped per
     * device type.
     */
    @BindView(R.id.legend_scroll_view)
    ScrollView scrollView;


    @BindView(R.id.map_footer_menu_layout)
    LinearLayout mapFooterMenuLayout;
    /**
     * The three managers are created in initManagers after the map initializes, so they are null
     * until then.
     */
    GeIQueryManager iQueryManager;
    GeQuickQueryManager quickQueryManager;
    GeMeasureManager measureManager;
    /**
     * Index of the latest quick query, or -1 if there has been none. It is passed to
     * QuickQueryActivity as historyIndex.
     */
    protected int queryIndex = -1;
    /**
     * True while identify-query is running. setIQueryOn and stopIQuery guard on it, so repeated
     * calls do nothing.
     */
    protected boolean iQueryActive = false;
    protected boolean measurePolygonActive = false;
    protected boolean measurePolylineActive = false;
    protected boolean measurePointActive = false;
    /**
     * True when the imagery pair of base layers is showing. reloadBaseMap resets it to false.
     */
    protected boolean satelliteOn = false;
    /**
     * True while the legend panel is open. onLayerChanged refreshes the legend only in that state.
     */
    protected boolean legendShown = false;
    /**
     * On phones it marks the state after the first setQuickSearchOn; on pads it marks that the
     * manager needs stopping.
     */
    protected boolean quickSearchActive = false;
    /**
     * Selects which layer session, expand state and EventBus tag suffix this fragment uses.
     * setLayerKey ignores empty values, so the key stays "default" unless a real key is set.
     */
    protected String layerKey = "default";
    /**
     * Set when the buffer toolbar is inflated. showBufferDialog writes the newly entered buffer
     * into it.
     */
    TextView bufferValueView;
    /**
     * Starts true to match the visible menu. collapseMenu and expandMenu keep it in step with
     * menuLayout.
     */
    boolean menuExpanded = true;
    /**
     * Road overlay toggle state. clearMapState resets it to off.
     */
    boolean roadOverlayOn = false;
    /**
     * Road overlay layer, kept outside mapLayerCache. Toggling off only hides it, and
     * clearMapState removes it and nulls it so the next toggle fetches it again.
     */
    Layer roadLayer = null;
    /**
     * Legend images per layer id, written by cacheLegend from LegendTask on a background thread.
     */
    private HashMap<String, LegendInfo> legendList = new HashMap<>();

    /**
     * Created in initManagers. setMeetingOff clears its graphics when leaving meeting mode.
     */
    public GeMeetingManager mGeMeetingManager;

    //handle transferable activities
    ActivityExecuter activityExecuter;

    // 定义一个请求图例的AsyncTask类
    private static class LegendTask extends AsyncTask<String, Void, LegendInfo> {
        /**
         * Weak reference so that a pending download does not keep the fragment alive.
         * onPostExecute skips the update once the fragment has been collected.
         */
        private WeakReference<OneMapMapMainFragment> fragment;
        /**
         * Shared by all LegendTask instances. The cache lookup and download run under it, so a
         * second request for the same layer waits and then finds the drawable the first one
         * cached.
         */
        public static final Object LOCK = new Object();

        LegendTask(OneMapMapMainFragment context) {
            fragment = new WeakReference<>(context);
        }

        /**
         * 此方法运行在线程池中， 处理网络耗时请求， 成功后会调用 onPostExecute()
         */
        @Override
        protected LegendInfo doInBackground(String... params) {
            // Stays null if the URL is malformed or the cache lookup throws. showLegendByDrawable
            // returns at once for null.
            LegendInfo legendInfo = null;
            try {
                // Parameter order is URL, layer id, layer name, as built in showLegend.
                URL url = new URL(params[0]);
                String layerId = params[1];
                String layerName = params[2];

                try {
                    synchronized (LOCK) {
                        OneMapMapMainFragment frag = fragment.get();
                        // getCacheLegend returns a new empty LegendInfo for an unknown id. On the
                        // first request the object is therefore present but has no drawable.
                        legendInfo = frag.getCacheLegend(layerId);
                        // The name is overwritten even for a cached entry, so the title follows
                        // the name passed this time.
                        legendInfo.setLayerName(layerName);

                        // Downloads only when no drawable is cached. A later request for the same
                        // layer reuses the stored image without network access.
                        if (legendInfo.getDrawable() == null) {
                            // Try-with-resources closes the stream whether or not decoding
                            // succeeds.
                            try (InputStream stream = url.openStream()) {
                                // A stream that fails to decode gives a null drawable. The next
                                // request for that layer then downloads again, and
                                // showLegendByDrawable shows the not_found image meanwhile.
                                Drawable drawable = Drawable.createFromStream(stream, "legend_img.png");
                                // cacheLegend stores a new LegendInfo and returns it, and that
                                // object becomes the task result.
                                legendInfo = frag.cacheLegend(layerId, layerName, drawable);
                            }
                        }
                    }

                } catch (Exception ex) {
                    // Covers I/O and decoding errors. legendInfo keeps the cached entry it already
                    // holds, so the UI still updates, with the not_found image when no drawable
                    // exists.
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                // Reached only when the URL itself cannot be parsed; the result stays null.
                ex.printStackTrace();
            }

            return legendInfo;
        }

        @Override
        protected void onPostExecute(LegendInfo legendInfo) {
            // Runs on the UI thread, so touching the fragment's views here is allowed.
            super.onPostExecute(legendInfo);

            OneMapMapMainFragment frag = fragment.get();
            // Skips the update when the fragment has been collected while the download ran.
            if (frag != null) {
                frag.showLegendByDrawable(legendInfo);
            }
        }
    }

    /**
     * Zoom callbacks from OnZoomListener are not used; both are empty.
     */
    @Override
    public void preAction(float fX, float fY, double offset) {

    }

    @Override
    public void postAction(float fX, float fY, double offset) {
    }

    @Override
    public void onStatusChanged(Object o, OnStatusChangedListener.STATUS status) {
        // Base layers, the initial extent and the managers all need an initialized map, so they
        // wait for this status instead of running in onCreateView. Other statuses are ignored.
        if (status == OnStatusChangedListener.STATUS.INITIALIZED) {
            // Adds imagery and annotation layers from the saved base-map list. The vector base
            // comes separately from reloadBaseMap after the base-map request succeeds.
            addBaseMapLayers();
            setMapExtent();
            // Managers exist only from this point. Before it, the measure setters skip the manager
            // through their null checks.
            initManagers();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 宿主Activity需实现ActivityExecuter
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast makes implementing ActivityExecuter a precondition for any host activity; any
        // other host throws ClassCastException here.
        activityExecuter = (ActivityExecuter) getActivity();
    }

    /**
     * 注册EventBus，移除MenuKey，初始化地图组件和WebView
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.map_main_frag, null);
        // Must run first: every step below uses ButterKnife-bound fields.
        mUnbinder = ButterKnife.bind(this, view);

        //注册EventBus
        EventBus.getDefault().register(this);
        //移除MenuKey,使用虚拟键进行操作
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getActivity());
        // Sets ViewConfiguration's private sHasPermanentMenuKey flag to false by reflection, so
        // the device is treated as having no permanent menu key. If the field is absent on this
        // platform version, the exception is printed and creation continues.
        try {
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(viewConfiguration, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //初始化地图的各种组件
        initMapComponents();
        //webview
        initWebView();

        // Data loading is asynchronous: the HTTP callbacks and onStatusChanged finish the setup
        // after this returns.
        return view;
    }

    /**
     * 销毁fragment自带的方法
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * WebView和EventBus随视图销毁（解绑前webView仍可用），视图重建时重新注册
     */
    @Override
    public void onDestroyView() {
        // Destroyed while the bound field still points at the WebView. A failure is printed and
        // teardown goes on.
        try {
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //取消EventBus
        EventBus.getDefault().unregister(this);
        // Unbinding nulls the ButterKnife fields, so it comes last, after the steps above have
        // used them.
        super.onDestroyView();
        mUnbinder.unbind();
    }

    /**
     * 初始化地图的各种组件
     */
    protected void initMapComponents() {
        //注册地图监听器
        mapView.setOnStatusChangedListener(this);
        // onStatusChanged drives base layers, extent and managers, so this listener must be set
        // for the map to finish setting up.
        mapView.setOnZoomListener(this);
        //初始化底图
        initBaseMap();
        //初始化快速搜索
        initQuickSearch();
        //初始化图层树
        initLayer();
        //初始化widgets
        initWidgets();

        //图例业务的判断
        String legendUrl = GeDataCenterUtil.getServiceUrl(getContext(), "legendPath");
        // legendPath is the base for every legend image URL in showLegend, so without it the
        // legend button is hidden.
        if (StringUtil.isEmpty(legendUrl)) { //图例服务为空，隐藏图例按钮
            widget_legend.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化底图
     */
    private void initBaseMap() {
        // Endpoint for the base-map configuration, read from saved module settings.
        String ModuleUrl = GeDataCenterUtil.getModuleUrl(getContext(), "map");

        // With no URL, no request is made and reloadBaseMap never runs, so no vector base layer is
        // added.
        if (StringUtil.isEmpty(ModuleUrl)) {
            ToastUtil.show(getContext(), R.string.msg_base_map_url_error);
            return;
        }
        //请求服务端网址，并得到结果
        HttpInfo info = HttpInfo.Builder().setUrl(ModuleUrl).setRequestType(2).build();
        // The callback parses the response as GetMapResult.
        doHttpAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                try {
                    GetMapResult mGetMapResult = info.getRetDetail(GetMapResult.class);
                    // A non-empty message marks a server-side error. It is shown as a toast and
                    // nothing is saved.
                    if (!StringUtil.isEmpty(mGetMapResult.getMessage())) {
                        ToastUtil.show(getContext(), mGetMapResult.getMessage());
                    } else {
                        // The configuration is saved before reloadBaseMap rebuilds the base
                        // layers, so the reload follows the newly stored settings.
                        GeDataCenterUtil.save(getContext(), "maps.json", JsonUtil.toJson(mGetMapResult));
                        reloadBaseMap();
                    }
                } catch (Exception ex) {
                    // Any parse or save exception gives only the generic base-map error toast.
                    ToastUtil.show(getContext(), R.string.msg_base_map_error);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) {
                // The failure detail is formatted into the message string.
                ToastUtil.show(getContext(), getString(R.string.msg_base_map_fail, info.getRetDetail()));
            }
        });
    }


    /**
     * 添加底图
     */
    protected void addBaseMapLayers() {
        //从本地获取底图列表
        List<com.soltazo.onemap.bean.layers.Layer> baseMaps = GeDataCenterUtil.getBaseMapList(getContext());
        // Entries are matched by name against three fixed names; any other name, including
        // "baseLayer", adds nothing here.
        for (int i = 0; i < baseMaps.size(); i++) {
            com.soltazo.onemap.bean.layers.Layer baseMap = baseMaps.get(i);

            // Tile-type entries get their download status set up whatever their name.
            if (StringUtil.isEqual(baseMap.getLayerType(), "tile")) {
                //瓦片地图的更新初始化。
                GeDataCenterUtil.initDownloadStatus(getContext(), baseMap);
            }
            //获取图层的名字
            String name = baseMap.getName();
            // Imagery base: named, hidden and put at index 0. baseImageBean is set only when the
            // layer is actually created.
            if (StringUtil.isEqual(name, "baseLayerImg")) {
                mapView.getMapLayer(baseMap, new GeoneMapView.LayerCallBack() {
                    @Override
                    public void onGetData(Layer layer) {
                        baseImageLayer = layer;
                        if (baseImageLayer != null) {
                            baseImageLayer.setName("基础影像图");
                            baseImageLayer.setVisible(false);
                            //放在0层，位于最底部
                            mapView.addLayer(baseImageLayer, 0);
                            baseImageBean = baseMap;
                        }
                    }

                    // Failures are ignored, so the field stays null and toggleSatellite skips it.
                    @Override
                    public void onFail(String errMsg) {
                    }
                });
            } else if (StringUtil.isEqual(name, "baseLayer_hint")) {
                // Vector annotation layer: added visible through addLayerUnderGraphic.
                mapView.getMapLayer(baseMap, new GeoneMapView.LayerCallBack() {
                    @Override
                    public void onGetData(Layer layer) {
                        baseHintLayer = layer;
                        if (baseHintLayer != null) {
                            baseHintLayer.setName("电子地图标注");
                            baseHintLayer.setVisible(true);
                            mapView.addLayerUnderGraphic(baseHintLayer);
                        }
                    }

                    @Override
                    public void onFail(String errMsg) {
                    }
                });
            } else if (StringUtil.isEqual(name, "baseLayerImg_hint")) {
                // Imagery annotation layer: added hidden until satellite mode turns on.
                mapView.getMapLayer(baseMap, new GeoneMapView.LayerCallBack() {
                    @Override
                    public void onGetData(Layer layer) {
                        baseImageHintLayer = layer;
                        if (baseImageHintLayer != null) {
                            baseImageHintLayer.setName("基础影像标注");
                            baseImageHintLayer.setVisible(false);
                            mapView.addLayerUnderGraphic(baseImageHintLayer);
                        }
                    }

                    @Override
                    public void onFail(String errMsg) {
                    }
                });
            }
        }
    }

    //移除原有底图并重新加载基础地图
    void reloadBaseMap() {
        // All four base layers are removed and their fields nulled, so toggleSatellite skips them
        // until callbacks fill them again. This method adds back only the vector base.
        if (baseMapLayer != null) {
            mapView.removeLayer(baseMapLayer);
            baseMapLayer = null;
        }
        if (baseImageLayer != null) {
            mapView.removeLayer(baseImageLayer);
            baseImageLayer = null;
        }

        if (baseHintLayer != null) {
            mapView.removeLayer(baseHintLayer);
            baseHintLayer = null;
        }

        if (baseImageHintLayer != null) {
            mapView.removeLayer(baseImageHintLayer);
            baseImageHintLayer = null;
        }

        // Satellite mode is reset to off with the normal icon, matching the vector base added
        // visible below.
        satelliteOn = false;
        widget_map_image_check_box.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_satellite_normal));

        // When no base map is configured, nothing is added and all base fields stay null.
        final com.soltazo.onemap.bean.layers.Layer baseMap = GeDataCenterUtil.getBaseMap(getContext());
        if (baseMap != null) {

            if (StringUtil.isEqual(baseMap.getLayerType(), "tile")) {
                //瓦片的更新
                GeDataCenterUtil.initDownloadStatus(getContext(), baseMap);
            }

            // Only an entry named "baseLayer" is used as the vector base.
            if (baseMap.getName().equals("baseLayer")) {
                mapView.getMapLayer(baseMap, new GeoneMapView.LayerCallBack() {
                    @Override
                    public void onGetData(Layer layer) {
                        baseMapLayer = layer;
                        if (baseMapLayer != null) {
                            baseMapLayer.setName("基础地图");
                            // Index 0 puts it beneath everything else on the map.
                            mapView.addLayer(baseMapLayer, 0);

                            // baseMapBean is assigned only when a layer actually arrives.
                            baseMapBean = baseMap;
                        }
                    }

                    @Override
                    public void onFail(String errMsg) {
                    }
                });
            }
        }
    }


    /**
     * 初始化测量、i查询、快速查询和会议标注管理器
     */
    protected void initManagers() {
        //测量类初始化。
        initMeasureManager();

        //查询
        iQueryManager = new GeIQueryManager(getActivity(), mapView, new GeIQueryManager.iQueryInterface() {
            // Results and their JSON go to loadQueryResultList, which opens the web panel or shows
            // a no-result toast.
            @Override
            public void onResult(List<QueryResult> results, String json, double x, double y) {
                loadQueryResultList(results, json, x, y);
            }

            @Override
            public void onMapTap() {
                // A map tap calls the hook with fromOff false. stopIQuery calls it with true, so
                // an override can tell the two cases apart.
                OneMapMapMainFragment.this.onIQueryOff(false);
            }

            @Override
            public String getLayerIds() {
                // Supplies the comma-separated ids of the visible cached layers plus any ids a
                // subclass appends.
                return getQueryLayerIds();
            }

            @Override
            public void onBufferShow(double value) {
                // The buffer toolbar appears only when the "iQueryBuffer" widget is configured;
                // see showBufferTool.
                showBufferTool(value);
            }

            @Override
            public void onBufferHide() {
                hideBufferToolbar();
            }
        });

        //快速查询
        quickQueryManager = new GeQuickQueryManager(getContext(), mapView, new GeQuickQueryManager.OnQueryResult() {
            /**
             * 查询结果完毕
             */
            @Override
            public void onResult(List<QueryResult> results, int index, double x, double y) {
                // Stored so the history screen opens at this query.
                queryIndex = index;
                // Pads show results natively and ask the host to highlight the entry. Phones send
                // the results as JSON to the web page.
                if (isPad()) {
                    loadQueryResultListByNative(results, x, y);
                    if (activityExecuter != null) {
                        activityExecuter.highlightQuickQueryResult(index);
                    }
                } else {
                    String json = JsonUtil.toJson(results);
                    loadQueryResultList(results, json, x, y);
                }
            }
        });

        //会议样式
        mGeMeetingManager = new GeMeetingManager(getContext(), mapView, new GeMeetingManager.MeetingManagerListener() {
            @Override
            public void onMeetingDetailTap(int meetingId) {
                // The meeting id is an int, so it is concatenated into the call without quoting.
                evaluateScript("getMeetingDetail(" + meetingId + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            }

            @Override
            public void onGetGraphics(String jsonStr) {
                // JSONObject.quote wraps the JSON text as an escaped JavaScript string literal, so
                // the page receives a string, not an object.
                evaluateScript("callBackGetGraphics(" + JSONObject.quote(jsonStr) + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            }
        });

    }

    /**
     * 初始化测量管理器
     */
    protected void initMeasureManager() {
        // The measure toggles tolerate a null manager, so overrides may also leave this unset.
        measureManager = new GeMeasureManager(getContext(), mapView);
    }

    /**
     * 显示缓冲区工具栏
     */
    protected void showBufferTool(final double value) {
        // Shown only when the widget configuration includes "iQueryBuffer".
        if (GeDataCenterUtil.isWidgetExist(getContext(), "iQueryBuffer")) {
            // The key "buffer" is what hideBufferToolbar looks up. showToolbarAt does not add a
            // second copy while one is present.
            showToolbar(R.layout.buffer_tool_layout, "buffer", new ToolbarShowListener() {
                @Override
                public void onToolbarAdd(View view) {
                    // Kept in a field so showBufferDialog can update the shown value later.
                    bufferValueView = view.findViewById(R.id.buffer_value);
                    bufferValueView.setText(String.valueOf(value));

                    view.findViewById(R.id.refresh_buffer).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The lambda's view parameter hides the toolbar view; the dialog needs
                            // only a context.
                            showBufferDialog(view);
                        }
                    });
                }
            });
        }
    }

    /**
     * 隐藏缓冲区工具栏
     */
    protected void hideBufferToolbar() {
        // No hide listener is needed for this toolbar.
        hideToolbar("buffer",null);
    }


    private void initQuickSearch() {
        // For the siponemap build flavor, quick search is always enabled without asking the
        // server.
        if(BuildConfig.FLAVOR.equals("siponemap")) {
            this.setQuickSearchVisibility(true);
            return;
        }
        String ModuleUrl = GeDataCenterUtil.getModuleUrl(getContext(), "quickSearch");
        // With no quick-search module configured, the entry points are hidden.
        if (StringUtil.isEmpty(ModuleUrl)) {
            setQuickSearchVisibility(false);
            return;
        }
        //请求接口
        HttpInfo info = HttpInfo.Builder().setUrl(ModuleUrl).setRequestType(2).build();
        doHttpAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                try {
                    // The body is parsed twice: first as BaseServiceResult to detect a message,
                    // then as QueryInfo. Quick search is enabled only if at least one category
                    // comes back.
                    BaseServiceResult messageResult = info.getRetDetail(BaseServiceResult.class);
                    if (!StringUtil.isEmpty(messageResult.getMessage())) {
                        setQuickSearchVisibility(false);
                    } else {
                        QueryInfo mQueryInfo = info.getRetDetail(QueryInfo.class);
                        // An empty or missing category list hides quick search just as an error
                        // message does.
                        if (mQueryInfo.getData() != null && mQueryInfo.getData().size() > 0) {
                            setQuickSearchVisibility(true);
                        } else {
                            setQuickSearchVisibility(false);
                        }
                    }
                }
                catch (Exception ex) {
                    // A parse exception leaves the visibility as it was.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) {
                ToastUtil.show(getContext(), getString(R.string.msg_quick_query_category_fail, info.getRetDetail()));
                // A failed request hides quick search after the toast.
                setQuickSearchVisibility(false);
            }
        });
    }


    /**
     * Stores the flag application-wide. On pads it then toggles pad_menu_search directly; on
     * phones invalidateOptionsMenu makes the activity rebuild its menu.
     */
    private void setQuickSearchVisibility(boolean hasData) {
        //保存查询信息,保存到全局变量中。
        OneMapBaseApplication.getApplication().setHasQuickSearch(hasData);
        //不同方式的显示
        if (isPad()) {
            View searchMenu = getActivity().findViewById(R.id.pad_menu_search);
            if (searchMenu != null) {
                // Reads back the value just stored rather than hasData.
                if (OneMapBaseApplication.getApplication().getHasQuickSearch()) {
                    searchMenu.setVisibility(View.VISIBLE);
                } else {
                    searchMenu.setVisibility(View.GONE);
                }
            }
        }
        else {
            // Runs on phones, where the activity rebuilds its options menu.
            getActivity().invalidateOptionsMenu();
        }
    }


    /*------------------------初始化图层树-----------*/
    private void initLayer() {
        // Endpoint for the layer tree, read from saved module settings.
        String layerUrl = GeDataCenterUtil.getModuleUrl(getContext(), "layer");
        if (StringUtil.isEmpty(layerUrl)) {
            ToastUtil.show(getContext(), R.string.msg_layer_url_error);
            return;
        }

        HttpInfo info = HttpInfo.Builder().setUrl(layerUrl).setRequestType(2).build();
        doHttpAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                try {
                    // As with the other requests, a non-empty message is shown and nothing is
                    // saved.
                    BaseServiceResult mGetMessageResult = info.getRetDetail(BaseServiceResult.class);

                    if (!StringUtil.isEmpty(mGetMessageResult.getMessage())) {
                        ToastUtil.show(getContext(), mGetMessageResult.getMessage());
                    } else {
                        GetLayerResult mGetLayerResult = info.getRetDetail(GetLayerResult.class);
                        // When the tree has exactly one top-level node with the fixed name checked
                        // here, its children become the top level. For example, a tree [X → [A,
                        // B]], where X has that name, is saved as [A, B].
                        if (mGetLayerResult.getData().getLayer().size() == 1 && StringUtil.isEqual(mGetLayerResult.getData().getLayer().get(0).getName(), "移动端")) {
                            mGetLayerResult.getData().setLayer(mGetLayerResult.getData().getLayer().get(0).getLayer());
                        }
                        // The possibly flattened tree is saved as layers.json.
                        GeDataCenterUtil.save(getContext(), "layers.json", JsonUtil.toJson(mGetLayerResult));

                        if (isPad()) {
                            // On pads the host loads its layer manager for this fragment's key
                            // once the tree is saved.
                            activityExecuter.loadLayerManage(layerKey);
                        }
                    }
                } catch (Exception ex) {
                    // A response whose data or layer list is missing throws and ends here with the
                    // generic layer error toast.
                    ToastUtil.show(getContext(), R.string.msg_layer_error);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) {
                ToastUtil.show(getContext(), getString(R.string.msg_layer_fail, info.getRetDetail()));
            }
        });
    }

    /**
     * 处理工具信息，是否显示工具
     *
     */
    private void initWidgets() {
      //处理widget
        String widgetUrl = GeDataCenterUtil.getModuleUrl(getContext(), "widget");
        // Endpoint for the widget list, read from saved module settings.
        if (StringUtil.isEmpty(widgetUrl)) {
            ToastUtil.show(getContext(), R.string.msg_widget_url_error);
            return;
        }

        HttpInfo info = HttpInfo.Builder().setUrl(widgetUrl).setRequestType(2).build();
        doHttpAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                try {
                    // Even when a message comes back, setupWidgets still runs with whatever list
                    // the result holds. If the data block is missing, the call throws and the
                    // widget error toast is shown.
                    GetWidgetResult mGetWidgetResult = info.getRetDetail(GetWidgetResult.class);
                    if (!StringUtil.isEmpty(mGetWidgetResult.getMessage())) {
                        ToastUtil.show(getContext(), mGetWidgetResult.getMessage());
                    } else {
                        // Saved only when no message came back.
                        GeDataCenterUtil.save(getContext(), "widgets.json", JsonUtil.toJson(mGetWidgetResult));

                    }
                    List<WidgetBean> widgets = mGetWidgetResult.getData().getWidget();
                    setupWidgets(widgets);
                } catch (Exception ex) {
                    ToastUtil.show(getContext(), R.string.msg_widget_error);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) {
                ToastUtil.show(getContext(), getString(R.string.msg_widget_fail, info.getRetDetail()));
            }
        });

    }

    /**
     * 工具按钮展开收起
     */
    protected void toggleMenu() {
        // Toggles by the flag, not by the view's visibility, so a collapse whose animation is
        // still running counts as collapsed.
        if (menuExpanded) {
            LogUtil.info(getContext(), "收起工具");
            collapseMenu(true);
        } else {
            LogUtil.info(getContext(), "展开工具");
            expandMenu(true);
        }

    }

    /**
     * 工具按钮展开
     */
    protected void expandMenu(boolean withAnimation) {
        // The flag and icon change first. The layout becomes visible before the animation so the
        // animation has something to draw.
        menuExpanded = true;
        widget_map_menu_switch.setBackgroundResource(R.drawable.btn_menu_close);
        menuLayout.setVisibility(View.VISIBLE);
        if (withAnimation) {
            Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.scale_in_from_top);
            menuLayout.startAnimation(animation);
        }
    }

    /**
     * With animation the layout stays visible until the animation ends and is then set to GONE.
     * Without animation it disappears at once.
     */
    protected void collapseMenu(boolean withAnimation) {
        menuExpanded = false;
        widget_map_menu_switch.setBackgroundResource(R.drawable.btn_menu_open);
        if (withAnimation) {
            Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.scale_out_to_top);
            animation.setAnimationListener(new AnimationPhaseListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    menuLayout.setVisibility(View.GONE);
                }
            });
            menuLayout.startAnimation(animation);
        } else {
            menuLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 根据配置显示工具
     * @param widgets
     */
    @CallSuper
    protected void setupWidgets(List<WidgetBean> widgets) {
        // The layer manager and satellite handlers are wired whatever the widget list holds.
        // @CallSuper requires overrides to call this method so they stay wired.
        widget_layer_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pads ask the host to show its panel for layerKey. Phones open an activity and
                // pass layerKey as an extra so it edits the same session.
                if (isPad()) {
                    if (activityExecuter != null) {
                        activityExecuter.showLayerManage(layerKey);
                    }
                } else {
                    // With the filter switched on, the phone opens the searchable layer tree instead.
                    Intent intent = new Intent(getActivity(), TargetConfig.EnableLayerFilter ? LayerFilterActivity.class : LayerManageActivity.class);
                    intent.putExtra("layerKey", layerKey);
                    startActivity(intent);
                }
            }
        });

        widget_map_image_check_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggleSatellite only flips visibility of base layers that already exist.
                toggleSatellite();
            }
        });

        //会议样式
        if (GeDataCenterUtil.isModuleExist(getContext(), "meetingMarker")) {
            //PAD 和 phone的区别
            if (isPad()) {
                // Pads show their own meeting button. Phones rely on the activity's menu_meeting
                // view, which this code assumes exists in the activity layout.
                widget_meeting.setVisibility(View.VISIBLE);
                widget_meeting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Other tools stop but keep the web panel open. Then pad meeting mode is
                        // toggled by isPadMeetingOn.
                        deactivateToolsExcept("meetingMarker", true);
                        if (isPadMeetingOn) {
                            setMeetingOff();
                        } else {
                            LogUtil.info(getContext(),"标注");
                            setMeetingOnForPad();
                        }
                    }
                });
            }
            else {
                // Phones rebuild the options menu and show the activity's meeting entry.
                getActivity().invalidateOptionsMenu();
                getActivity().findViewById(R.id.menu_meeting).setVisibility(View.VISIBLE);
            }
        }

        //加载道路
        String roadService = GeDataCenterUtil.getServiceUrl("roadAddressLayerGroup");
        // The road button exists only when the roadAddressLayerGroup service is configured.
        if (!StringUtil.isEmpty(roadService)) {
            widget_road.setVisibility(View.VISIBLE);
            widget_road.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Turning the overlay off only hides it. roadLayer is kept so that the next
                    // toggle reuses it without a request.
                    if (roadOverlayOn) {
                        roadOverlayOn = false;
                        widget_road.setBackgroundResource(R.drawable.btn_road_normal);
                        if (roadLayer != null) {
                            roadLayer.setVisible(false);
                        }
                    } else {
                        roadOverlayOn = true;

                        widget_road.setBackgroundResource(R.drawable.btn_road_pressed);

                        // On first use the group configuration is fetched. The device parameters
                        // are appended with '&', so the configured URL is expected to carry a
                        // query string already.
                        if (roadLayer == null) {
                            String service = GeDataCenterUtil.getServiceUrl("roadAddressLayerGroup");
                            HttpInfo info = HttpInfo.Builder().setUrl(service + "&device=mt&xdevice=android").setRequestType(2).build();
                            doHttpAsync(info, new Callback() {
                                @Override
                                public void onSuccess(HttpInfo info) {
                                    String result = info.getRetDetail();
                                    try {
                                        // The raw body is parsed with JsonUtil instead of
                                        // getRetDetail(Class).
                                        GetLayerResult mGetMessageResult = JsonUtil.json2Bean(result, GetLayerResult.class);
                                        java.util.List<com.soltazo.onemap.bean.layers.Layer> layerList = mGetMessageResult.getData().getLayer();
                                        // Only the first layer of the group is used; an empty
                                        // group adds nothing, although the button still shows the
                                        // on state.
                                        if (layerList.size() > 0) {
                                            com.soltazo.onemap.bean.layers.Layer layerBean = layerList.get(0);
                                            mapView.getMapLayer(layerBean, new GeoneMapView.LayerCallBack() {
                                                @Override
                                                public void onGetData(Layer layer) {
                                                    // Named "overlay" and kept outside mapLayerCache, so
                                                    // clearMapLayerCache does not touch it;
                                                    // clearMapState removes it.
                                                    layer.setName("overlay");
                                                    mapView.addLayerUnderGraphic(layer);

                                                    roadLayer = layer;
                                                }

                                                @Override
                                                public void onFail(String errMsg) {
                                                }
                                            });
                                        }
                                    } catch (Exception ex) {
                                        // A parse failure or missing data ends here with a toast
                                        // and no layer.
                                        ToastUtil.show(getContext(), R.string.msg_dongtaitu_error);
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(HttpInfo info) {
                                    ToastUtil.show(getContext(), getString(R.string.msg_dongtaitu_fail, info.getRetDetail()));
                                }
                            });
                        } else {
                            // A layer already fetched is only made visible again.
                            roadLayer.setVisible(true);
                        }

                    }
                }
            });
        }

        // A null list leaves only the always-wired buttons above.
        if (widgets == null) {
            return;
        }

        // Each configured key reveals its button and wires its click. Keys not matched by a case
        // are ignored.
        for (WidgetBean widgetBean : widgets) {
            final String key = widgetBean.getToolKey();
            switch (key) {
                case "analyse":
                    widget_analyse.setVisibility(View.VISIBLE);
                    widget_analyse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The analysis page opens in a separate activity; see openAnalysis.
                            openAnalysis();
                        }
                    });
                    break;
                case "iQueryTool":
                    widget_i_query.setVisibility(View.VISIBLE);
                    widget_i_query.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // While the tool is off and no layer is queryable, a toast replaces
                            // the start. When the tool is on, the click always reaches stopIQuery,
                            // so it can be switched off even with no visible layers.
                            if (!iQueryActive && StringUtil.isEmpty(getQueryLayerIds())) {
                                ToastUtil.show(getContext(), R.string.msg_i_query_no_layer);
                            } else {
                                // switchTool stops every other tool first but leaves
                                // identify-query's own state for the toggle below.
                                switchTool(key);
                                if (iQueryActive) {
                                    stopIQuery(false);
                                } else {
                                    LogUtil.info(getContext(),"i查询");
                                    setIQueryOn();
                                }
                            }
                        }
                    });
                    break;
                case "measureArea":
                    widget_measure_polygon.setVisibility(View.VISIBLE);
                    widget_measure_polygon.setOnClickListener(new ImageButton.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same switch-then-toggle pattern applies to all three measure
                            // tools. switchTool leaves the clicked tool untouched, so its flag
                            // decides on or off.
                            switchTool(key);
                            if (measurePolygonActive) {
                                setMeasurePolygonOff();
                            } else {
                                LogUtil.info(getContext(),"量测面积");
                                setMeasurePolygonOn();
                            }
                        }
                    });
                    break;
                case "measureLength":
                    widget_measure_line.setVisibility(View.VISIBLE);
                    widget_measure_line.setOnClickListener(new ImageButton.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchTool(key);
                            if (measurePolylineActive) {
                                setMeasurePolylineOff();
                            } else {
                                LogUtil.info(getContext(),"量测距离");
                                setMeasurePolylineOn();
                            }
                        }
                    });
                    break;
                case "measureCoordinate":
                    widget_measure_point.setVisibility(View.VISIBLE);
                    widget_measure_point.setOnClickListener(new ImageButton.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchTool(key);
                            if (measurePointActive) {
                                setMeasurePointOff();
                            } else {
                                LogUtil.info(getContext(),"量测坐标");
                                setMeasurePointOn();
                            }
                        }
                    });
                    break;
                case "coordinatesPosition":
                    widget_locate_coordinate.setVisibility(View.VISIBLE);
                    widget_locate_coordinate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stops every tool before opening the coordinate dialog.
                            switchTool(key);
                            LogUtil.info(getContext(),"坐标定位");
                            final EditText inputX = new EditText(getContext());
                            inputX.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            inputX.setHint(R.string.label_placeholder_x);

                            final EditText inputY = new EditText(getContext());
                            inputY.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            inputY.setHint(R.string.label_placeholder_y);

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                                    .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // setMargins takes raw pixels, here 50 on each side.
                            params.setMargins(50, 0, 50, 0);

                            LinearLayout layout = new LinearLayout(getContext());
                            layout.setOrientation(LinearLayout.VERTICAL);
                            layout.addView(inputX, params);
                            layout.addView(inputY, params);

                            AlertDialog dialog = new AlertDialog.Builder(getContext())
                                    .setTitle(R.string.label_coordinate_value)
                                    .setView(layout)
                                    .setNegativeButton(R.string.alert_dialog_cancel, null)
                                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                // Empty or non-numeric text throws
                                                // NumberFormatException and ends in the
                                                // illegal-input toast.
                                                double x = Double.parseDouble(inputX.getText().toString());
                                                double y = Double.parseDouble(inputY.getText().toString());
                                                // 检查指定坐标是否存在于图的范围内
                                                final Point point = new Point(x, y);
                                                // The point is checked against the map's maximum
                                                // extent in map units. A point inside is zoomed to
                                                // scale 1:25000; a point outside only gets a toast.
                                                if (mapView.getMaxExtent().contains(point)) {
                                                    mapView.zoomToScale(point, 25000);
                                                } else {
                                                    ToastUtil.show(getContext(), R.string.msg_coordinate_outside);
                                                }
                                            } catch (Exception ex) {
                                                ToastUtil.show(getContext(), R.string.msg_coordinate_input_illegal);
                                                ex.printStackTrace();
                                            }
                                        }
                                    }).create();
                            dialog.show();
                        }
                    });
                    break;
                // Both keys share one button. clearAll additionally runs clearMapState below.
                case "clearAll":
                case "clearLayer":
                    widget_clear_layer.setVisibility(View.VISIBLE);

                    widget_clear_layer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Identify-query stops first so its panel closes before the layers
                            // change.
                            stopIQuery(false);

                            // The session is read before it is overwritten with an empty map, so
                            // the loop below still has the old layers.
                            final Map<String, com.soltazo.onemap.bean.layers.Layer> listMap = GeDataCenterUtil.getLayerSessionByKey(getContext(), layerKey);
                            //清空sessionList
                            GeDataCenterUtil.saveLayerSession(getContext(), layerKey, new HashMap<String, com.soltazo.onemap.bean.layers.Layer>());
                            // Expand state of the layer tree for this key is reset along with the
                            // session.
                            OneMapBaseApplication.getApplication().clearExpandStatus(layerKey);
                            // Each former session layer is unchecked and passed through
                            // addLayerByLayerBean. Cached layers are hidden; an unchecked layer
                            // with no cache entry does nothing.
                            if (listMap != null && listMap.size() > 0) {
                                //将其全部置为状态false,迭代删除图层

                                for (String key : listMap.keySet()) {
                                    com.soltazo.onemap.bean.layers.Layer layerInfo = listMap.get(key);
                                    layerInfo.setmChecked(false);
                                    addLayerByLayerBean(layerInfo);
                                }
                            }
                            //清除所有的图层缓存
                            clearMapLayerCache();

                            // Here key is the widget key captured from the outer loop, since the
                            // inner loop variable is out of scope.
                            if (key.equals("clearAll")) {
                                LogUtil.info(getContext(),"清理全部");
                                clearMapState();
                            } else {
                                LogUtil.info(getContext(),"清理图层");
                            }
                        }

                    });
                    break;
                case "clear":
                    widget_remove_list.setVisibility(View.VISIBLE);

                    widget_remove_list.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtil.info(getContext(),"清理工具");
                            // Clears tools, the legend, panels and the road overlay but leaves
                            // thematic layers in place.
                            clearMapState();
                        }
                    });
                    break;
                case "toggleMenu":
                    widget_map_menu_switch.setVisibility(View.VISIBLE);
                    // Configuring the switch also collapses the menu immediately, without
                    // animation.
                    collapseMenu(false);

                    widget_map_menu_switch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toggleMenu();
                        }
                    });
            }
        }

    }

    /**
     * Each layer is removed from the map separately. An exception is printed and the loop goes on.
     * Emptying the cache means the next open rebuilds the layer.
     */
    public void clearMapLayerCache() {
        for (String id : mapLayerCache.keySet()) {
            try {
                Layer layer = mapLayerCache.get(id);
                mapView.removeLayer(layer);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        mapLayerCache.clear();
    }

    /**
     * EventBus handler for every MessageEvent. Tags are tested in order, and the return value only
     * reports whether a tag matched. Tags carrying the layerKey suffix let fragments with
     * different keys share the bus.
     */
    @Subscribe
    public boolean onEvent(MessageEvent event) {
        if (event.getTag().equals("TreeNodeMsg_" + layerKey)) {
            // Identify-query stops before a tree change so its results do not refer to outdated
            // layers.
            stopIQuery(false);
            addLayerByLayerBean(event.getLayer());
        }
        else if (event.getTag().equals("ClearLayerCache")) {
            clearMapLayerCache();
        }
        else if (event.getTag().equals("QueryMsg")) {
            // The position is kept for the history screen before the search starts.
            queryIndex = event.getPosition();
            setQuickSearchOn(event.getPosition(), event.getMessage());
        }
        else if (event.getTag().equals("SetOpacity")) {
            // Only affects a layer already in mapLayerCache.
            updateLayerOpacity(event.getLayer());
        }
        else if (event.getTag().equals("LayerOrderChange" + layerKey)) {
            // Moves the source layer next to the destination layer. Example with [base, A, B, C]:
            // moving A up onto C removes A giving [base, B, C], C is at 2, and index 3 equals the
            // count 3, so -1 is passed. Moving A down onto B gives index 1, B's own slot.
            MessageEvent.LayerOrderBody orderBody = event.getLayerOrderBody();
            String srcId = orderBody.getSrcId();
            String destId = orderBody.getDestId();

            int srcIndex = mapView.findIndex(srcId);
            if (srcIndex > -1) {
                Layer srcLayer = mapView.getLayer(srcIndex);
                mapView.removeLayer(srcLayer);

                int destIndex = mapView.findIndex(destId);

                // insertIndex() is the fallback when the destination id is not found.
                int index = mapView.insertIndex();
                if (destIndex > -1) {
                    if (orderBody.getUp()) {
                        index = destIndex + 1;
                        // An index equal to the layer count is replaced by -1 before addLayer.
                        if (index == mapView.getLayers().length) index = -1;
                    } else {
                        index = destIndex;
                    }

                }
                mapView.addLayer(srcLayer, index);
            }
        }
        else if (event.getTag().equals("GoToDraw")) {
            // The message is a JSON object with "id" and "detailId". An empty message is ignored
            // but still counts as handled.
            final String params = event.getMessage();
            if (StringUtil.isEmpty(params)) return true;

            JsonObject returnData = new JsonParser().parse(params).getAsJsonObject();
            final String id = returnData.get("id").getAsString();
            final String detailId = returnData.get("detailId").getAsString();
            // The meeting is drawn on the UI thread because the handler itself runs on the posting
            // thread.
            if (!StringUtil.isEmpty(id)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        beginMeetingForPhone(id, detailId);
                    }
                });
            }
        }
        else {
            // Unknown tags are not handled.
            return false;
        }

        return true;
    }

    @CallSuper
    protected void clearMapState() {
        // The callout is hidden before the tools stop.
        mapView.getCallout().hide();
        // Stops every tool and closes their panels.
        clearTools();
        setLegendOff();
        hideWebViewPanel();
        // On pads the host's layer manager panel also closes.
        setLayerManageOff();

        // The road overlay is removed outright and nulled, so the next toggle fetches it again.
        if (roadLayer != null) {
            mapView.removeLayer(roadLayer);
            roadLayer = null;
        }
        roadOverlayOn = false;
        widget_road.setBackgroundResource(R.drawable.btn_road_normal);
    }

    private void setLayerManageOff() {
        // Phones have no host panel to hide.
        if (isPad()) {
            if (activityExecuter != null) {
                activityExecuter.hideLayerManage();
            }
        }
    }

/*----------------------------------处理点击按钮相关事件-----------------------*/

    /**
     * 点击事件的集合
     */
    @Override
    @OnClick({R.id.widget_locate, R.id.widget_full_map, R.id.widget_legend, R.id.legend_close_btn, R.id.btn_searchlist})
    public void onClick(View v) {
        // Reached both as View.OnClickListener and through ButterKnife's @OnClick for the listed
        // ids; the view id selects the action.
        switch (v.getId()) {
            case R.id.widget_locate:
                LogUtil.info(getContext(),"定位");
                centerAtLocation();
                break;
            case R.id.widget_full_map:
                LogUtil.info(getContext(),"全图");
                setMapExtent();
                break;
            case R.id.widget_legend:
                LogUtil.info(getContext(),"显示图例");
                // The legend follows the most recent session layer, and showHint true allows
                // toasts when there is nothing to show.
                com.soltazo.onemap.bean.layers.Layer lastLayer = getLastSessionLayer();
                showLegend(lastLayer, true);
                break;
            case R.id.legend_close_btn:
                LogUtil.info(getContext(),"隐藏图例");
                setLegendOff();
                break;
            case R.id.btn_searchlist:
                LogUtil.info(getContext(),"快查记录");
                Intent intent = new Intent(getContext(), QuickQueryActivity.class);
                // queryIndex is -1 when no quick query has run yet.
                intent.putExtra("historyIndex", queryIndex);
                getContext().startActivity(intent);
                break;
            default:
                break;
        }
    }

    protected void centerAtLocation() {
        // Positioning is left entirely to the map view.
        mapView.centerAtLocation();
    }

    protected void toggleSatellite() {
        // Swaps between the vector pair (map and annotation) and the imagery pair. Layers not
        // loaded yet are skipped, so the flag and icon can change before the layers exist.
        if (satelliteOn) {
            LogUtil.info(getContext(),"切换底图", "电子地图");
            satelliteOn = false;
            widget_map_image_check_box.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_satellite_normal));

            if (baseMapLayer != null) {
                baseMapLayer.setVisible(true);
            }
            if (baseHintLayer != null) {
                baseHintLayer.setVisible(true);
            }

            if (baseImageLayer != null) {
                baseImageLayer.setVisible(false);
            }
            if (baseImageHintLayer != null) {
                baseImageHintLayer.setVisible(false);
            }
        } else {
            LogUtil.info(getContext(),"切换底图", "影像");
            satelliteOn = true;
            widget_map_image_check_box.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_satellite_checked));

            if (baseMapLayer != null) {
                baseMapLayer.setVisible(false);
            }
            if (baseHintLayer != null) {
                baseHintLayer.setVisible(false);
            }

            if (baseImageLayer != null) {
                baseImageLayer.setVisible(true);
            }
            if (baseImageHintLayer != null) {
                baseImageHintLayer.setVisible(true);
            }
        }
    }


/*---------------------------------操作mapView-----------------*/

    private void setMapExtent() {
        // Used for the initial view and for the full-map button.
        List<Double> extentList = GeDataCenterUtil.getMapExtentData(getContext());
        setMapExtent(extentList);
    }

    /**
     * 设置地图：3个值为中心点和分辨率，4个值为范围
     */
    private void setMapExtent(List<Double> extentData) {
        // Only lists of 3 or 4 values are used; any other length, including an empty list, leaves
        // the map as it is. For example, [x, y, r] zooms to resolution r at (x, y), and [xmin,
        // ymin, xmax, ymax] sets that envelope.
        int len = extentData.size();
        if (len == 3) {
            Point center = new Point(extentData.get(0), extentData.get(1));
            mapView.zoomToResolution(center, extentData.get(2));
        } else if (len == 4) {
            Envelope initExtent = new Envelope(extentData.get(0), extentData.get(1), extentData.get(2), extentData.get(3));
            mapView.setExtent(initExtent);
        }

    }

    public void startCommonWebAct(String title, String url, String extension) {
        // Opens the page in a separate web activity with the given title and extension argument.
        CommonWebActivity.startAct(getActivity(), title, url, extension);
    }

/*-----------------------------关闭原来工具，打开新工具--------------*/
    protected void clearTools() {
        // A null tool name matches no key, so every tool is turned off and panels close.
        switchTool(null);
    }

    protected void switchTool(String newTool) {
        // leavePanel is false, so the web panel closes along with the other tools.
        deactivateToolsExcept(newTool, false);
    }


    @CallSuper
    protected void deactivateToolsExcept(String newTool, Boolean leavePanel) {
        // Each tool is turned off unless it is newTool. For example, "measureArea" stops line and
        // point measuring, identify-query, quick search and meeting but leaves polygon measuring
        // alone. The measure, identify and meeting setters check their own flags. On pads the
        // quick-search path ignores leavePanel and still notifies the host each time.
        if (!"measureLength".equals(newTool)) setMeasurePolylineOff();
        if (!"measureArea".equals(newTool)) setMeasurePolygonOff();
        if (!"measureCoordinate".equals(newTool)) setMeasurePointOff();
        if (!"iQueryTool".equals(newTool)) stopIQuery(leavePanel);
        if (!"quickSearch".equals(newTool)) setQuickSearchOff(leavePanel);
        if (!"meetingMarker".equals(newTool)) setMeetingOff(leavePanel);
    }

    /**
     * 显示时初始化key的状态
     *
     * @param layerKey key
     */
    public void setLayerKey(String layerKey) {
        // Empty keys are ignored, so a fragment shown without a key keeps its previous one.
        if (!StringUtil.isEmpty(layerKey)) {
            this.layerKey = layerKey;
        }
    }

    /**
     * 显示或隐藏图层
     * @param treeLayer 图层信息
     */
    private void addLayerByLayerBean(com.soltazo.onemap.bean.layers.Layer treeLayer) {
        // Handles both showing and hiding, chosen by the bean's checked flag.
        if (treeLayer == null) return;

        boolean isChecked = treeLayer.ismChecked();
        final String layerType = treeLayer.getLayerType();
        //判断缓存图层，若有直接加载，调用缓存。
        Layer layer = mapLayerCache.get(treeLayer.getId());
        // Cached and checked: the layer is removed and re-added through addLayerUnderGraphic, so
        // it takes the slot a newly opened layer would get. It is then shown with the bean's
        // opacity.
        if (layer != null && isChecked) {
            mapView.removeLayer(layer);
            mapView.addLayerUnderGraphic(layer);
            layer.setVisible(true);
            layer.setOpacity(treeLayer.getmOpacity());
            onLayerChanged(true, treeLayer);
            return;
        }

        // Cached but unchecked: the layer is only hidden and stays both in the cache and on the
        // map.
        if (layer != null && !isChecked) {
            layer.setVisible(false);
            onLayerChanged(false, treeLayer);
            return;
        }

        //如果本地没有，就添加。
        if (isChecked) {
            // Tile layers have their download status set up before the layer is created.
            if(StringUtil.isEqual(layerType,"tile")) {
                GeDataCenterUtil.initDownloadStatus(getContext(), treeLayer);
            }

            // Creation is asynchronous, and an unchecked bean with no cached layer falls through
            // with nothing to do.
            mapView.getMapLayer(treeLayer, new GeoneMapView.LayerCallBack() {
                @Override
                public void onGetData(Layer layer) {
                    if (layer != null) {
                        // Named after the bean id, the same key used for the cache.
                        layer.setName(treeLayer.getId());
                        mapView.addLayerUnderGraphic(layer);
                        //放入缓存
                        mapLayerCache.put(treeLayer.getId(), layer);
                        // onLayerChanged runs only after the layer is on the map, so the legend
                        // and extent follow a real layer.
                        onLayerChanged(true, treeLayer);
                    }
                }

                @Override
                public void onFail(String errMsg) {
                    // The error text from the map view is shown as is.
                    ToastUtil.show(getActivity(), errMsg);
                }
            });
        }


    }

    /**
     * 图层透明度调节
     * @param bean
     */
    private void updateLayerOpacity(com.soltazo.onemap.bean.layers.Layer bean) {
        // Only layers already in the cache change; the bean's opacity is applied to the live
        // layer.
        if (bean == null) return;
        Layer layer = mapLayerCache.get(bean.getId());
        if (layer != null) {
            layer.setOpacity(bean.getmOpacity());
        }
    }

    /**
     * Takes the last key in the session map's key order. That is the most recently added layer
     * only if the returned map keeps insertion order. With keys [a, b, c], index 2 gives c.
     */
    protected com.soltazo.onemap.bean.layers.Layer getLastSessionLayer() {
        try {
            Map<String, com.soltazo.onemap.bean.layers.Layer> listLayer = GeDataCenterUtil.getLayerSessionByKey(this.getContext(), layerKey);
            if (listLayer != null && listLayer.size() > 0) {
                int lastSelectedLayerIndex = listLayer.keySet().size() - 1;
                String key = (String) listLayer.keySet().toArray()[lastSelectedLayerIndex];

                return listLayer.get(key);
            }
        } catch (Exception ex) {
            // Any failure reading the session is printed and the method returns null, which
            // callers treat as having no layer.
            ex.printStackTrace();
        }

        return null;
    }

    public void recordRecentLayer(final com.soltazo.onemap.bean.layers.Layer treeLayer) {
        // Null beans are ignored.
        if (treeLayer == null) return;

        // Recorded locally first, then reported to the server.
        GeDataCenterUtil.recordRecentLayer(getContext(), treeLayer);

        //record usage frequency on server
        String url = String.format(Config.getLayerLogUrl(),
                GeDataCenterUtil.getUserAccount(getContext()), treeLayer.getId());
        HttpInfo info = HttpInfo.Builder().setUrl(url).setRequestType(2).build();
        // The response is ignored on success and on failure alike.
        doHttpAsyncWithOption(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                // 仅发送到服务器，无需处理结果
            }
            @Override
            public void onFailure(HttpInfo info) {
            }
        }, false);
    }


    private void onLayerChanged(boolean isAdd, final com.soltazo.onemap.bean.layers.Layer treeLayer) {

        //客户端展示的最后开启图层的图例。
        if (legendShown) {
            com.soltazo.onemap.bean.layers.Layer layerBean = getLastSessionLayer();
            showLegend(layerBean, false);
        }
        //记录最近使用的
        if (isAdd) {
            // Only an opened layer is recorded, logged and, if it has a configured extent, zoomed
            // to under the same 3-or-4-value rule as setMapExtent.
            recordRecentLayer(treeLayer);
            LogUtil.info(getContext(),"打开图层", treeLayer.getId());
            String extentStr = treeLayer.getLayerExtent();
            if (!StringUtil.isEmpty(extentStr)) setMapExtent(GeDataCenterUtil.getMapExtentData(extentStr));
        }
    }


    /**
     *  初始化homeWebview,对应着网址。
     */
    public void initWebView() {
        //为 WebView 载入网页而不是启动浏览器。 配置覆盖方法。
        webView.setWebViewClient(new WebViewClient() {
            // Same-origin URLs load inside the WebView. Any other URL goes to an ACTION_VIEW
            // intent, and if no app handles it the exception is printed. Returning true in both
            // cases keeps the WebView from navigating on its own.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isMapWebViewOrigin(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return true;
            }

        });
        //支持使用 JavaScript  和 DomStorage;
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);//设置支持JavaScript
        webSettings.setDomStorageEnabled(true);//设置支持DomStorage
        // Exposes an AndroidToJS object to the page as androidExecuter. The cast requires this
        // fragment to be a MapMainFragment.
        webView.addJavascriptInterface(new AndroidToJS((MapMainFragment) this), "androidExecuter");

        // The configured URL template is filled with the user account.
        String url = String.format(Config.getMapWebViewUrl(getContext()), GeDataCenterUtil.getUserAccount(getContext()));
        webView.loadUrl(url);
    }

    /**
     * 判断网址是否与地图页面同源（协议、主机、端口一致）
     */
    private boolean isMapWebViewOrigin(String url) {
        // Schemes and hosts are compared case-insensitively. Ports are compared as Uri.getPort
        // returns them, which is -1 when none is given, so a URL without a port and one naming the
        // default port explicitly count as different origins.
        if (url == null) return false;
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(Config.getMapWebViewUrl(getContext()));
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }


    /**
     * 执行JS 4.4及以上使用evaluateJavascript方法，可以动态运行js代码
     */
    protected void evaluateScript(String script, @Nullable ValueCallback<String> callback) {
        try {
            // Requires API 19 and a call from the UI thread. Exceptions are printed and the call
            // is dropped.
            webView.evaluateJavascript(script, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * pad版显示webview面板，带动画效果
     */
    public void showWebViewPanel() {
        // Pads only. The animation runs only when the panel is not already visible, so repeated
        // calls do not replay it.
        if (!isPad()) return;

        if (mQueryLayout.getVisibility() != View.VISIBLE) {
            mQueryLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.wv_slide_in_from_left);
            mQueryLayout.startAnimation(animation);
        }
    }

    /**
     * pad版隐藏webview面板，手机版将webview置低
     */
    public void hideWebViewPanel() {
        // Pads slide the panel out and set it to GONE when the animation ends. Phones ask the page
        // to lower itself instead.
        if (isPad()) {
            if (mQueryLayout.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.wv_slide_out_to_left);
                animation.setAnimationListener(new AnimationPhaseListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mQueryLayout.setVisibility(View.GONE);
                    }
                });

                mQueryLayout.startAnimation(animation);
            }
        } else {
            setWebViewLow();
        }
    }

    /**
     * 设置webview的高度，-1为铺满
     */
    public void setWVHeight(int dp, String direction) {
        // dp -1 fills the root, dp > 0 pins a full-width panel of that height to the bottom, and 0
        // or any other negative value collapses it. On phones the footer menu is re-anchored 10 dp
        // above the panel, or 10 dp above the root bottom when collapsed, and 14 dp from the start
        // edge.
        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout);
        // Started before applyTo so the constraint change animates.
        TransitionManager.beginDelayedTransition(constraintLayout);

        if (dp == -1 || dp > 0) {
            if (dp == -1) {
                // Clearing first drops any earlier constraints. A size of 0 with both opposite
                // sides connected makes the panel stretch between them.
                set.clear(R.id.evan_query_layout);
                set.constrainWidth(R.id.evan_query_layout, 0);
                set.constrainHeight(R.id.evan_query_layout, 0);
                set.connect(R.id.evan_query_layout, ConstraintSet.TOP, R.id.main, ConstraintSet.TOP, 0);
                set.connect(R.id.evan_query_layout, ConstraintSet.BOTTOM, R.id.main, ConstraintSet.BOTTOM, 0);
                set.connect(R.id.evan_query_layout, ConstraintSet.START, R.id.main, ConstraintSet.START, 0);
                set.connect(R.id.evan_query_layout, ConstraintSet.END, R.id.main, ConstraintSet.END, 0);
            }
            else {
                set.clear(R.id.evan_query_layout);
                set.constrainWidth(R.id.evan_query_layout, 0);
                // The height is converted from dp to pixels with ScreenUtil.dip2px.
                set.constrainHeight(R.id.evan_query_layout, ScreenUtil.dip2px(getContext(), dp));
                set.connect(R.id.evan_query_layout, ConstraintSet.BOTTOM, R.id.main, ConstraintSet.BOTTOM, 0);
                set.connect(R.id.evan_query_layout, ConstraintSet.START, R.id.main, ConstraintSet.START, 0);
                set.connect(R.id.evan_query_layout, ConstraintSet.END, R.id.main, ConstraintSet.END, 0);
            }

            // Only phones move the footer with the panel.
            if (!isPad()) {
                set.clear(R.id.map_footer_menu_layout);
                set.constrainWidth(R.id.map_footer_menu_layout, ConstraintSet.WRAP_CONTENT);
                set.constrainHeight(R.id.map_footer_menu_layout, ConstraintSet.WRAP_CONTENT);
                set.connect(R.id.map_footer_menu_layout, ConstraintSet.BOTTOM, R.id.evan_query_layout, ConstraintSet.TOP, ScreenUtil.dip2px(this.getContext(), 10));
                set.connect(R.id.map_footer_menu_layout, ConstraintSet.START, R.id.main, ConstraintSet.START, ScreenUtil.dip2px(this.getContext(), 14));
            }
        } else {
            // Collapsed state: height 0, still anchored to the bottom and both sides.
            set.clear(R.id.evan_query_layout);
            set.constrainWidth(R.id.evan_query_layout, 0);
            set.constrainHeight(R.id.evan_query_layout, 0);
            set.connect(R.id.evan_query_layout, ConstraintSet.BOTTOM, R.id.main, ConstraintSet.BOTTOM, 0);
            set.connect(R.id.evan_query_layout, ConstraintSet.START, R.id.main, ConstraintSet.START, 0);
            set.connect(R.id.evan_query_layout, ConstraintSet.END, R.id.main, ConstraintSet.END, 0);

            if (!isPad()) {
                set.clear(R.id.map_footer_menu_layout);
                set.constrainWidth(R.id.map_footer_menu_layout, ConstraintSet.WRAP_CONTENT);
                set.constrainHeight(R.id.map_footer_menu_layout, ConstraintSet.WRAP_CONTENT);
                set.connect(R.id.map_footer_menu_layout, ConstraintSet.BOTTOM, R.id.main, ConstraintSet.BOTTOM, ScreenUtil.dip2px(this.getContext(), 10));
                set.connect(R.id.map_footer_menu_layout, ConstraintSet.START, R.id.main, ConstraintSet.START, ScreenUtil.dip2px(this.getContext(), 14));
            }
        }

        // Applying the set triggers the transition started above.
        set.applyTo(constraintLayout);
    }

/*----------------------------------分析------------------*/

    protected void openAnalysis() {
        // The analysis URL comes from configuration and opens in CommonWebActivity.
        String url = Config.WebViewAnalyseUrl(getContext());
        startCommonWebAct("分析查询",url,"");
    }

    private void setWebViewLow() {
        // Page-side function that lowers the web panel on phones.
        evaluateScript("setLow()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    public void getLoginInfo() {
        // Public entry point; the work is in callBackGetLoginInfo.
        callBackGetLoginInfo();
    }

    private void callBackGetLoginInfo() {
        final String json = GeDataCenterUtil.getJsonStr(getContext(), "infos.json");
        // The stored login JSON is inserted into the call as a literal object, not quoted.
        evaluateScript("callBackGetLoginInfo(" + json + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    //根据ID打开图层
    public void showLayerById(String id) {
        // A layer found in the session is re-checked and shown. Otherwise it is looked up in the
        // saved layer tree, added to the session and shown. The session is saved in every case.
        Map<String, com.soltazo.onemap.bean.layers.Layer> listLayer = GeDataCenterUtil.getLayerSessionByKey(getContext(), layerKey);
        if (listLayer != null
                && listLayer.size() > 0
                && listLayer.containsKey(id))
        {
            com.soltazo.onemap.bean.layers.Layer layer = listLayer.get(id);
            layer.setmChecked(true);
            ToastUtil.show(getContext(), getString(R.string.msg_layer_opened, layer.getName()));
            addLayerByLayerBean(layer);
        }
        else {
            // A missing session gets a new map so the found layer can be stored.
            if (listLayer == null) listLayer = new HashMap<>();
            //根据图层ID查询它的配置
            List<com.soltazo.onemap.bean.layers.Layer> layers = GeDataCenterUtil.getLayerList(getContext());

            // A synthetic root lets one recursive search cover all top-level nodes.
            com.soltazo.onemap.bean.layers.Layer root = new com.soltazo.onemap.bean.layers.Layer();
            root.setId("root");
            root.setLayer(layers);
            com.soltazo.onemap.bean.layers.Layer targetLayer = searchLayerTree(root, id);

            // An id not found in the tree adds nothing, and the session is saved unchanged.
            if (targetLayer != null) {
                targetLayer.setmChecked(true);
                try {
                    // The configured opacity is a string. For example, "0.6" gives 0.6f, while a
                    // missing or non-numeric value falls back to 1.0.
                    targetLayer.setmOpacity(Float.parseFloat(targetLayer.getOpacity()));
                }
                catch (Exception ex) {
                    targetLayer.setmOpacity(1.0f);
                }
                listLayer.put(targetLayer.getId(), targetLayer);
                ToastUtil.show(getContext(), getString(R.string.msg_layer_opened, targetLayer.getName()));
                addLayerByLayerBean(targetLayer);
            }
        }

        GeDataCenterUtil.saveLayerSession(getContext(), layerKey, listLayer);
    }

    //关闭对应的图层，list和视图使其消失。
    public void hideLayerById(String id) {
        // Only ids present in the session are handled. The layer is unchecked, hidden through the
        // cache, removed from the session, and the session is saved.
        Map<String, com.soltazo.onemap.bean.layers.Layer> listLayer = GeDataCenterUtil.getLayerSessionByKey(getContext(), layerKey);
        if (listLayer != null
                && listLayer.size() > 0
                && listLayer.containsKey(id))
        {
            com.soltazo.onemap.bean.layers.Layer layer = listLayer.get(id);
            layer.setmChecked(false);
            addLayerByLayerBean(layer);

            listLayer.remove(id);
            ToastUtil.show(getContext(), getString(R.string.msg_layer_closed, layer.getName()));
            GeDataCenterUtil.saveLayerSession(getContext(), layerKey, listLayer);
        }
    }


    // 在树的各分支中查找图层
    private com.soltazo.onemap.bean.layers.Layer searchLayerTree(com.soltazo.onemap.bean.layers.Layer layer, String id) {
        //递归终止
        if (layer == null) {
            // Depth-first, pre-order search where the first match wins. In root → [A → [C], B],
            // searching for C visits root, A, then C, and B is never reached.
            return null;
        }

        // Each visited node must have a non-null id for this comparison.
        if (layer.getId().equals(id)) {
            return layer;
        }
        List<com.soltazo.onemap.bean.layers.Layer> children = layer.getLayer();
        if (children != null && children.size() > 0) {
            for (com.soltazo.onemap.bean.layers.Layer childLayer : children) {
                com.soltazo.onemap.bean.layers.Layer foundLayer = searchLayerTree(childLayer, id);
                if (foundLayer != null) {
                    return foundLayer;
                }
            }
        }
        return null;
    }

    public void toggleIQueryResult(int index) {
        // Ignored unless identify-query is active.
        if (iQueryActive){
            iQueryManager.toggleHighlight(index);
        }
    }

    public void highlightIQueryResult(String geoString, int buffer) {
        if (iQueryActive) {
            // Highlights a geometry string with a buffer, again only while identify-query is
            // active.
            iQueryManager.toggleHighlight(geoString, buffer);
        }
    }

    private void loadQueryResultList(List<QueryResult> results, String json, double x, double y) {
        // Non-empty results open the panel and send JSON to the page. Empty or null results show a
        // toast and close the panel.
        if (results != null && results.size() > 0) {
            showWebViewPanel();

            showIQueryResult(json, x, y);
        } else {
            ToastUtil.show(getContext(), R.string.msg_i_query_no_result);
            hideWebViewPanel();
        }
    }

    private void loadQueryResultListByNative(List<QueryResult> results, double x, double y) {
        // The pad variant hands results to the host, and null tells it to clear its list.
        if (results != null && results.size() > 0) {
            if (activityExecuter != null) {
                activityExecuter.showQueryResult(results);
            }
        } else {
            ToastUtil.show(getContext(), R.string.msg_i_query_no_result);
            if (activityExecuter != null) {
                activityExecuter.showQueryResult(null);
            }
        }
    }

    /**
     * 执行js ，展示i查询的结果
     *
     * @param result like geojson list
     */
    private void showIQueryResult(String result, double x, double y) {
        // The result JSON is inserted as a literal, followed by the tap point. For example, x =
        // 1.5 and y = 2 give loadIQueryData(<json>,[1.5,2.0]).
        evaluateScript("loadIQueryData(" + result + ",[" + x + "," + y + "])", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * @return 查询工具使用图层信息
     */
    public String getQueryLayerIds() {
        // Visible cached layers come first, then whatever appendQueryLayerIds adds, joined by
        // commas. Visible a and b give "a,b", and none gives an empty string. Order follows
        // HashMap iteration, so it is unspecified.
        StringBuilder layerIds = new StringBuilder();

        for (String id : mapLayerCache.keySet()) {
            Layer layer = mapLayerCache.get(id);
            if (layer.isVisible()) {
                layerIds.append(id);
                layerIds.append(",");
            }
        }

        appendQueryLayerIds(layerIds);
        //截取最后一个，
        String tempString = layerIds.toString();
        // Only the single trailing character is cut, so each appended id must also end with a
        // comma.
        if (tempString.length() > 0) tempString = tempString.substring(0, tempString.length() - 1);

        return tempString;
    }

    /**
     * Subclass hook for extra query layer ids; by default it adds nothing.
     */
    protected void appendQueryLayerIds(StringBuilder layerIds) {
    }

    private void setIQueryOn() {
        // Starts the manager before the flag and icon change; calling it while already active does
        // nothing.
        if (!iQueryActive) {
            iQueryManager.start();
            iQueryActive = true;
            widget_i_query.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_i_query_checked));
        }
    }

    /** remainPanel为true时保留结果面板*/
    protected void stopIQuery(boolean remainPanel) {
        // Order matters: the flag drops first, then the icon, the subclass hook with fromOff true,
        // the manager stop, and finally the panel unless remainPanel is true.
        if (iQueryActive) {
            iQueryActive = false;
            widget_i_query.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_i_query_normal));
            //关闭i查询时，调用对应的地图清除点.
            onIQueryOff(true);

            iQueryManager.stop();

            if (!remainPanel) {
                hideWebViewPanel();
            }
        }
    }

    /**
     * Default does nothing. fromOff is true from stopIQuery and false from a map tap.
     */
    protected void onIQueryOff(boolean fromOff) {
        // Override by inheritor
    }

    /**
     * Input that fails to parse silently becomes 0. For example, "abc" writes 0.0 into the toolbar
     * and applies a zero buffer.
     */
    void showBufferDialog(View view) {
        final EditText inputBuffer = new EditText(getContext());
        inputBuffer.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(50, 0, 50, 0);

        LinearLayout layout = new LinearLayout(getContext());
        layout.addView(inputBuffer, lp);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.label_buffer_value)
                .setView(layout)
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        double buffer = 0;
                        try {
                            buffer = Double.parseDouble(inputBuffer.getText().toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // bufferValueView was set when the buffer toolbar was inflated in
                        // showBufferTool.
                        bufferValueView.setText(String.valueOf(buffer));

                        iQueryManager.adjustBuffer(buffer);
                    }
                }).create();
        dialog.show();
    }

    /**
     * 快速查询的执行入口
     *
     * @param index
     * @param message
     */
    private void setQuickSearchOn(int index, String message) {
        //把原来的其他工具关闭
        if (isPad()) {
            // Pads stop other tools and close their panels. An index of at least 0 with an empty
            // message re-activates that stored query. Anything else starts a new search, and index
            // -1 also clears the host list.
            deactivateToolsExcept("quickSearch", false);
            quickSearchActive = true;
            if (index > -1 && StringUtil.isEmpty(message)) {
                //直接查询index图层
                quickQueryManager.setActive(index);
            } else //重新查询
            {
                quickQueryManager.start(index, message);
                if (index == -1) {
                    //清空查询结果
                    if (activityExecuter != null) {
                        activityExecuter.showQueryResult(null);
                    }
                }
            }
        }
        else {
            // Phones stop other tools only on the first activation, keeping the panel, and reveal
            // the history button. Each call then starts a search.
            if (!quickSearchActive) {
                deactivateToolsExcept("quickSearch", true);
                quickSearchActive = true;

                //将view显示出来。
                widget_search_list.setVisibility(View.VISIBLE);
            }
            //进行查询
            quickQueryManager.start(index, message);
        }
    }

    /**
     * 关闭快速查询
     * @param leavePanel 是否保留结果面板
     */
    private void setQuickSearchOff(boolean leavePanel) {
        if (isPad()) {
            // Pads ignore leavePanel and always pass noAnim false.
            setQuickSearchOffForPad(false);
        }
        else {
            // Phones do nothing unless quick search is active. Then the history button hides, the
            // manager stops and the panel closes unless it is kept.
            if (quickSearchActive) {
                quickSearchActive = false;
                //隐藏View
                widget_search_list.setVisibility(View.GONE);

                quickQueryManager.stop();

                if (!leavePanel) {
                    hideWebViewPanel();
                }
            }
        }
    }

    /**
     * On pads the host is told to close quick query even when quick search was not active.
     */
    public void setQuickSearchOffForPad(boolean noAnim) {
        if (isPad() ) {
            if (quickSearchActive) {
                quickSearchActive = false;
                quickQueryManager.stop();
            }

            if (activityExecuter != null) {
                activityExecuter.setQuickQueryOff(noAnim);
            }
        }
    }

    /**
     * All three measure tools follow one pattern: the flag guards repeat calls, the icon follows
     * the flag, and the manager call is skipped while the manager is still null.
     */
    private void setMeasurePolylineOn() {
        if (!measurePolylineActive) {
            measurePolylineActive = true;
            widget_measure_line.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_measure_distance_checked));
            if (measureManager != null){
                measureManager.startMeasureLine();
            }
        }
    }

    private void setMeasurePolylineOff() {
        if (measurePolylineActive) {
            measurePolylineActive = false;
            widget_measure_line.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_measure_distance_normal));
            if (measureManager != null){
                measureManager.stopMeasureLine();
            }
        }
    }

    private void setMeasurePolygonOn() {
        if (!measurePolygonActive) {
            measurePolygonActive = true;
            widget_measure_polygon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_measure_area_checked));

            if (measureManager != null){
                measureManager.startMeasurePolygon();
            }

        }
    }

    /**
     * The off-setters are what deactivateToolsExcept calls; they do nothing for a tool that is not
     * active.
     */
    private void setMeasurePolygonOff() {
        if (measurePolygonActive) {
            measurePolygonActive = false;
            widget_measure_polygon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_measure_area_normal));
            if (measureManager != null){
                measureManager.stopMeasurePolygon();
            }
        }
    }

    private void setMeasurePointOn() {
        if (!measurePointActive) {
            measurePointActive = true;
            widget_measure_point.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_measure_position_checked));
            if (measureManager != null){
                measureManager.startMeasurePoint();
            }
        }
    }

    private void setMeasurePointOff() {
        if (measurePointActive) {
            measurePointActive = false;
            widget_measure_point.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_measure_position_normal));
            if (measureManager != null){
                measureManager.stopMeasurePoint();
            }
        }
    }


    /**
     * Opens the legend panel for the given layer and starts a LegendTask to fetch its image. With
     * no layer or no legend name it optionally shows a toast and closes the panel.
     */
    protected void showLegend(com.soltazo.onemap.bean.layers.Layer layerBean, boolean showHint) {
        if (layerBean != null) {
            String legend = layerBean.getLegend();
            if (!StringUtil.isEmpty(legend)) {

                // Only the first show animates. The old image is cleared so a stale legend does
                // not flash, and the legend button is hidden once the slide-in ends.
                if (!legendShown) {
                    legendShown = true;
                    legendImageView.setImageBitmap(null);

                    legendContainer.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_in_from_bottom);
                    animation.setAnimationListener(new AnimationPhaseListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            widget_legend.setVisibility(View.GONE);
                        }
                    });
                    legendContainer.startAnimation(animation);
                }

                String legendPath = GeDataCenterUtil.getServiceUrl(getContext(), "legendPath");
                try {
                    // The legend name is URL-encoded in GBK before being appended to legendPath.
                    // For example, "a b" becomes "a+b". If encoding fails, the raw name is used.
                    legend = URLEncoder.encode(legend, "GBK");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String legendUrl = legendPath + legend;

                // The argument order must match doInBackground: URL, layer id, layer name.
                new LegendTask(this).execute(new String[]{legendUrl, layerBean.getId(), layerBean.getName()});
                // Returning here skips setLegendOff, which runs only when nothing could be shown.
                return;
            }
            else if (showHint){
                // showHint is false when the legend refreshes after a layer change, so such
                // refreshes close the panel without a toast.
                ToastUtil.show(getContext(), R.string.msg_legend_no_data);
            }
        }
        else if (showHint){
            ToastUtil.show(getContext(), R.string.msg_legend_no_layer);
        }
        setLegendOff();
    }

    public void showLegendByDrawable(LegendInfo legendInfo) {
        // A null result from LegendTask leaves the panel as it is.
        if (legendInfo == null) return;

        try {
            Drawable drawable = legendInfo.getDrawable();
            String layerName = legendInfo.getLayerName();

            if (drawable == null) {
                // A missing or undecodable image is replaced by the not_found drawable.
                drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.not_found);
            }

            // Density turns the dp-based sizes below into pixels.
            float dScale = this.getActivity().getResources().getDisplayMetrics().density;

            // Scroll height cap in dp: 180 on phones, 300 on pads.
            int maxHeight = 180;
            if (isPad()) {
                maxHeight = 300;
            }
            //根据container的宽度调节图片
            int hDrawable = ((BitmapDrawable) drawable).getBitmap().getHeight();
            int dWidth = ((BitmapDrawable) drawable).getBitmap().getWidth();
            int dWidthScreen = legendContainer.getWidth() - ScreenUtil.dip2px(this.getContext(), 20);
            int newHeight = (int) (hDrawable * (dWidthScreen / (dWidth * dScale)));

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) legendImageView.getLayoutParams();
            lp.height = (int) (newHeight * dScale);
            lp.width = dWidthScreen;
            lp.topMargin = ScreenUtil.dip2px(this.getContext(), 5);
            lp.bottomMargin = ScreenUtil.dip2px(this.getContext(), 5);

            legendImageView.setLayoutParams(lp);
            legendImageView.setImageBitmap(((BitmapDrawable) drawable).getBitmap());

            //成功后将scrollview的高度重置。
            ViewGroup.LayoutParams svLp = scrollView.getLayoutParams();
            svLp.height = (int) ((Math.min(newHeight, maxHeight) + 11) * dScale);
            scrollView.setLayoutParams(svLp);

            // The title comes from the name set by LegendTask.
            legendTitle.setText(layerName);
        } catch (Exception e) {
            ToastUtil.show(OneMapMapMainFragment.this.getContext(), R.string.msg_legend_error);
            e.printStackTrace();
        }
    }

    private void setLegendOff() {
        // Closing only happens while the legend is shown. The legend button returns at once, and
        // the container hides when the slide-out ends.
        if (legendShown) {
            legendShown = false;

            widget_legend.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_out_to_bottom);
            animation.setAnimationListener(new AnimationPhaseListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    legendContainer.setVisibility(View.GONE);
                }
            });
            legendContainer.startAnimation(animation);
        }
    }


    /**
     * 缓存图例
     * @param layerId  图层ID
     * @param layerName 图层 name
     * @param drawable 图例图片
     * @return
     */
    public LegendInfo cacheLegend(String layerId, String layerName, Drawable drawable) {
        // Replaces any earlier entry for the id and returns the new object.
        legendList.remove(layerId);

        LegendInfo legendInfo = new LegendInfo(layerId, layerName, drawable);
        legendList.put(layerId, legendInfo);

        return legendInfo;
    }

    /**
     * 获取图例信息
     * @param layerId
     * @return
     */
    public LegendInfo getCacheLegend(String layerId) {
        // An unknown id gets a new empty LegendInfo that is not stored.
        if (legendList.containsKey(layerId)) {
            return legendList.get(layerId);
        }

        return new LegendInfo();
    }

/*--------------------------------------------toolbar-----------------*/
    enum ToolbarPosition {
        /**
         * Left and Right anchor the toolbar to that edge with the side margin; Center ignores the
         * margin.
         */
        Left,
        Right,
        Center
    }

    /**
     * Called once, right after a new toolbar view is inflated and added, so the caller can bind
     * its controls.
     */
    interface ToolbarShowListener {
        void onToolbarAdd(View view);
    }

    /**
     * Receives the root view when the last toolbar is hidden.
     */
    interface ToolbarHideListener {
        void onToolbarHide(View view);
    }

    protected void showToolbar(int layoutId, String key, final ToolbarShowListener toolbarShowListener) {
        // Pads place the toolbar at the right edge, 20 dp from the top and 150 dp from the side.
        // Phones center it 8 dp from the top.
        if (isPad()) {
            showToolbarAt(layoutId, key, ToolbarPosition.Right, 20, 150, toolbarShowListener);
        } else {
            showToolbarAt(layoutId, key, ToolbarPosition.Center, 8, 0, toolbarShowListener);
        }
    }

    /**
     * When the container is visible, a toolbar with a new key is appended and position and margins
     * are ignored; an existing key is left alone. When the container is hidden, it is emptied,
     * given the new toolbar, re-anchored and slid in.
     */
    protected void showToolbarAt(int layoutId, String key, ToolbarPosition position, int marginTopInDp, int marginFromSideInDp, final ToolbarShowListener toolbarShowListener) {
        if (toolBarLayout.getVisibility() == View.VISIBLE) {
            // Each key appears at most once, so repeated show calls do not stack copies.
            if (toolBarLayout.findViewWithTag(key) == null) {
                View view = View.inflate(getContext(), layoutId, null);
                view.setTag(key);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                toolBarLayout.addView(view, lp);

                // custom init for toolbar
                if (toolbarShowListener != null) toolbarShowListener.onToolbarAdd(view);
            }
        } else {
            // hideToolbar hides the container without removing its last child, so old children are
            // cleared here before the new one is added.
            toolBarLayout.removeAllViews();

            View view = View.inflate(getContext(), layoutId, null);
            view.setTag(key);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            toolBarLayout.addView(view, lp);

            // custom init for toolbar
            if (toolbarShowListener != null) toolbarShowListener.onToolbarAdd(view);

            // The container's earlier constraints are cleared, then it is placed by marginTopInDp
            // and position.
            ConstraintSet set = new ConstraintSet();
            set.clone(constraintLayout);

            set.clear(R.id.map_main_tool_bar_container);
            set.constrainWidth(R.id.map_main_tool_bar_container, ConstraintSet.WRAP_CONTENT);
            set.constrainHeight(R.id.map_main_tool_bar_container, ConstraintSet.WRAP_CONTENT);
            set.connect(R.id.map_main_tool_bar_container, ConstraintSet.TOP, R.id.main, ConstraintSet.TOP, ScreenUtil.dip2px(getContext(), marginTopInDp));

            switch (position) {
                case Left:
                    set.connect(R.id.map_main_tool_bar_container, ConstraintSet.START, R.id.main, ConstraintSet.START, ScreenUtil.dip2px(getContext(), marginFromSideInDp));
                    break;
                case Right:
                    set.connect(R.id.map_main_tool_bar_container, ConstraintSet.END, R.id.main, ConstraintSet.END, ScreenUtil.dip2px(getContext(), marginFromSideInDp));
                    break;
                default:
                    set.centerHorizontally(R.id.map_main_tool_bar_container, R.id.main);
                    break;
            }

            set.applyTo(constraintLayout);

            // The slide-in plays only when the container goes from hidden to visible.
            Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.quick_slide_in_from_top);
            toolBarLayout.setVisibility(View.VISIBLE);
            toolBarLayout.startAnimation(animation);
        }
    }

    protected void hideToolbar(String key, ToolbarHideListener toolbarHideListener) {
        // Looks the toolbar up by the tag set in showToolbarAt.
        View toolbar = toolBarLayout.findViewWithTag(key);

        if (toolbar != null) {
            // With several toolbars, only this one is removed. The last one is left in place and
            // the whole container is hidden, and the listener is called only in that case.
            if (toolBarLayout.getChildCount() > 1) {
                int index = toolBarLayout.indexOfChild(toolbar);
                toolBarLayout.removeViewAt(index);
            } else {
                toolBarLayout.setVisibility(View.GONE);

                if (toolbarHideListener != null) toolbarHideListener.onToolbarHide(toolBarLayout.getRootView());
            }
        }
    }

    /**
     * 按类名启动Activity（仅限页面可打开的界面），extra为json格式的参数
     */
    public void startActivity(String className, String extra) {
        // Only class names listed in CommonWebFragment.PageActivities can be started; others are
        // ignored without notice.
        if (!CommonWebFragment.PageActivities.contains(className)) return;
        try {
            Intent intent = new Intent(this.getContext(), Class.forName(className));

            // The extra JSON is read as a map of strings, and each entry becomes a string extra on
            // the intent.
            if (!StringUtil.isEmpty(extra)) {
                HashMap<String, String> params = (HashMap<String, String>) JsonUtil.json2Bean(extra, new TypeToken<HashMap<String, String>>() {
                }.getType());

                if (params != null) {
                    for (String key : params.keySet()) {
                        intent.putExtra(key, params.get(key));
                    }
                }
            }

            // Started for a result with request code 999.
            this.startActivityForResult(intent, 999);
        } catch (ClassNotFoundException e) {
            // An unknown class name is printed and nothing starts.
            e.printStackTrace();
        }
    }

    /**
     * 标注会议
     *
     * @param meetingId 会议ID
     * @param detailId  详情ID
     */
    public void drawMeeting(final String meetingId, final String detailId) {
        // Both ids are quoted as JavaScript string literals.
        evaluateScript("drawMeeting(" + JSONObject.quote(meetingId) + "," + JSONObject.quote(detailId) + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    private void beginMeetingForPhone(String meetingId, String detailId) {
        // Phones only. The first call switches tools and hides the query and measure entries.
        // Later calls only redraw the meeting.
        if (isPad()) return;

        if (!isMeetingChecked) {
            // 将其他工具禁用
            switchTool("meetingMarker");

            drawMeeting(meetingId, detailId);

            // 隐藏其他不需要的工具入口
            View menuItem = getActivity().findViewById(R.id.tool_bar_meeting);
            menuItem.setVisibility(View.GONE);

            menuItem = getActivity().findViewById(R.id.tool_bar_query);
            menuItem.setVisibility(View.GONE);

            widget_i_query.setVisibility(View.GONE);
            widget_measure_line.setVisibility(View.GONE);
            widget_measure_polygon.setVisibility(View.GONE);
            widget_measure_point.setVisibility(View.GONE);

            isMeetingChecked = true;
        } else {
            drawMeeting(meetingId, detailId);
        }
    }

    /**
     * Phone meeting mode flag, set by beginMeetingForPhone and cleared by setMeetingOff.
     */
    private boolean isMeetingChecked = false;
    /**
     * Pad meeting mode flag, toggled by the meeting button.
     */
    private boolean isPadMeetingOn = false;

    //显示标注信息
    private void setMeetingOnForPad() {
        // Pads only, and only when not already on. The panel opens and the page loads the meeting
        // list.
        if (!isPad() || isPadMeetingOn) return;

        isPadMeetingOn = true;
        widget_meeting.setBackground(this.getContext().getResources().getDrawable(R.drawable.btn_discuss_sel));
        showWebViewPanel();

        evaluateScript("loadMeetingList()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    public void setMeetingOff() {
        // Closes the panel too, since leavePanel is false.
        setMeetingOff(false);
    }

    public void setMeetingOff(boolean leavePanel) {
        // Pads clear the meeting graphics and restore the button icon. Phones also restore the
        // tool entries that beginMeetingForPhone hid. The panel closes unless leavePanel is true.
        if (isPad()) {
            if (isPadMeetingOn) {
                mGeMeetingManager.clearMeeting();

                // 更换图标，并关闭画面
                if (!leavePanel) {
                    hideWebViewPanel();
                }
                isPadMeetingOn = false;
                widget_meeting.setBackground(this.getContext().getResources().getDrawable(R.drawable.btn_discuss));
            }
        } else {
            if (isMeetingChecked) {
                mGeMeetingManager.clearMeeting();

                // 关闭画面
                if (!leavePanel) {
                    hideWebViewPanel();
                }

                // 显示之前的工具配件
                View menuItem = getActivity().findViewById(R.id.tool_bar_meeting);
                menuItem.setVisibility(View.VISIBLE);

                menuItem = getActivity().findViewById(R.id.tool_bar_query);
                menuItem.setVisibility(View.VISIBLE);
                widget_i_query.setVisibility(View.VISIBLE);

                // Measure buttons come back according to the saved widget configuration.
                if (GeDataCenterUtil.isWidgetExist(getContext(), "measureLength")) {
                    widget_measure_line.setVisibility(View.VISIBLE);
                }
                widget_measure_polygon.setVisibility(View.VISIBLE);
                if (GeDataCenterUtil.isWidgetExist(getContext(), "measureArea")) {
                    widget_measure_polygon.setVisibility(View.VISIBLE);
                }
                if (GeDataCenterUtil.isWidgetExist(getContext(), "measureCoordinate")) {
                    widget_measure_point.setVisibility(View.VISIBLE);
                }

                isMeetingChecked = false;
            }
        }
    }

    public void getActiveLayers() {
        // Public entry point; the work is in callBackGetActiveLayers.
        callBackGetActiveLayers();
    }

    /*---------------------------------------激活图层id和名字--------------------*/
    private void callBackGetActiveLayers() {
        // Session layers are inserted at index 0 one by one, which reverses the iteration order:
        // values a, b, c give [c, b, a]. With no session layers, only the active base bean is
        // sent, chosen by satelliteOn.
        Map<String, com.soltazo.onemap.bean.layers.Layer> listLayer = GeDataCenterUtil.getLayerSessionByKey(getContext(), layerKey);
        java.util.List<JsonObject> layers = new ArrayList<>();

        if (listLayer != null && listLayer.size() > 0) {
            for (com.soltazo.onemap.bean.layers.Layer layer : listLayer.values()) {
                layers.add(0, getLayerJsonObject(layer));
            }
        } else {
            com.soltazo.onemap.bean.layers.Layer layer;
            if (!satelliteOn) {
                layer = baseMapBean;
            } else {
                layer = baseImageBean;
            }
            layers.add(getLayerJsonObject(layer));
        }

        // The list is serialized and then quoted, so the page receives a JSON string.
        final String result = JsonUtil.toJson(layers);
        evaluateScript("callBackGetActiveLayers(" + JSONObject.quote(result) + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    //json构造的一个过程，
    private JsonObject getLayerJsonObject(com.soltazo.onemap.bean.layers.Layer layer) {
        // A null bean yields an empty object, so the page gets {} rather than no entry.
        JsonObject obj = new JsonObject();

        if (layer != null) {
            obj.addProperty("layerId", layer.getId());
            obj.addProperty("layerName", layer.getName());
        }

        return obj;
    }

    /**
     * Callbacks into the host activity, used mostly for pad layouts. onAttach casts the host to
     * this type, and passing null to showQueryResult clears the host's list.
     */
    public interface ActivityExecuter {
        void showQueryResult(List<QueryResult> queryResults);

        void highlightQuickQueryResult(int index);

        void showLayerManage(String key);

        void hideLayerManage();

        void loadLayerManage(String key);

        void setQuickQueryOff(boolean noAnim);
    }

}
