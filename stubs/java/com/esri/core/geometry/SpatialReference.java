/*
 * Stand-in for the map runtime's geometry (com.esri.core.geometry): a spatial reference by well-known id, backed by
 * the EPSG definitions of proj4j (the Esri ids of Web Mercator, 102100 and 102113, are read as EPSG:3857).
 */
package com.esri.core.geometry;

import net.sf.geographiclib.Geodesic;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.datum.Ellipsoid;

import java.util.HashMap;
import java.util.Map;

public class SpatialReference {
    private static final Map<Integer, CoordinateReferenceSystem> CRS_CACHE = new HashMap<>();

    private final int wkid;
    private final int code;
    final CoordinateReferenceSystem crs;

    private SpatialReference(int wkid, int code, CoordinateReferenceSystem crs) {
        this.wkid = wkid;
        this.code = code;
        this.crs = crs;
    }

    public static SpatialReference create(int wkid) {
        int code = wkid == 102100 || wkid == 102113 ? 3857 : wkid;
        synchronized (CRS_CACHE) {
            CoordinateReferenceSystem crs = CRS_CACHE.get(code);
            if (crs == null) {
                try {
                    crs = new CRSFactory().createFromName("EPSG:" + code);
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException("unknown spatial reference " + wkid, e);
                }
                CRS_CACHE.put(code, crs);
            }
            return new SpatialReference(wkid, code, crs);
        }
    }

    public int getID() {
        return wkid;
    }

    /** Degrees for a geographic reference, else the linear unit of its projection. */
    public Unit getUnit() {
        if (crs.isGeographic()) return new AngularUnit(AngularUnit.Code.DEGREE);
        double metersPerUnit = 1 / crs.getProjection().getFromMetres();
        return new LinearUnit(Math.abs(metersPerUnit - 0.3048) < 1e-6 ? LinearUnit.Code.FOOT : LinearUnit.Code.METER);
    }

    /** The geodesic on this reference's ellipsoid; a sphere (Web Mercator's) is read as WGS84, its datum. */
    Geodesic geodesic() {
        Ellipsoid e = crs.getDatum().getEllipsoid();
        if (e.getEccentricitySquared() == 0) return Geodesic.WGS84;
        return new Geodesic(e.getEquatorRadius(), 1 - Math.sqrt(1 - e.getEccentricitySquared()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpatialReference && ((SpatialReference) o).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return "SpatialReference[" + wkid + "]";
    }
}
