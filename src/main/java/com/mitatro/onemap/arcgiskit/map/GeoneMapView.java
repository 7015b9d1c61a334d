/*
 * Extends the ArcGIS MapView so that map layers can be built from LayerBean descriptions and added
 * to the map, the map can be centred on the device location, and sketch managers can be kept by
 * key. The addLayer overloads all go through the callback form of getMapLayer. It switches on the
 * layer type, asks fetchCredentials for credentials, and then builds a local, tiled, dynamic or
 * TDT layer through the create* helpers. getCredentials and fetchCredentials are hooks that supply
 * no credentials in this class. Every constructor sets the runtime client id from manifest
 * metadata. zoomToScale and setExtent post a delayed notice to the zoom listener.
 */
package com.mitatro.onemap.arcgiskit.map;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import com.esri.android.map.event.OnZoomListener;
import com.esri.android.runtime.ArcGISRuntime;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.io.UserCredentials;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.mitatro.onemap.R;
import com.mitatro.onemap.arcgiskit.bean.LayerBean;
import com.mitatro.onemap.arcgiskit.layer.GeoneArcGISDynamicMapServiceLayer;
import com.mitatro.onemap.arcgiskit.layer.GeoneArcGISTiledMapServiceLayer;
import com.mitatro.onemap.arcgiskit.layer.GeoneLayerOption;
import com.mitatro.onemap.arcgiskit.layer.GeoneTdtTiledMapServiceLayer;
import com.mitatro.onemap.arcgiskit.map.manager.SketchManager;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.SystemUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MapView的扩展：主要是添加地图操作和地图服务处理功能
 */
public class GeoneMapView extends MapView{
    public static final String LayerType_Tile = "tile";
    public static final String LayerType_IISTile = "iis-tile";
    public static final String LayerType_Dynamic = "dynamic";
    public static final String LayerType_DynamicHD = "dynamic_hd";
    public static final String LayerType_WmtsTDT = "wmts_tdt";

    /**
     * Maps caller-chosen keys to sketch managers; generateSketchManager overwrites any manager
     * already stored under the same key.
     */
    private HashMap<String, SketchManager> sketchManagerHashMap = new HashMap<>();

    /**
     * onGetData can receive null, for example from the synchronous builder path, so
     * implementations must handle a null layer.
     */
    public interface LayerCallBack {
        void onGetData(Layer tileLayer);
        void onFail(String message);
    }

    public interface CredentialCallBack {
        void onGetData(UserCredentials credentials);
        void onFail(String message);
    }

    @StringDef({LayerType_Tile, LayerType_IISTile, LayerType_Dynamic, LayerType_DynamicHD, LayerType_WmtsTDT})
    public @interface LayerType {
    }

    /**
     * Synchronous credential hook used only by getMapLayer(LayerBean, boolean); returning null
     * here means layers are built without credentials unless a subclass overrides it.
     */
    protected UserCredentials getCredentials(String tokenType){
        return null;
    }

    /**
     * Asynchronous hook used by the callback form of getMapLayer; this version calls onGetData at
     * once on the calling thread, so the layer callback runs before getMapLayer returns. An
     * override must call exactly one callback method, or the layer request never completes.
     */
    protected void fetchCredentials(String tokenType,@NonNull CredentialCallBack callback){
        callback.onGetData(null);
    }

