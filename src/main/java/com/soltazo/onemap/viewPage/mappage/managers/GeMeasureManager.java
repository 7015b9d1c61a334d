/*
 * Measures distances, areas and point coordinates on the map by running a sketch session and
 * showing the live result in the map view's callout. The constructor creates a sketch manager with
 * this object as its change listener, and inflates one callout view whose undo, clear and copy
 * buttons act on that sketch. Each sketch change reaches didChange, which hands the geometry to
 * showMeasure; showMeasure picks a formatter by geometry type and then moves or opens the callout.
 * Point picking hides undo and clear and shows copy, and that button layout stays in place until
 * stopMeasurePoint restores it.
 */
package com.soltazo.onemap.viewPage.mappage.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.esri.android.map.Callout;
import com.esri.core.geometry.AreaUnit;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.LinearUnit;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.soltazo.onemap.R;
import com.soltazo.onemap.config.TargetConfig;
import com.soltazo.onemap.util.LogUtil;
import com.mitatro.onemap.arcgiskit.map.GeoneMapView;
import com.mitatro.onemap.arcgiskit.map.manager.SketchManager;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.SystemUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

import java.text.DecimalFormat;

public class GeMeasureManager implements SketchManager.SketchChangeListener {

    protected GeoneMapView mMapView;
    protected Context mContext;
    protected SketchManager sketchManager;

    private Callout mCallout;
    private View mCalloutRoot;

