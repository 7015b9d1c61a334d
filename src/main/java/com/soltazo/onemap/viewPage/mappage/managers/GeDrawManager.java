/*
 * Lets the user draw a polygon on the map, with a floating callout of undo, reset and commit
 * buttons that follows the sketch. The constructor gets a sketch manager from the map, registers
 * for its change events, and wires the buttons once. startDraw clears any earlier shape and begins
 * a polygon. Each sketch change then moves or hides the callout through didChange. Commit turns
 * the current geometry into WKT and passes it to the registered listener, and endDraw stops
 * sketching and hides the callout.
 */
package com.soltazo.onemap.viewPage.mappage.managers;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.esri.android.map.Callout;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.soltazo.onemap.R;
import com.mitatro.onemap.arcgiskit.map.GeoneMapView;
import com.mitatro.onemap.arcgiskit.map.manager.SketchManager;
import com.mitatro.onemap.arcgiskit.util.WktUtil;

public class GeDrawManager implements SketchManager.SketchChangeListener {
    protected Activity activity;
    protected GeoneMapView mapView;
    /**
     * This sketch manager does all drawing for this class; its change events come back through
     * didChange.
     */
    protected SketchManager sketchManager;

    /**
     * The map's single callout is shared; mCalloutRoot is the one content view reused for every
     * show, and the buttons are its children.
     */
    private Callout mCallout;
    private View mCalloutRoot;

    protected onDrawListener drawListener;

    public onDrawListener getOnDrawListener() {
        return drawListener;
    }

    public void setOnDrawListener(onDrawListener onDrawListener) {
        this.drawListener = onDrawListener;
    }

    public interface onDrawListener {
        void onCommit(String wkt);
    }

    @Override
    public void didChange(Geometry geometry, Point midPoint, Point movePoint) {
        refreshCallout(geometry, midPoint);
    }

    public GeDrawManager(Activity context, GeoneMapView mapView) {
        activity = context;
        this.mapView = mapView;
        // This instance registers itself, so each sketch change calls refreshCallout with the
        // sketch's midpoint.
        sketchManager = mapView.generateSketchManager("MAP_DRAW");
        sketchManager.setSketchChangeListener(this);
        mCallout = this.mapView.getCallout();
        // The content is inflated once with no parent, so the same view can be handed to the
        // callout each time it opens.
        mCalloutRoot = LayoutInflater.from(activity).inflate(R.layout.draw_callout_content, null);
        ImageButton undoBtn = mCalloutRoot.findViewById(R.id.undoBtn);
        undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sketchManager.undoDraw();
            }
        });
        ImageButton resetBtn = mCalloutRoot.findViewById(R.id.resetBtn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset asks for confirmation first. OK clears the sketch and hides the callout;
                // cancel leaves everything unchanged.
                new AlertDialog.Builder(activity).setTitle(R.string.hint).setMessage("重新选择？").setPositiveButton
                        (R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearDrawing();
                            }
                        }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
        ImageButton commitBtn = mCalloutRoot.findViewById(R.id.commitBtn);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commit neither ends drawing nor clears the shape. The WKT reaches a listener
                // only if one has been set.
                String wkt = WktUtil.getWkt(GeDrawManager.this.getResult());
                //提交图形后
                if(drawListener!=null){
                    drawListener.onCommit(wkt);
                }
            }
        });
    }

    public void startDraw() {
        // Clearing first hides the callout and empties the sketch, so each polygon starts fresh.
        clearDrawing();

        // The three buttons are made visible again on every start.
        ImageButton undoBtn = mCalloutRoot.findViewById(R.id.undoBtn);
        undoBtn.setVisibility(View.VISIBLE);
        ImageButton resetBtn = mCalloutRoot.findViewById(R.id.resetBtn);
        resetBtn.setVisibility(View.VISIBLE);
        ImageButton commitBtn = mCalloutRoot.findViewById(R.id.commitBtn);
        commitBtn.setVisibility(View.VISIBLE);

        sketchManager.startDraw("drawpolygon");
    }

    public void endDraw() {
        sketchManager.endDraw();
        hideCallout();
    }

    public Geometry getResult() {
        return sketchManager.getCurrentGeometry();
    }

    /**
     * An open callout is only moved to the new point; a closed one is opened there with the shared
     * content view.
     */
    private void showCallOut(Point midPt, String content) {
        updateCallOutText(content);
        if (mCallout.isShowing()) {
            mCallout.move(midPt);
        } else {
            mCallout.show(midPt, mCalloutRoot);
        }

    }

    private void updateCallOutText(String aContent) {
        TextView contentTextView = mCalloutRoot.findViewById(R.id.contentView);
        contentTextView.setText(aContent);
    }

    void hideCallout() {
        mCallout.hide();
        // Clearing the content detaches the shared view; the next showCallOut passes it in again.
        mCallout.setContent(null);
    }

    void clearDrawing() {
        sketchManager.clearDraw();
        hideCallout();
    }

    /**
     * A null midpoint hides the callout. Otherwise the callout goes to the midpoint with empty
     * text, so the text view is blanked on every sketch change.
     */
    protected void refreshCallout(Geometry geometry, Point midPt) {
        if (midPt == null) {
            hideCallout();
            return;
        } else {
            showCallOut(midPt, "");
        }
    }
}
