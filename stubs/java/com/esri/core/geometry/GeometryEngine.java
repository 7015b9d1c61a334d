/*
 * Stand-in for the map runtime's geometry (com.esri.core.geometry): the operations the app calls. Projection goes
 * through proj4j (EPSG definitions), geodesic length and area through GeographicLib on the spatial reference's
 * ellipsoid, planar buffer and distance through JTS.
 */
package com.esri.core.geometry;

import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.GeodesicMask;
import net.sf.geographiclib.PolygonArea;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateArrays;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeometryEngine {
    private static final GeometryFactory JTS = new GeometryFactory();

    private interface PointOp {
        Point apply(Point p);
    }

    /** The geometry in outputSR, of the same type (an envelope as the bounds of its projected corners). */
    public static Geometry project(Geometry geometry, SpatialReference inputSR, SpatialReference outputSR) {
        if (geometry == null || inputSR == null || outputSR == null || inputSR.equals(outputSR)) return geometry;
        return map(geometry, transform(inputSR.crs, outputSR.crs));
    }

    /** Length of the paths (a polygon's rings closed) along the ellipsoid, in unit (metres if null). */
    public static double geodesicLength(Geometry geometry, SpatialReference sr, LinearUnit unit) {
        MultiPath lonLat = toLonLat(geometry, sr);
        if (lonLat == null) return 0;
        Geodesic geodesic = sr.geodesic();
        double meters = 0;
        for (List<Point> path : lonLat.paths) {
            int n = path.size();
            int segments = lonLat instanceof Polygon && n > 2 ? n : n - 1;
            for (int i = 0; i < segments; i++) {
                Point a = path.get(i), b = path.get((i + 1) % n);
                meters += geodesic.Inverse(a.getY(), a.getX(), b.getY(), b.getX(), GeodesicMask.DISTANCE).s12;
            }
        }
        return unit == null ? meters : meters / unit.factor;
    }

    /**
     * Area on the ellipsoid in unit (square metres if null). Rings count as the runtime orients them, clockwise
     * rings adding and counter-clockwise rings (holes) taking away; the total is returned as a positive value.
     */
    public static double geodesicArea(Geometry geometry, SpatialReference sr, AreaUnit unit) {
        MultiPath lonLat = toLonLat(geometry, sr);
        if (!(lonLat instanceof Polygon)) return 0;
        Geodesic geodesic = sr.geodesic();
        double signed = 0;
        for (List<Point> ring : lonLat.paths) {
            PolygonArea area = new PolygonArea(geodesic, false);
            for (Point p : ring) area.AddPoint(p.getY(), p.getX());
            signed -= area.Compute(false, true).area;
        }
        return Math.abs(signed) / (unit == null ? 1 : unit.factor);
    }

    /**
     * Planar buffer in sr's coordinates. distance is in unit when unit is of the same kind as sr's unit, else (unit
     * null, or sr null) in the coordinates' own unit.
     */
    public static Polygon buffer(Geometry geometry, SpatialReference sr, double distance, Unit unit) {
        if (unit != null && sr != null) {
            Unit srUnit = sr.getUnit();
            if (srUnit.getClass() == unit.getClass()) distance = Unit.convertUnits(distance, unit, srUnit);
        }
        return toPolygon(toJts(geometry).buffer(distance));
    }

    /** Planar distance between the geometries, in sr's unit. */
    public static double distance(Geometry geometry1, Geometry geometry2, SpatialReference sr) {
        return toJts(geometry1).distance(toJts(geometry2));
    }

    private static PointOp transform(CoordinateReferenceSystem from, CoordinateReferenceSystem to) {
        final CoordinateTransform t = new CoordinateTransformFactory().createTransform(from, to);
        return p -> {
            ProjCoordinate out = t.transform(new ProjCoordinate(p.getX(), p.getY()), new ProjCoordinate());
            return new Point(out.x, out.y);
        };
    }

    private static Geometry map(Geometry g, PointOp op) {
        if (g instanceof Point) return g.isEmpty() ? new Point() : op.apply((Point) g);
        if (g instanceof Envelope) {
            Envelope e = (Envelope) g, out = new Envelope();
            if (!e.isEmpty()) {
                out.merge(op.apply(new Point(e.getXMin(), e.getYMin())));
                out.merge(op.apply(new Point(e.getXMin(), e.getYMax())));
                out.merge(op.apply(new Point(e.getXMax(), e.getYMin())));
                out.merge(op.apply(new Point(e.getXMax(), e.getYMax())));
            }
            return out;
        }
        MultiPath out = g instanceof Polygon ? new Polygon() : new Polyline();
        for (List<Point> path : ((MultiPath) g).paths) {
            List<Point> mapped = new ArrayList<>();
            for (Point p : path) mapped.add(op.apply(p));
            out.paths.add(mapped);
        }
        return out;
    }

    /** The paths of a polyline, polygon or envelope in longitude / latitude degrees; null for a point. */
    private static MultiPath toLonLat(Geometry g, SpatialReference sr) {
        if (g instanceof Envelope && !g.isEmpty()) {
            Envelope e = (Envelope) g;
            Polygon ring = new Polygon();
            ring.startPath(e.getXMin(), e.getYMin());
            ring.lineTo(e.getXMin(), e.getYMax());
            ring.lineTo(e.getXMax(), e.getYMax());
            ring.lineTo(e.getXMax(), e.getYMin());
            g = ring;
        }
        if (!(g instanceof MultiPath)) return null;
        return sr.crs.isGeographic() ? (MultiPath) g : (MultiPath) map(g, transform(sr.crs, sr.crs.createGeographic()));
    }

    private static Coordinate[] coordinates(List<Point> path) {
        Coordinate[] cs = new Coordinate[path.size()];
        for (int i = 0; i < cs.length; i++) cs[i] = new Coordinate(path.get(i).getX(), path.get(i).getY());
        return CoordinateArrays.removeRepeatedPoints(cs);
    }

    /**
     * A polygon's rings are combined even-odd (a ring inside another is a hole); a ring of fewer than three
     * distinct points, as while it is being drawn, counts as a line or point.
     */
    private static org.locationtech.jts.geom.Geometry toJts(Geometry g) {
        if (g instanceof Point) {
            Point p = (Point) g;
            return p.isEmpty() ? JTS.createPoint() : JTS.createPoint(new Coordinate(p.getX(), p.getY()));
        }
        if (g instanceof Envelope) {
            Envelope e = (Envelope) g;
            return g.isEmpty() ? JTS.createPolygon() : JTS.toGeometry(new org.locationtech.jts.geom.Envelope(
                    e.getXMin(), e.getXMax(), e.getYMin(), e.getYMax()));
        }
        List<org.locationtech.jts.geom.Geometry> parts = new ArrayList<>();
        org.locationtech.jts.geom.Geometry area = null;
        for (List<Point> path : ((MultiPath) g).paths) {
            Coordinate[] cs = coordinates(path);
            if (g instanceof Polygon && !cs[0].equals2D(cs[cs.length - 1])) {
                cs = Arrays.copyOf(cs, cs.length + 1);
                cs[cs.length - 1] = new Coordinate(cs[0]);
            }
            if (cs.length == 1) {
                parts.add(JTS.createPoint(cs[0]));
            } else if (!(g instanceof Polygon)) {
                parts.add(JTS.createLineString(cs));
            } else if (cs.length < 4) {
                parts.add(JTS.createLineString(Arrays.copyOf(cs, cs.length - 1)));
            } else {
                org.locationtech.jts.geom.Geometry ring = JTS.createPolygon(cs);
                if (!ring.isValid()) ring = ring.buffer(0);
                area = area == null ? ring : area.symDifference(ring);
            }
        }
        if (area != null) parts.add(area);
        return parts.size() == 1 ? parts.get(0) : JTS.buildGeometry(parts);
    }

    /** Shells clockwise and holes counter-clockwise, as the runtime orients them, without the closing point. */
    private static Polygon toPolygon(org.locationtech.jts.geom.Geometry g) {
        Polygon out = new Polygon();
        for (int i = 0; i < g.getNumGeometries(); i++) {
            if (!(g.getGeometryN(i) instanceof org.locationtech.jts.geom.Polygon)) continue;
            org.locationtech.jts.geom.Polygon p = (org.locationtech.jts.geom.Polygon) g.getGeometryN(i);
            if (p.isEmpty()) continue;
            addRing(out, p.getExteriorRing(), false);
            for (int h = 0; h < p.getNumInteriorRing(); h++) addRing(out, p.getInteriorRingN(h), true);
        }
        return out;
    }

    private static void addRing(Polygon out, LinearRing ring, boolean counterClockwise) {
        Coordinate[] cs = ring.getCoordinates();
        boolean reverse = Orientation.isCCW(cs) != counterClockwise;
        List<Point> path = new ArrayList<>();
        for (int i = 0; i < cs.length - 1; i++) {
            Coordinate c = cs[reverse ? cs.length - 1 - i : i];
            path.add(new Point(c.x, c.y));
        }
        out.paths.add(path);
    }
}
