/*
 * Records a patrol track on a map. The entry button shows the controls. Start begins a route at
 * the current located point, a one-second handler tick counts elapsed seconds, and a location
 * listener appends points to a polyline drawn on a graphics layer while it shows the distance in
 * kilometres. currentState moves through Ready, Entry, Start, Pause and Finish, and the start,
 * pause, upload and back handlers check or set it. Upload sends the times, seconds, distance and
 * user in a URL with the route as WKT; a failed upload drops back to Pause so the user can retry.
 */
package com.soltazo.onemap.viewPage.inspect;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.LinearUnit;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;
import com.soltazo.onemap.bean.GetServiceResult;
import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.config.TargetConfig;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.utilPage.OneMapView;
import com.evanokhttp3lib.HttpInfo;
import com.mitatro.onemap.arcgiskit.util.WktUtil;
import com.mitatro.onemap.commonkit.util.DateTimeUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class InspectActivity extends BaseActivity {

    @BindView(R.id.mapView)
    OneMapView mapView;

    @BindView(R.id.inspect_entry_layout)
    RelativeLayout entryLayout;

    @BindView(R.id.inspect_opt_layout)
    RelativeLayout optLayout;

    @BindView(R.id.tv_inspect_time)
    TextView tvTime;

    @BindView(R.id.tv_inspect_distance)
    TextView tvDistance;

    @BindView(R.id.btn_inspect_start)
    ImageButton btnStart;
    @BindView(R.id.btn_inspect_pause)
    ImageButton btnPause;

    /**
     * Starts at Ready, and each handler below moves it to one of the five constants.
     */
    public int currentState = Ready;
    public static final int Ready = 1;
    public static final int Entry = 2;
    public static final int Start = 3;
    public static final int Pause = 4;
    public static final int Finish = 5;

    public long time = 0;
    /**
     * Computes the geodesic length of the whole route in kilometres, using the map's spatial
     * reference; upload reads a result of 0 as no distance recorded.
     */
    public double getDistance(){
        SpatialReference sp = mapView.getSpatialReference();
        LinearUnit mLinearUnit = new LinearUnit(LinearUnit.Code.KILOMETER);
        return GeometryEngine.geodesicLength(route,sp,mLinearUnit);
    }

    /**
     * Shared by start, the location listener, upload and reset; each fresh start begins a new path
     * on it.
     */
    public Polyline route = new Polyline();
    public Point lastLocation = null;
    /**
     * Holds the start marker, the route line and, after a successful upload, the stop marker.
     */
    public GraphicsLayer graphicsLayer = new GraphicsLayer();
    public Date startTime = null;
    public Date lastTime = null;
    /**
     * Stays -1 until startInspect adds the line graphic, and the listener uses it to redraw that
     * same graphic.
     */
    int routeGraphicId = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.inspect_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(getString(R.string.act_title_inspect));

        // The base map is optional; without it only the graphics layer is added.
        Layer baseMap = GeDataCenterUtil.getBaseMap(this);
        if(baseMap != null){
            mapView.addLayer(baseMap,null);
        }
        // The graphics layer is added after the base map, so the markers and the route draw above
        // it.
        mapView.addLayer(graphicsLayer);
        mapView.setOnStatusChangedListener(new OnStatusChangedListener() {
            @Override
            public void onStatusChanged(Object o, STATUS status) {
                // The map is centred on the user only after it reports INITIALIZED.
                if (status == STATUS.INITIALIZED) {
                    mapView.centerAtLocation();
                }
            }
        });
    }

    @OnClick({R.id.btn_inspect_entry,
              R.id.btn_inspect_history,
              R.id.btn_inspect_start,
              R.id.btn_inspect_pause,
              R.id.btn_inspect_upload
    })
    public void OnButtonClick(View v){
        switch (v.getId()){
            case R.id.btn_inspect_entry:
                showInspectOptions();
                break;
            case R.id.btn_inspect_history:
                Intent intent = new Intent(this,InspectHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_inspect_start:
                startInspect();
                break;
            case R.id.btn_inspect_pause:
                pauseInspect();
                break;
            case R.id.btn_inspect_upload:
                uploadInspect();
                break;
        }
    }

    /**
     * Moves from Ready to Entry by swapping the entry panel for the inspection controls.
     */
    protected void showInspectOptions(){

        mapView.centerAtLocation();

        currentState = Entry;
        getSupportActionBar().setTitle(getString(R.string.act_title_inspect_start));
        entryLayout.setVisibility(View.GONE);
        optLayout.setVisibility(View.VISIBLE);
    }

    /**
     * With needConfirm set, the user must accept a dialog before quit runs; without it, quit runs
     * at once.
     */
    protected void confirmQuit(boolean needConfirm){
        if(needConfirm){
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            dialog.setTitle(R.string.hint)
                    .setMessage(getString(R.string.sure_to_quit_inspect))
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            quit();
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                // Cancel only closes the dialog, so the inspection goes on unchanged.
                public void onClick(DialogInterface dialog, int id) {
                }
            }).show();
        }else{
            quit();
        }
    }
    /**
     * Returns to Ready. resetInspect sets the title to the start title, and this method then
     * replaces it with the plain title.
     */
    protected void quit(){
        currentState = Ready;
        resetInspect();
        getSupportActionBar().setTitle(getString(R.string.act_title_inspect));
        entryLayout.setVisibility(View.VISIBLE);
        optLayout.setVisibility(View.GONE);
    }

    /**
     * Clears the timer, labels, location listener, route paths and graphics, but leaves
     * currentState to the caller.
     */
    protected void resetInspect(){
        getSupportActionBar().setTitle(getString(R.string.act_title_inspect_start));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        time = 0;
        timerHandler.removeCallbacks(timerTask);
        timerTask = null;
        tvTime.setText(R.string.label_inspect_default_time);
        tvDistance.setText(R.string.label_inspect_default_distance);

        btnPause.setVisibility(View.GONE);
        btnStart.setVisibility(View.VISIBLE);

        mapView.getLocationDisplayManager().setLocationListener(null);
        mapView.getLocationDisplayManager().setAutoPanMode(LocationDisplayManager.AutoPanMode.OFF);

        mapView.setRotationAngle(0, true);
        // Index 0 is removed once for each path because every removal shifts the remaining paths
        // down; with 2 paths, index 0 is removed twice.
        int pathCounts = route.getPathCount();
        for (int i = 0; i < pathCounts; i++) {
            route.removePath(0);
        }
        // After this, routeGraphicId still holds the old id until the next fresh start assigns a
        // new one.
        graphicsLayer.removeAll();
    }
    protected void startInspect(){
        // A new route needs a first position; before the first fix the start is refused.
        if(currentState != Pause && mapView.getLocationDisplayManager().getPoint() == null){
            ToastUtil.show(this, R.string.msg_location_fail);
            return;
        }
        // Finishing and then starting again clears the uploaded route before a new one begins.
        if(currentState == Finish){
            resetInspect();
        }
        // The state before Start decides between resuming the same path and beginning a new one.
        int oldState = currentState;
        currentState = Start;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        btnPause.setVisibility(View.VISIBLE);
        btnStart.setVisibility(View.GONE);

        // The null check keeps a second tick chain from starting, since each tick posts itself
        // again.
        if(timerTask == null) {
            timerTask = new TimerTick();
            timerHandler.postDelayed(timerTask, 1000);
        }

        // A resume from Pause keeps startTime and extends the existing path. Any other start
        // records a new start time, starts a path at the current point, and adds the start marker
        // and the line graphic.
        if(oldState != Pause){
            startTime = new Date();

            Point curLocation = mapView.getLocationDisplayManager().getPoint();
            lastLocation = curLocation;
            lastTime = new Date();
            route.startPath(curLocation);

            Graphic stopGraphic = new Graphic(curLocation, new PictureMarkerSymbol(ContextCompat.getDrawable(this, R.drawable.icon_route_start)));
            graphicsLayer.addGraphic(stopGraphic);

            Graphic graphic = new Graphic(route, new SimpleLineSymbol(ContextCompat.getColor(this, R.color.theme_blue), 5));
            // The id is kept so the listener can replace this graphic's geometry as points arrive.
            routeGraphicId = graphicsLayer.addGraphic(graphic);
        }
        // A new listener is attached on each start; pause, reset and upload detach it by setting
        // null.
        mapView.getLocationDisplayManager().setLocationListener(new InspectLocationListener());
        mapView.getLocationDisplayManager().setAutoPanMode(LocationDisplayManager.AutoPanMode.COMPASS);
        getSupportActionBar().setTitle(getString(R.string.act_title_inspect_ing));
    }

    /**
     * Stops the tick and the location listener but keeps time, route and startTime, so a later
     * start continues the same count and line.
     */
    protected void pauseInspect(){
        getSupportActionBar().setTitle(getString(R.string.act_title_inspect_pause));
        currentState = Pause;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        btnPause.setVisibility(View.GONE);
        btnStart.setVisibility(View.VISIBLE);

        timerHandler.removeCallbacks(timerTask);
        timerTask = null;

        mapView.getLocationDisplayManager().setLocationListener(null);
        mapView.getLocationDisplayManager().setAutoPanMode(LocationDisplayManager.AutoPanMode.OFF);
    }
    protected void uploadInspect(){
        // Only a running or paused inspection can be uploaded.
        if(currentState != Start && currentState != Pause){
            ToastUtil.show(this,R.string.msg_inspect_not_start);
            return;
        }
        // time counts ticks, one for each second spent running, so 0 means less than a full second
        // has been recorded.
        if(time == 0){
            ToastUtil.show(this,R.string.msg_inspect_time_na);
            return;
        }
        double distance = getDistance();
        if(distance == 0){
            ToastUtil.show(this,R.string.msg_inspect_distance_na);
            return;
        }

        // Finish is set before the request. Back then quits without asking, and a failed upload
        // sets the state back to Pause through pauseInspect.
        currentState = Finish;

        mapView.getLocationDisplayManager().setLocationListener(null);
        timerHandler.removeCallbacks(timerTask);
        timerTask = null;
        mapView.getLocationDisplayManager().setAutoPanMode(LocationDisplayManager.AutoPanMode.OFF);


        Date endTime = new Date();
        String startTimeString = DateTimeUtil.format(startTime,"yyyy-MM-dd HH:mm:ss");
        String endTimeString = DateTimeUtil.format(endTime,"yyyy-MM-dd HH:mm:ss");
        String userId = GeDataCenterUtil.getUserAccount(this);
        String shape = WktUtil.getWkt(route);
        // The arguments go in this order: start, end, seconds, kilometres, user id. They must
        // match the placeholders in the template, and the default locale decides how any number
        // the template formats is written.
        String url = String.format(Locale.getDefault(),TargetConfig.InspectUploadUrl(),startTimeString,endTimeString,time,distance,userId);
        System.out.println(url);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // The route geometry travels as the Shape parameter instead of inside the URL.
        paramMap.put("Shape", shape);

        HttpInfo info = HttpInfo.Builder().setUrl(url).addParams(paramMap).setRequestType(1).build();
        this.doHttpAsync(info, new com.evanokhttp3lib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                GetServiceResult data = info.getRetDetail(GetServiceResult.class);
                // Only a parsed result with status 1 counts as success; a null result or any other
                // status falls through to the failure toast.
                if (data != null && data.getStatus() == 1) {
                    ToastUtil.show(InspectActivity.this,R.string.msg_inspect_upload_success);
                    // The stop marker is placed at the last point the listener recorded.
                    Graphic stopGraphic = new Graphic(lastLocation, new PictureMarkerSymbol(ContextCompat.getDrawable(InspectActivity.this, R.drawable.icon_route_stop)));
                    graphicsLayer.addGraphic(stopGraphic);

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    btnPause.setVisibility(View.GONE);
                    btnStart.setVisibility(View.VISIBLE);
                    mapView.setRotationAngle(0,true);
                    getSupportActionBar().setTitle(getString(R.string.act_title_inspect_start));
                } else {
                    String msg;
                    if (data == null){
                        msg = getString(R.string.msg_common_unknown_error);
                    } else {
                        msg = data.getMessage();
                    }
                    ToastUtil.show(InspectActivity.this,getString(R.string.msg_inspect_upload_fail,msg));
                    // Pausing keeps the route and state, so the user can retry the upload or
                    // resume recording.
                    pauseInspect();
                }
            }

            @Override
            public void onFailure(HttpInfo info) {
                ToastUtil.show(InspectActivity.this,getString(R.string.msg_inspect_upload_fail,info.getRetDetail()));
                pauseInspect();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Ready leaves the activity, Entry and Finish return to Ready, and a running or paused
     * inspection asks for confirmation first.
     */
    protected void handleBack(){
        switch (currentState){
            case Ready :
                finish();
                break;
            case Entry:
                quit();
                break;
            case Start:
            case Pause:
                confirmQuit(true);
                break;
            case Finish:
                quit();
                break;
        }
    }


    /**
     * A running inspection ends with the activity: the tick and the location listener are released.
     */
    @Override
    protected void onDestroy() {
        timerHandler.removeCallbacks(timerTask);
        mapView.getLocationDisplayManager().setLocationListener(null);
        super.onDestroy();
    }

    /**
     * The handler belongs to the thread that creates the activity, so ticks run there and can
     * update tvTime.
     */
    protected Handler timerHandler = new Handler();
    protected TimerTick timerTask = null;
    /**
     * Each run adds one second, shows the formatted total and schedules itself again one second
     * later until its callbacks are removed.
     */
    private class TimerTick implements Runnable {
        @Override
        public void run() {
            time++;
            tvTime.setText(DateTimeUtil.formatTime(time));
            timerHandler.postDelayed(this,1000);
        }
    }


    private class InspectLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            System.out.println(mapView.getLocationDisplayManager().getPoint());
            // The point is taken from the location display manager, not from the Location
            // argument.
            Point curLocation = mapView.getLocationDisplayManager().getPoint();
            Date now = new Date();
            //if location not changed, skip.
            if (lastLocation != null &&
                curLocation.getX() == lastLocation.getX() &&
                curLocation.getY() == lastLocation.getY())
                return;

            //only record location every 1s
            if(now.getTime() - lastTime.getTime() > 1000 ) {
                lastLocation = curLocation;
                lastTime = now;
                //add this new point to polyline
                route.lineTo(curLocation);

                // The geometry of the existing line graphic is replaced instead of adding a new
                // graphic.
                graphicsLayer.updateGraphic(routeGraphicId,route);
                //get the length of whole polylne
                SpatialReference sp = mapView.getSpatialReference();
                LinearUnit mLinearUnit = new LinearUnit(LinearUnit.Code.KILOMETER);
                // The pattern shows two decimals, so 1.234 km is shown as "1.23" and 0.5 km as
                // "0.50".
                double allLength = GeometryEngine.geodesicLength(route,sp,mLinearUnit);
                //change string format
                DecimalFormat df = new DecimalFormat("######0.00");
                // 将数据显示到TextView
                tvDistance.setText(df.format(allLength));
            }
        }
        /**
         * Provider and status callbacks do nothing; only position changes are handled.
         */
        public void onProviderDisabled(String provider) {

        }
        public void onProviderEnabled(String provider) {

        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