    public GeMeasureManager(Context context, GeoneMapView mapView) {
        mContext = context;
        mMapView = mapView;

        // The sketch manager is created from the map view under its own key, and every edit it
        // records comes back through didChange.
        sketchManager = mapView.generateSketchManager("MAP_MEASURE");
        sketchManager.setSketchChangeListener(this);

        // Both this class and GeMeetingManager take their callout from the map view, and
        // hideCallOut resets its content.
        mCallout = mMapView.getCallout();
        // The view is inflated once with no parent and reused for every show, so the button
        // listeners set below apply to every measurement.
        mCalloutRoot = LayoutInflater.from(mContext).inflate(R.layout.measure_callout_content, null);
        ImageButton undoBtn = mCalloutRoot.findViewById(R.id.undoBtn);
        undoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Undo removes the last sketch step; the callout is then refreshed only if the
                // sketch manager reports a change through didChange.
                LogUtil.info(mContext, "撤销测量");
                sketchManager.undoDraw();
            }
        });

        ImageButton resetBtn = mCalloutRoot.findViewById(R.id.resetBtn);
        resetBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.info(mContext, "清空测量");
                // Clearing needs confirmation: only the positive button calls clearMeasure, and
                // the negative button just dismisses the dialog.
                new AlertDialog.Builder(mContext).setTitle(R.string.hint)
                        .setMessage(mContext.getString(R.string.sure_to_clear_measure))
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                clearMeasure();
                            }
                        }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });
        ImageButton copyBtn = mCalloutRoot.findViewById(R.id.copyBtn);
        copyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.info(mContext, "复制坐标");
                Geometry currentGeom = sketchManager.getCurrentGeometry();
                // Copying only acts when the current sketch geometry is a Point, so in line or
                // polygon mode the button does nothing.
                if(currentGeom instanceof  Point)
                {
                    Point p=(Point)currentGeom;
                    // The clipboard text is "x,y" with raw doubles, e.g. X 120.5 and Y 30.25 give
                    // "120.5,30.25".
                    SystemUtil.addToClipboard(mContext,p.getX()+","+p.getY());
                    ToastUtil.show(mContext, R.string.msg_clipboard_success);
                }
            }
        });

    }

    /**
     * 开启新的距离测量
     */
    public void startMeasureLine() {
        sketchManager.startDraw("drawpolyline");
    }

    /**
     * 停止测量距离
     */
    public void stopMeasureLine() {
        sketchManager.endDraw();
        hideCallOut();
    }

    /**
     * Ends the sketch and hides the callout like stopMeasureLine and stopMeasurePolygon, but it
     * does not restore the button visibility that point mode changed.
     */
    public void stopMeasure()
    {
        sketchManager.endDraw();
        hideCallOut();
    }

    /**
     * 开启新的面积测量
     */
    public void startMeasurePolygon() {
        sketchManager.startDraw("drawpolygon");
    }

    /**
     * 停止测量面积
     */
    public void stopMeasurePolygon() {
        sketchManager.endDraw();
        hideCallOut();

    }

    /**
     * 开启新的坐标拾取
     */
    public void startMeasurePoint() {
        //坐标拾取，不显示【撤销测量】和【清空测量】按钮，只显示【复制坐标】按钮
        ImageButton undoBtn = mCalloutRoot.findViewById(R.id.undoBtn);
        undoBtn.setVisibility(View.GONE);
        ImageButton resetBtn = mCalloutRoot.findViewById(R.id.resetBtn);
        resetBtn.setVisibility(View.GONE);
        ImageButton copyBtn = mCalloutRoot.findViewById(R.id.copyBtn);
        copyBtn.setVisibility(View.VISIBLE);
        sketchManager.startDraw("drawpoint");

    }

    /**
     * 停止测量坐标
     */
    public void stopMeasurePoint() {
        // Puts back the line and polygon button set (undo and clear visible, copy hidden) before
        // ending the sketch.
        ImageButton undoBtn = mCalloutRoot.findViewById(R.id.undoBtn);
        undoBtn.setVisibility(View.VISIBLE);
        ImageButton resetBtn = mCalloutRoot.findViewById(R.id.resetBtn);
        resetBtn.setVisibility(View.VISIBLE);
        ImageButton copyBtn = mCalloutRoot.findViewById(R.id.copyBtn);
        copyBtn.setVisibility(View.GONE);
        sketchManager.endDraw();
        hideCallOut();
    }

    private void showCallOut(Point midPt, String content) {
        // The text is set first so that both the move and the show branches display the new value.
        updateCallOutText(content);

        // A callout that is already visible is only moved to the new anchor, so the same view
        // stays attached while the sketch changes.
        if (mCallout.isShowing()) {
            mCallout.move(midPt);
        } else {
            mCallout.show(midPt, mCalloutRoot);
        }
    }

    private void updateCallOutText(String content) {
        TextView contentTextView = mCalloutRoot.findViewById(R.id.contentView);
        contentTextView.setText(content);
    }

    /**
     * 隐藏气泡
     */
    void hideCallOut() {
        mCallout.hide();
        // The content is reset to null after hiding, so the next showCallOut call passes
        // mCalloutRoot to show again.
        mCallout.setContent(null);
    }

    /**
     * 清空测量
     */
    void clearMeasure() {
        // Reached from the clear button's confirmation dialog, and it hides the callout along with
        // the drawn geometry.
        sketchManager.clearDraw();
        hideCallOut();
    }

    ///////////////////////////////////////////////
    //    以下测量算法与距离单位定义          		 //
    ///////////////////////////////////////////////

    /**
     * 获取面积
     *
     * @param polygon
     */
    private String getFormattedArea(Polygon polygon) {
        // 测量面积单位为“亩”
        if (StringUtil.isEqual(TargetConfig.AppId, "syonemap") || TargetConfig.AppId.startsWith("qzonemap")) {
            // For these app ids the area is computed in square metres and shown in mu: 10000 m²
            // divided by 666.667 gives 14.99999…, which is formatted as "15.00亩".
            double result = GeometryEngine.geodesicArea(polygon, mMapView.getSpatialReference(), new AreaUnit(
                    AreaUnit.Code.SQUARE_METER));
            result = result / 666.667;
            // The pattern always prints two decimals and at least one integer digit, e.g. 0.5
            // becomes "0.50".
            DecimalFormat decimalFormat = new DecimalFormat("######0.00");
            return decimalFormat.format(result) + "亩";
        }

        // Otherwise the area is computed in hectares. Values above 100 are divided by 100 and
        // labelled as km², so 250 ha shows "2.50" plus the km² unit, while exactly 100 ha stays in
        // hectares.
        double result = GeometryEngine.geodesicArea(polygon, mMapView.getSpatialReference(), new AreaUnit(
                AreaUnit.Code.HECTARE));
        String unit = mContext.getString(R.string.measure_unit_ha);
        if (result > 100) {
            result = result / 100;
            unit = mContext.getString(R.string.measure_unit_km2);
        }
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        return decimalFormat.format(result) + unit;
    }

    /**
     * 获取线段长度
     *
     * @param polyline
     */
    protected String getFormattedLength(Polyline polyline) {
        // Length is computed in metres. Values above 1000 switch to kilometres, so 1500 m shows
        // "1.50" plus the km unit, while exactly 1000 m shows "1000.00" plus the metre unit.
        double result = GeometryEngine.geodesicLength(polyline, mMapView.getSpatialReference(),
                new LinearUnit(LinearUnit.Code.METER));
        String unit = mContext.getString(R.string.measure_unit_m);
        if (result > 1000) {
            result = result / 1000;
            unit = mContext.getString(R.string.measure_unit_km);
        }
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        return decimalFormat.format(result) + unit;
    }

    /**
     * 获取坐标文本
     *
     * @param point
     */
    protected String getFormattedCoordinate(Point point) {
        double x=point.getX();
        double y=point.getY();
        // The coordinates are not rounded, and the CR LF puts X and Y on separate lines in the
        // callout.
        return "X："+x+"\r\nY："+y;
    }

    ///////////////////////////////////////////////
    //    以下测量中，接口监听					     //
    ///////////////////////////////////////////////
    @Override
    public void didChange(Geometry geometry, Point fromMapPoint, Point currentMapPoint) {
        // The current map point is ignored, and the callout is anchored at fromMapPoint.
        showMeasure(geometry, fromMapPoint);
    }

    /**
     * 显示测量内容。
     *
     * @param geometry 测量图形数据
     * @param pt       显示位置（Callout气泡显示时，尖头指向位置）
     */
    protected void showMeasure(Geometry geometry, Point pt) {
        // A null anchor point hides the callout instead of showing a result.
        if (pt == null) {
            hideCallOut();
        } else {
            // 获取量测结果
            String text = "";
            if (geometry instanceof Polyline) {
                Polyline line = (Polyline) geometry;
                text = getFormattedLength(line);
            }
            //面绘制
            else if (geometry instanceof Polygon) {
                Polygon polygon = (Polygon) geometry;
                text = getFormattedArea(polygon);
            }
            //点绘制（采点）
            else if (geometry instanceof  Point)
            {
                // For point sketches the text is built from the anchor point passed in, not from
                // the geometry object.
                text=getFormattedCoordinate(pt);
            }
            else {
                // Any other geometry type shows the measure-error label in the callout.
                text = mContext.getString(R.string.label_measure_error);
            }
            showCallOut(pt, text);

        }
    }

}
