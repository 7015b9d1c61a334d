/*
 * Touch handling here knows only a tap and a one-finger pan, with no pinch or double-tap zoom and
 * no rotation, whereas the runtime's map view supports those gestures.
 */
package com.esri.android.map;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.AngularUnit;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map runtime's map view (the real runtime cannot be had), a plain renderer: an
 * ordered layer list (index -1 = on top); once its first layer has initialised, the map takes that
 * layer's spatial reference (else WKID 4490) and initial or full extent and posts
 * onStatusChanged(this, INITIALIZED) once on the main looper. The viewport is a centre and a
 * resolution (map units per pixel); scales are at 96 dpi. After each extent change the layers are
 * asked for their content in view. A tap (down and up without moving) goes to the single-tap
 * listener, a drag pans; a set OnTouchListener sees the touches first, as for any view.
 */
public class MapView extends ViewGroup {
    private static final double DEGREE_METERS = Math.PI * 6378137 / 180;
    private static final double DOTS_PER_METER = 96 / 0.0254;

    private final List<Layer> layers = new ArrayList<Layer>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Callout callout = new Callout(this);
    private final LocationDisplayManager locationDisplayManager = new LocationDisplayManager(this);
    private Layer firstLayer;
    private boolean initialized;
    private SpatialReference spatialReference;
    private Envelope maxExtent;
    private double centerX = Double.NaN;
    private double centerY = Double.NaN;
    private double resolution = Double.NaN;
    private Envelope pendingExtent;
    private OnStatusChangedListener onStatusChangedListener;
    private OnZoomListener onZoomListener;
    private OnSingleTapListener onSingleTapListener;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public int addLayer(Layer layer) {
        return addLayer(layer, -1);
    }

    public int addLayer(Layer layer, int index) {
        int at = index < 0 || index > layers.size() ? layers.size() : index;
        layers.add(at, layer);
        layer.map = this;
        if (firstLayer == null) {
            firstLayer = layer;
            main.post(new Runnable() {
                @Override
                public void run() {
                    initialize();
                    refresh();
                }
            });
        }
        refresh();
        return at;
    }

    public void removeLayer(Layer layer) {
        if (layers.remove(layer)) {
            layer.map = null;
            invalidate();
        }
    }

    public Layer[] getLayers() {
        return layers.toArray(new Layer[0]);
    }

    public Layer getLayer(int index) {
        return layers.get(index);
    }

    /** From a layer's executor: initialise the map if it waited for this layer, then ask for content. */
    void layerStatusChanged() {
        main.post(new Runnable() {
            @Override
            public void run() {
                initialize();
                refresh();
            }
        });
    }

    private void initialize() {
        if (initialized || firstLayer == null || firstLayer.getStatus() == null) {
            return;
        }
        initialized = true;
        SpatialReference layerReference = firstLayer.getSpatialReference();
        spatialReference = layerReference != null ? layerReference : SpatialReference.create(4490);
        Envelope extent = firstLayer.getInitialExtent() != null ? firstLayer.getInitialExtent() : firstLayer.getFullExtent();
        maxExtent = firstLayer.getFullExtent() != null ? firstLayer.getFullExtent()
                : extent != null ? extent : new Envelope(-180, -90, 180, 90);
        if (Double.isNaN(resolution)) {
            applyExtent(extent != null ? extent : maxExtent);
        }
        if (onStatusChangedListener != null) {
            onStatusChangedListener.onStatusChanged(this, OnStatusChangedListener.STATUS.INITIALIZED);
        }
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        onStatusChangedListener = listener;
    }

    /**
     * The zoom listener is only stored; this stub never calls it, while the runtime notifies it
     * before and after each zoom.
     */
    public void setOnZoomListener(OnZoomListener listener) {
        onZoomListener = listener;
    }

    public OnZoomListener getOnZoomListener() {
        return onZoomListener;
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        onSingleTapListener = listener;
    }

    /** Null before the map has an extent. */
    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    /** Null before the map has initialised. */
    public Envelope getMaxExtent() {
        return maxExtent;
    }

    public Callout getCallout() {
        return callout;
    }

    public LocationDisplayManager getLocationDisplayManager() {
        return locationDisplayManager;
    }

    /** Kept only: the stand-in draws north up. */
    public void setRotationAngle(double degrees, boolean animated) {
    }