    public GeoneMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClientId();
    }

    public GeoneMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClientId();
    }

    public GeoneMapView(Context context) {
        super(context);
        initClientId();
    }

    /**
     * Runs from every constructor after the superclass constructor, so getContext is available to
     * read the manifest meta-data key.
     */
    void initClientId(){
        ArcGISRuntime.setClientId(getArcgisKey());
    }

    /**
     * 设当前位置为地图中心点，并在地图中标注当前位置图标（系统默认比例尺）
     * @return 返回当前位置坐标点
     */
    public Point centerAtLocation() {
        // Caps the scale at 35000 so the view never ends up more zoomed out than that; for
        // example, current scale 100000 gives 35000, while current scale 20000 stays 20000.
        return centerAtLocation(Math.min(35000, getScale()));
    }

    /**
     * 设当前位置为地图中心点，并在地图中标注当前位置图标
     * @param scale 比例尺
     * @return 返回当前位置坐标点
     */
    public Point centerAtLocation(double scale) {
        // The outer try turns any failure into a toast of the exception message and a null return,
        // so callers only ever see a point or null.
        try {
            LocationDisplayManager locDispMngr = super.getLocationDisplayManager();
            // Symbol setup errors are only logged, so location display still starts with the
            // manager's default symbols.
            try {
                PictureMarkerSymbol pmsDefault = new PictureMarkerSymbol(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.gps_location));
                PictureMarkerSymbol pmsCourse = new PictureMarkerSymbol(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.gps_navigation));
                PictureMarkerSymbol pmsCompass = new PictureMarkerSymbol(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.gps_compass));
                PictureMarkerSymbol pmsLast = new PictureMarkerSymbol(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.gps_locationgrey));
                locDispMngr.setDefaultSymbol(pmsDefault);
                locDispMngr.setCourseSymbol(pmsCourse);
                locDispMngr.setHeadingSymbol(pmsCompass);
                locDispMngr.setLocationAcquiringSymbol(pmsLast);
            }catch (Exception ex) {
                ex.printStackTrace();
            }

            // start is called only once; getPoint right after a fresh start can still be null or
            // empty when no fix exists yet, which leads to the location-failed toast below.
            if(!locDispMngr.isStarted()){
                locDispMngr.start();
            }

            Point ptCenter = locDispMngr.getPoint();

            if(ptCenter==null || ptCenter.isEmpty()){
                ToastUtil.show(getContext(), R.string.msg_location_fail);
                return null;
            }

            // The map zooms only when the point lies inside the max extent; outside it, a toast is
            // shown but the point is still returned.
            if(super.getMaxExtent().contains(ptCenter)){
                zoomToScale(ptCenter,scale);
            }else{
                ToastUtil.show(getContext(), R.string.msg_location_outside);
            }

            return ptCenter;
        }catch (Exception ex){
            ToastUtil.show(getContext(), ex.getMessage());
            return null;
        }
    }

    /**
     * 触发放大缩小操作
     */
    private void triggerZoom(final float x,final float y,final double z,int delay){
        // Runs after delay milliseconds on the view's message queue; the listener is looked up
        // when it runs, not when posted, and receives zeros for position and zoom factor.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                OnZoomListener onZoomListener = getOnZoomListener();

                if (onZoomListener != null) {
                    onZoomListener.postAction(x, y, z);
                }
            }
        }, delay);
    }

    @Override
    public void zoomToScale(Point centerPt, double scale) {
        // Both overrides notify the zoom listener 500 ms after the superclass call.
        super.zoomToScale(centerPt, scale);
        triggerZoom(0,0,0,500);
    }

    @Override
    public void setExtent(Geometry envelope) {
        super.setExtent(envelope);
        triggerZoom(0,0,0,500);
    }

    /**
     * 添加地图服务图层
     * @param layerType 图层类型
     * @param serviceUrl 图层Url
     */
    public void addLayer(@LayerType final String layerType, String serviceUrl){
        addLayer(layerType,serviceUrl,null,null);
    }

    /**
     * Wraps the arguments in an anonymous LayerBean whose offline path is null, so tile types
     * always take the online branch of getMapLayer.
     */
    public void addLayer(@LayerType final String layerType, String serviceUrl,String tokenKey,LayerCallBack callback){
        LayerBean layer = new LayerBean() {
            @Override
            public String getOfflinePath() {
                return null;
            }
        };
        layer.setServiceUrl(serviceUrl);
        layer.setLayerType(layerType);
        layer.setTokenName(tokenKey);
        addLayer(layer,callback);
    }

    /**
     * Non-null layers go on top through MapView's own addLayer (super, not this class's
     * overloads). A null layer is still reported to callback.onGetData, and a null callback is
     * tolerated.
     */
    public void addLayer(LayerBean layer,final LayerCallBack callback){
        getMapLayer(layer,new LayerCallBack(){
            @Override
            public void onGetData(Layer tileLayer) {
                if(tileLayer!=null){
                    GeoneMapView.super.addLayer(tileLayer);
                }

                if(callback!=null){
                    callback.onGetData(tileLayer);
                }
            }

            @Override
            public void onFail(String message) {
                if(callback!=null){
                    callback.onFail(message);
                }
            }
        });
    }

    public void getMapLayer(LayerBean layer,@NonNull LayerCallBack callback){
        getMapLayer(layer,false,callback);
    }

    /**
     * layerType must be non-null, because switching on a null String throws NullPointerException.
     * Each case returns, so the final unknown-type failure is reached only for values outside the
     * listed constants.
     */
    public void getMapLayer(final LayerBean layer, final boolean scaleEnable, @NonNull final LayerCallBack callback){
        final String layerType = layer.getLayerType();
        final String url = layer.getServiceUrl();
        final String tokenName = layer.getTokenName();

        switch (layerType){
            case LayerType_Tile:
            case LayerType_IISTile:
                // A non-empty offline path wins over the service URL, and local layers are built
                // without fetching credentials.
                if(!StringUtil.isEmpty(layer.getOfflinePath())){
                    // 本地地图服务图层
                    callback.onGetData(createLocalLayer(layer));
                }else if(!StringUtil.isEmpty(url)){
                    // 在线地图服务
                    fetchCredentials(tokenName, new CredentialCallBack() {
                        @Override
                        public void onGetData(UserCredentials credentials) {
                            // The IIS flag is true only for "iis-tile"; plain "tile" passes false.
                            callback.onGetData(createTiledLayer(layer,credentials,StringUtil.isEqual(LayerType_IISTile,layerType)));
                        }

                        @Override
                        public void onFail(String message) {
                            // The credential failure message is wrapped in the token-failure
                            // string resource.
                            callback.onFail(getContext().getString(R.string.msg_token_fail,message));
                        }
                    });
                }else{
                    callback.onFail(getContext().getString(R.string.msg_tile_layer_service_empty));
                }
                return;
            case LayerType_Dynamic:
            case LayerType_DynamicHD:
                if(!StringUtil.isEmpty(url)){
                    fetchCredentials(tokenName, new CredentialCallBack() {
                        @Override
                        public void onGetData(UserCredentials credentials) {
                            // scaleEnable reaches createDynamicLayer only on this path; the
                            // two-argument getMapLayer always passes false.
                            callback.onGetData(createDynamicLayer(layer,scaleEnable,credentials));
                        }

                        @Override
                        public void onFail(String message) {
                            callback.onFail(getContext().getString(R.string.msg_token_fail,message));
                        }
                    });
                }else{
                    callback.onFail(getContext().getString(R.string.msg_dynamic_layer_service_empty));
                }
                return;
            // TDT layers can be built only through this callback path; the synchronous getMapLayer
            // has no case for them.
            case LayerType_WmtsTDT:
                if(!StringUtil.isEmpty(url)){
                    fetchCredentials(tokenName, new CredentialCallBack() {
                        @Override
                        public void onGetData(UserCredentials credentials) {
                            callback.onGetData(createTdtLayer(layer,credentials));
                        }

                        @Override
                        public void onFail(String message) {
                            callback.onFail(getContext().getString(R.string.msg_token_fail,message));
                        }
                    });
                }else{
                    callback.onFail(getContext().getString(R.string.msg_tdt_layer_service_empty));
                }
                return;
        }
        callback.onFail(getContext().getString(R.string.msg_unkown_layer_type));
    }

    /**
     * Synchronous builder using getCredentials. Only tile and dynamic types produce a layer; other
     * types, or an empty URL and offline path, return null. Exceptions show a toast and return
     * null rather than propagating.
     */
    public Layer getMapLayer(LayerBean layer,boolean scaleEnable){
        try {
            Layer l = null;
            String layerType = layer.getLayerType();
            String url = layer.getServiceUrl();

            String tokenName = layer.getTokenName();

            switch (layerType){
                case LayerType_Tile:
                case LayerType_IISTile:
                    l = null;

                    if(!StringUtil.isEmpty(layer.getOfflinePath())){
                        // 本地地图服务图层
                        l = createLocalLayer(layer);
                    }else if(!StringUtil.isEmpty(url)){
                        // 在线地图服务
                        UserCredentials credentials = getCredentials(tokenName);
                        l = createTiledLayer(layer,credentials,StringUtil.isEqual(LayerType_IISTile,layerType));
                    }
                    break;

                case LayerType_Dynamic:
                case LayerType_DynamicHD:
                    if(!StringUtil.isEmpty(url)) {
                        UserCredentials credentials = getCredentials(tokenName);
                        l = createDynamicLayer(layer,scaleEnable,credentials);
                    }
                    break;
            }

            return l;
        }catch (Exception ex){
            ToastUtil.show(getContext(),R.string.msg_add_layer_error);
            ex.printStackTrace();
        }

        return null;
    }

    ArcGISLocalTiledLayer createLocalLayer(LayerBean layer){
        float opacityValue = layer.getOpacityVal();

        ArcGISLocalTiledLayer l = new ArcGISLocalTiledLayer("file://" + layer.getOfflinePath());
        l.setOpacity(opacityValue);

        return l;
    }

    GeoneArcGISTiledMapServiceLayer createTiledLayer(LayerBean layer,UserCredentials credentials,boolean isIIS){
        String outURL = layer.getServiceUrl();
        float opacityValue = layer.getOpacityVal();

        GeoneLayerOption.Builder builder = new GeoneLayerOption.Builder();
        // Only GeoneUserCredentials of gateway or platform type put the token in the URL. For
        // example, ".../MapServer" with platform token "t" becomes ".../MapServer?mitatroToken=t",
        // and the option is marked custom-token. Any other credentials leave the URL as given.
        if(credentials instanceof GeoneUserCredentials){
            GeoneUserCredentials customCredentials = (GeoneUserCredentials) credentials;
            String tokenQueryKey = GeoneUserCredentials.getTokenQueryKey(customCredentials.getType());
            if(!StringUtil.isEmpty(tokenQueryKey)){
                outURL += "?" + tokenQueryKey + "=" + customCredentials.getToken();
                builder.setCustomToken(true);
            }
        }

        // The credentials are passed to the layer even when the token has already been appended to
        // the URL.
        GeoneArcGISTiledMapServiceLayer l = new GeoneArcGISTiledMapServiceLayer(isIIS,outURL, credentials);
        GeoneLayerOption option = builder.build();
        l.setOption(option);
        l.setOpacity(opacityValue);

        return l;
    }

    GeoneArcGISDynamicMapServiceLayer createDynamicLayer(LayerBean layer,boolean scaleEnable,UserCredentials credentials){
        final String layerType = layer.getLayerType();
        String outURL = layer.getServiceUrl();
        // Null when the bean's visible-layer string is empty; otherwise holds the ids that parsed.
        int[] visibleLayerIds = getVisibleLayers(layer.getVisibleLayers());
        String filter = layer.getFilter();
        float opacityValue = layer.getOpacityVal();

        GeoneLayerOption.Builder builder = new GeoneLayerOption.Builder();
        if(credentials instanceof GeoneUserCredentials){
            GeoneUserCredentials customCredentials = (GeoneUserCredentials) credentials;
            String tokenQueryKey = GeoneUserCredentials.getTokenQueryKey(customCredentials.getType());
            if(!StringUtil.isEmpty(tokenQueryKey)){
                outURL += "?" + tokenQueryKey + "=" + customCredentials.getToken();
                builder.setCustomToken(true);
            }
        }

        GeoneArcGISDynamicMapServiceLayer l = new GeoneArcGISDynamicMapServiceLayer(outURL, visibleLayerIds, credentials);
        // scaleEnable adds a 1.5 scale factor, and the "dynamic_hd" type asks for png32 images;
        // both go into the option built below.
        if(scaleEnable){
            builder.setScaleFactor(1.5f);
        }

        if(layerType.equals(LayerType_DynamicHD)){
            builder.setImageFormat("png32");
        }

        GeoneLayerOption option = builder.build();
        l.setOption(option);
        l.setOpacity(opacityValue);

        // The same filter becomes the definition expression for every visible id. For example,
        // visible "0,2" with filter "A=1" gives {0:"A=1", 2:"A=1"}. With no visible ids, no
        // definitions are set.
        if(!StringUtil.isEmpty(filter) && visibleLayerIds != null){
            Map<Integer, String> definitions = new HashMap<Integer, String>();
            for (int layerID : visibleLayerIds) {
                definitions.put(layerID, layer.getFilter());
            }
            l.setLayerDefinitions(definitions);
        }

        return l;
    }

    GeoneTdtTiledMapServiceLayer createTdtLayer(LayerBean layer,UserCredentials credentials){
        String outURL = layer.getServiceUrl();

        // The URL is used as given, and the bean's opacity is not applied to TDT layers.
        return new GeoneTdtTiledMapServiceLayer(outURL,false, credentials);
    }

    /**
     * Inserts below the run of graphics or "overlay" layers at the top of the stack, using
     * insertIndex, which yields -1 when no such run exists.
     */
    public void addLayerUnderGraphic(Layer layer){
        int index = insertIndex();
        super.addLayer(layer, index);
    }

    /**
     * 获取插入图层的序号，插入位置在顶部连续的图形图层和overlay图层之下
     * @return 序号
     */
    public int insertIndex(){
        // Counts down from the top while layers are graphics layers or named "overlay". For
        // example, [base, dyn, graphics, overlay] gives 4-2=2, so a new layer lands between dyn
        // and graphics. If the top layer does not qualify, the index stays at the length and
        // becomes -1. If an exception occurs, length-1 is used.
        Layer[] layers = super.getLayers();
        int index = layers.length;
        try {
            for(int i=layers.length-1;i>=0;i--){
                if(layers[i] instanceof GraphicsLayer
                    || StringUtil.isEqual(layers[i].getName(),"overlay")){
                    // 如果是图形图层，则逐个往下递加
                    // 如果是Overlay图层
                    index--;
                }else{
                    // 碰到非图形图层，就停下来吧
                    break;
                }
            }
        }catch (Exception ex){
            index = layers.length-1;
            ex.printStackTrace();
        }

        if(index==layers.length){
            index=-1;
        }

        return index;
    }

    /** 根据名称来获取图层序号
     *@param name 名称
     *@return -1是未找到，其它说明找到了
     */
    public int findIndex(String name){
        // Returns the first exact name match from the bottom of the stack and skips layers with
        // null names.
        Layer[] layers = super.getLayers();

        if(layers!=null){
            for(int i=0;i<layers.length;i++){
                String layerName = layers[i].getName();
                if(layerName!=null && layerName.equals(name)){
                    return i;
                }
            }
        }

        return -1;
    }

    String getArcgisKey(){
        return SystemUtil.getMetaValue(getContext(), "com.mitatro.onemap.arcgisKey");
    }

    @Nullable
    public static int[] getVisibleLayers(String visibleLayers){
        if(!StringUtil.isEmpty(visibleLayers)){
            String[] parts = visibleLayers.split(",");
            List<Integer> idList = new ArrayList<Integer>();
            for (String part : parts) {
                try {
                    Integer id = Integer.valueOf(part.trim());
                    idList.add(id);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            int[] layerIds = new int[idList.size()];
            for(int i=0;i<idList.size();i++){
                layerIds[i] = idList.get(i).intValue();
            }

            return layerIds;
        }else{
            return null;
        }
    }

    /** 创建新的绘图管理器
     *@param key 绘图管理器在Map中的索引
     *@return 新建的绘图管理器
     */
    public SketchManager generateSketchManager(String key){
        // The new manager is bound to this map view, and put silently replaces a manager already
        // stored under the key.
        SketchManager sketchManager = new SketchManager(this);

        sketchManagerHashMap.put(key,sketchManager);

        return sketchManager;
    }

    /**
     * Returns null for a key that was never passed to generateSketchManager.
     */
    public SketchManager getSketchManager(String key){
        return sketchManagerHashMap.get(key);
    }
}
