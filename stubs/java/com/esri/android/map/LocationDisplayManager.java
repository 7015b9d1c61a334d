/*
 * Only the default symbol is ever drawn, so without one no location is shown, unlike the runtime's
 * built-in location symbol; the compass and navigation pan modes only recentre the map here, while
 * the runtime also rotates it.
 */
package com.esri.android.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.symbol.PictureMarkerSymbol;

/**
 * Stand-in for the map runtime's location display (the real runtime cannot be had): start() takes
 * Android's last known location and listens for GPS updates; getPoint() gives the location in the
 * map's spatial reference; updates go to the set listener and, unless the pan mode is OFF,
 * centre the map. The location is drawn with the default symbol.
 */
public class LocationDisplayManager {
    public enum AutoPanMode {
        OFF, LOCATION, COMPASS, NAVIGATION
    }

    private final MapView map;
    private boolean started;
    private Location location;
    private LocationListener locationListener;
    private AutoPanMode autoPanMode = AutoPanMode.OFF;
    private PictureMarkerSymbol defaultSymbol;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            location = newLocation;
            Point point = getPoint();
            if (autoPanMode != AutoPanMode.OFF && point != null) {
                map.centerAt(point, true);
            }
            map.invalidate();
            if (locationListener != null) {
                locationListener.onLocationChanged(newLocation);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    LocationDisplayManager(MapView map) {
        this.map = map;
    }

    public void start() {
        LocationManager manager = (LocationManager) map.getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getAllProviders()) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, updates, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    /** The last location in the map's spatial reference (WGS84 before the map has one); null without a fix. */
    public Point getPoint() {
        if (location == null) {
            return null;
        }
        Point point = new Point(location.getLongitude(), location.getLatitude());
        SpatialReference target = map.getSpatialReference();
        if (target == null || target.getID() == 4326) {
            return point;
        }
        return (Point) GeometryEngine.project(point, SpatialReference.create(4326), target);
    }

    public void setLocationListener(LocationListener listener) {
        locationListener = listener;
    }

    public void setAutoPanMode(AutoPanMode mode) {
        autoPanMode = mode;
    }

    public void setDefaultSymbol(PictureMarkerSymbol symbol) {
        defaultSymbol = symbol;
    }

    /**
     * The course, heading and acquiring symbols are ignored here, as is the acquiring symbol
     * below, while the runtime shows each one in its matching state.
     */
    public void setCourseSymbol(PictureMarkerSymbol symbol) {
    }

    public void setHeadingSymbol(PictureMarkerSymbol symbol) {
    }

    public void setLocationAcquiringSymbol(PictureMarkerSymbol symbol) {
    }

    void draw(Canvas canvas) {
        Point at = started ? map.toScreenPoint(getPoint()) : null;
        Drawable drawable = defaultSymbol == null ? null : defaultSymbol.getDrawable();
        if (at != null && drawable != null) {
            int w = drawable.getIntrinsicWidth() / 2;
            int h = drawable.getIntrinsicHeight() / 2;
            drawable.setBounds((int) at.getX() - w, (int) at.getY() - h, (int) at.getX() + w, (int) at.getY() + h);
            drawable.draw(canvas);
        }
    }
}