    /** Null before the map has an extent. */
    public Point toMapPoint(float x, float y) {
        if (Double.isNaN(resolution)) {
            return null;
        }
        return new Point(centerX + (x - getWidth() / 2.0) * resolution, centerY - (y - getHeight() / 2.0) * resolution);
    }

    /** Null before the map has an extent. */
    public Point toScreenPoint(Point point) {
        if (point == null || Double.isNaN(resolution)) {
            return null;
        }
        return new Point((point.getX() - centerX) / resolution + getWidth() / 2.0,
                (centerY - point.getY()) / resolution + getHeight() / 2.0);
    }

    /** Null before the map has an extent. */
    public Point getCenter() {
        return Double.isNaN(centerX) ? null : new Point(centerX, centerY);
    }

    /**
     * The animated flag is ignored and the centre jumps at once, unlike the runtime, which
     * animates the pan when asked.
     */
    public void centerAt(Point center, boolean animated) {
        centerX = center.getX();
        centerY = center.getY();
        if (pendingExtent != null) {
            pendingExtent = new Envelope(center, pendingExtent.getWidth(), pendingExtent.getHeight());
        }
        refresh();
    }

    public void zoomToResolution(Point center, double resolution) {
        this.resolution = resolution;
        pendingExtent = null;
        centerAt(center, false);
    }

    public void zoomToScale(Point center, double scale) {
        zoomToResolution(center, scale / (unitMeters() * DOTS_PER_METER));
    }

    /** The scale denominator at 96 dpi; NaN before the map has an extent. */
    public double getScale() {
        return resolution * unitMeters() * DOTS_PER_METER;
    }

    /** Shows the geometry's envelope whole; a point only moves the centre. */
    public void setExtent(Geometry geometry) {
        Envelope envelope = envelopeOf(geometry);
        if (envelope == null) {
            return;
        }
        if (envelope.getXMax() == envelope.getXMin() && envelope.getYMax() == envelope.getYMin()) {
            centerAt(new Point(envelope.getXMin(), envelope.getYMin()), false);
        } else {
            applyExtent(envelope);
            refresh();
        }
    }

    private double unitMeters() {
        return spatialReference == null || spatialReference.getUnit() instanceof AngularUnit ? DEGREE_METERS : 1;
    }

    /** Before the view has a size, the extent is applied again once it has one. */
    private void applyExtent(Envelope extent) {
        centerX = (extent.getXMin() + extent.getXMax()) / 2;
        centerY = (extent.getYMin() + extent.getYMax()) / 2;
        pendingExtent = getWidth() == 0 || getHeight() == 0 ? extent : null;
        resolution = Math.max((extent.getXMax() - extent.getXMin()) / Math.max(1, getWidth()),
                (extent.getYMax() - extent.getYMin()) / Math.max(1, getHeight()));
    }

    private static Envelope envelopeOf(Geometry geometry) {
        if (geometry == null || geometry.isEmpty()) {
            return null;
        }
        Envelope envelope = new Envelope();
        geometry.queryEnvelope(envelope);
        return envelope;
    }

    /** Redraws, moves the callout and asks the visible, initialised layers for the content in view. */
    void refresh() {
        invalidate();
        if (callout.isShowing()) {
            requestLayout();
        }
        if (Double.isNaN(resolution) || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Point topLeft = toMapPoint(0, 0);
        Point bottomRight = toMapPoint(getWidth(), getHeight());
        Envelope extent = new Envelope(topLeft.getX(), bottomRight.getY(), bottomRight.getX(), topLeft.getY());
        for (Layer layer : layers) {
            if (layer.isVisible() && layer.isInitialized()) {
                layer.request(this, extent, resolution);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingExtent != null) {
            applyExtent(pendingExtent);
        }
        refresh();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        callout.layout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Layer layer : layers) {
            if (layer.isVisible()) {
                layer.draw(canvas, this);
            }
        }
        locationDisplayManager.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging && !Double.isNaN(resolution)) {
                    centerX -= (x - lastX) * resolution;
                    centerY += (y - lastY) * resolution;
                    invalidate();
                    if (callout.isShowing()) {
                        requestLayout();
                    }
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    refresh();
                } else if (onSingleTapListener != null) {
                    onSingleTapListener.onSingleTap(x, y);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
