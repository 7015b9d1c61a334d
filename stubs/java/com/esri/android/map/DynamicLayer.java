/*
 * The image and its extent are written on an executor thread and read in draw. The generation
 * counter lets only the newest request replace them.
 */
package com.esri.android.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.io.UserCredentials;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the map runtime's dynamic (one image per view) layer (the real runtime cannot be
 * had): after each extent change it asks getImage(width, height, extent) on the service executor
 * and draws the latest image that decodes over the extent it was made for.
 */
public abstract class DynamicLayer extends Layer {
    private final AtomicInteger generation = new AtomicInteger();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private volatile Bitmap image;
    private volatile Envelope imageExtent;

    protected DynamicLayer(String url, UserCredentials credentials, boolean initLayer) {
        super(url, credentials, initLayer);
    }

    protected abstract byte[] getImage(int width, int height, Envelope extent) throws Exception;

    @Override
    void request(final MapView map, final Envelope extent, double resolution) {
        final int requested = generation.incrementAndGet();
        final int width = map.getWidth();
        final int height = map.getHeight();
        try {
            getServiceExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    if (requested != generation.get()) {
                        return;
                    }
                    try {
                        byte[] bytes = getImage(width, height, extent);
                        Bitmap bitmap = bytes == null || bytes.length == 0 ? null
                                : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (bitmap != null && requested == generation.get()) {
                            imageExtent = extent;
                            image = bitmap;
                            map.postInvalidate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    @Override
    void draw(Canvas canvas, MapView map) {
        Bitmap bitmap = image;
        Envelope extent = imageExtent;
        if (bitmap == null) {
            return;
        }
        Point topLeft = map.toScreenPoint(new Point(extent.getXMin(), extent.getYMax()));
        Point bottomRight = map.toScreenPoint(new Point(extent.getXMax(), extent.getYMin()));
        paint.setAlpha((int) (255 * getOpacity()));
        canvas.drawBitmap(bitmap, null, new RectF((float) topLeft.getX(), (float) topLeft.getY(),
                (float) bottomRight.getX(), (float) bottomRight.getY()), paint);
    }
}
