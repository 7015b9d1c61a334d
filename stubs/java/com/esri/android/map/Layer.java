/*
 * Opacity set on a layer is only stored and a repaint requested; this stub's map never applies it
 * when drawing, while the runtime draws each layer with its opacity.
 */
package com.esri.android.map;

import android.graphics.Canvas;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.UserCredentials;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the map runtime's layer (the real runtime cannot be had): name, visibility,
 * opacity, URL, credentials, extents and spatial reference, a status that turns INITIALIZED in
 * initLayer(), and a one-thread executor on which the layer initialises and fetches its content.
 */
public abstract class Layer {
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final ThreadFactory DAEMONS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "layer-service");
            thread.setDaemon(true);
            return thread;
        }
    };

    protected long nativeHandle;
    private final String url;
    private final UserCredentials credentials;
    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), DAEMONS);
    private String name;
    private boolean visible = true;
    private float opacity = 1;
    private SpatialReference spatialReference;
    private Envelope fullExtent;
    private Envelope initialExtent;
    private volatile OnStatusChangedListener.STATUS status;
    volatile MapView map;

    /** With initLayer the native handle is made at once; initLayer() itself runs where the subclass says. */
    protected Layer(String url, UserCredentials credentials, boolean initLayer) {
        this.url = url;
        this.credentials = credentials;
        executor.allowCoreThreadTimeOut(true);
        if (initLayer) {
            nativeHandle = create();
        }
    }

    protected long create() {
        return HANDLES.incrementAndGet();
    }

    public long getID() {
        return nativeHandle;
    }

    protected void initLayer() {
        if (nativeHandle == 0) {
            nativeHandle = create();
        }
        changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
    }

    /** Runs initLayer() on the service executor. */
    protected void initLayerLater() {
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    initLayer();
                }
            });
        } catch (RejectedExecutionException e) {
            changeStatus(OnStatusChangedListener.STATUS.INITIALIZATION_FAILED);
        }
    }

    protected void changeStatus(OnStatusChangedListener.STATUS status) {
        this.status = status;
        MapView mapView = map;
        if (mapView != null) {
            mapView.layerStatusChanged();
        }
    }

    OnStatusChangedListener.STATUS getStatus() {
        return status;
    }

    public boolean isInitialized() {
        return status == OnStatusChangedListener.STATUS.INITIALIZED;
    }

    public ExecutorService getServiceExecutor() {
        return executor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (map != null) {
            map.refresh();
        }
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        if (map != null) {
            map.postInvalidate();
        }
    }

    public String getUrl() {
        return url;
    }

    public UserCredentials getCredentials() {
        return credentials;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    protected void setDefaultSpatialReference(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    public Envelope getFullExtent() {
        return fullExtent;
    }

    protected void setFullExtent(Envelope fullExtent) {
        this.fullExtent = fullExtent;
    }

    public Envelope getInitialExtent() {
        return initialExtent;
    }

    protected void setInitialExtent(Envelope initialExtent) {
        this.initialExtent = initialExtent;
    }

    /** Asks for the content in view; called on the main thread after the map's extent changes. */
    void request(MapView map, Envelope extent, double resolution) {
    }

    /** Draws what has arrived; called from the map's onDraw. */
    void draw(Canvas canvas, MapView map) {
    }

    /** "a/b?k=v" with "/x" gives "a/b/x?k=v". */
    protected static String withPath(String url, String path) {
        int query = url.indexOf('?');
        return query < 0 ? url + path : url.substring(0, query) + path + url.substring(query);
    }
}
