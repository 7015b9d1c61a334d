package com.esri.android.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.io.UserCredentials;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * Stand-in for the map runtime's tiled layer (the real runtime cannot be had): for the map's
 * extent it picks the level nearest the map's resolution, asks getTile(level, col, row) on the
 * service executor for each tile in view, and draws the tiles that decode.
 */
public abstract class TiledServiceLayer extends Layer {
    private static final int MAX_TILES = 100;

    private TileInfo tileInfo;
    private volatile int tileLevel = -1;
    private final Map<String, Bitmap> tiles = new ConcurrentHashMap<String, Bitmap>();
    private final Set<String> pending = ConcurrentHashMap.newKeySet();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public TiledServiceLayer(String url) {
        this(url, null, true);
    }

    public TiledServiceLayer(boolean initLayer) {
        this(null, null, initLayer);
    }

    protected TiledServiceLayer(String url, UserCredentials credentials, boolean initLayer) {
        super(url, credentials, initLayer);
    }

    public TileInfo getTileInfo() {
        return tileInfo;
    }

    protected void setTileInfo(TileInfo tileInfo) {
        this.tileInfo = tileInfo;
    }

    protected abstract byte[] getTile(int level, int col, int row) throws Exception;

    @Override
    void request(final MapView map, Envelope extent, double resolution) {
        TileInfo info = tileInfo;
        if (info == null) {
            return;
        }
        final int level = nearestLevel(info, resolution);
        if (level != tileLevel) {
            tiles.clear();
            tileLevel = level;
        }
        double spanX = info.resolutions[level] * info.tileWidth;
        double spanY = info.resolutions[level] * info.tileHeight;
        int col0 = Math.max(0, (int) Math.floor((extent.getXMin() - info.origin.getX()) / spanX));
        int col1 = (int) Math.floor((extent.getXMax() - info.origin.getX()) / spanX);
        int row0 = Math.max(0, (int) Math.floor((info.origin.getY() - extent.getYMax()) / spanY));
        int row1 = (int) Math.floor((info.origin.getY() - extent.getYMin()) / spanY);
        if (col1 < col0 || row1 < row0 || (long) (col1 - col0 + 1) * (row1 - row0 + 1) > MAX_TILES) {
            return;
        }
        for (int row = row0; row <= row1; row++) {
            for (int col = col0; col <= col1; col++) {
                final String key = level + "/" + row + "/" + col;
                if (tiles.containsKey(key) || !pending.add(key)) {
                    continue;
                }
                final int r = row;
                final int c = col;
                try {
                    getServiceExecutor().submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                byte[] bytes = getTile(level, c, r);
                                Bitmap bitmap = bytes == null || bytes.length == 0 ? null
                                        : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                if (bitmap != null && level == tileLevel) {
                                    tiles.put(key, bitmap);
                                    map.postInvalidate();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                pending.remove(key);
                            }
                        }
                    });
                } catch (RejectedExecutionException e) {
                    pending.remove(key);
                }
            }
        }
    }

    private static int nearestLevel(TileInfo info, double resolution) {
        int best = 0;
        for (int i = 1; i < info.levels && i < info.resolutions.length; i++) {
            if (Math.abs(Math.log(info.resolutions[i] / resolution))
                    < Math.abs(Math.log(info.resolutions[best] / resolution))) {
                best = i;
            }
        }
        return best;
    }

    @Override
    void draw(Canvas canvas, MapView map) {
        TileInfo info = tileInfo;
        paint.setAlpha((int) (255 * getOpacity()));
        for (Map.Entry<String, Bitmap> tile : tiles.entrySet()) {
            String[] lrc = tile.getKey().split("/");
            double res = info.resolutions[Integer.parseInt(lrc[0])];
            double x = info.origin.getX() + Integer.parseInt(lrc[2]) * res * info.tileWidth;
            double y = info.origin.getY() - Integer.parseInt(lrc[1]) * res * info.tileHeight;
            Point topLeft = map.toScreenPoint(new Point(x, y));
            Point bottomRight = map.toScreenPoint(new Point(x + res * info.tileWidth, y - res * info.tileHeight));
            if (topLeft != null && bottomRight != null) {
                canvas.drawBitmap(tile.getValue(), null, new RectF((float) topLeft.getX(), (float) topLeft.getY(),
                        (float) bottomRight.getX(), (float) bottomRight.getY()), paint);
            }
        }
    }

    /** The tile grid: origin (top left), scales and resolutions per level, dpi and tile size in pixels. */
    public static class TileInfo {
        /**
         * These fields are readable only within this package here, whereas the real TileInfo
         * exposes them through public getters such as getOrigin and getResolutions.
         */
        final Point origin;
        final double[] scales;
        final double[] resolutions;
        final int levels;
        final int dpi;
        final int tileWidth;
        final int tileHeight;

        public TileInfo(Point origin, double[] scales, double[] resolutions, int levels, int dpi,
                        int tileWidth, int tileHeight) {
            this.origin = origin;
            this.scales = scales;
            this.resolutions = resolutions;
            this.levels = levels;
            this.dpi = dpi;
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
        }
    }
}
