package com.esri.core.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The geometry results that the measure, i-query buffer and sketch-undo jobs rest on. */
public class GeometryEngineTest {
    private static final SpatialReference CGCS2000 = SpatialReference.create(4490);
    private static final SpatialReference WEB_MERCATOR = SpatialReference.create(3857);
    private static final SpatialReference GK_117E = SpatialReference.create(2436);

    private static Polyline line(double... xy) {
        Polyline line = new Polyline();
        line.startPath(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) line.lineTo(xy[i], xy[i + 1]);
        return line;
    }

    @Test
    public void geodesicLengthAndAreaOnCgcs2000() {
        // One degree along the equator is a·π/180; one degree of meridian from the equator is 110574.389 m.
        assertEquals(111319.4908, GeometryEngine.geodesicLength(line(0, 0, 1, 0), CGCS2000,
                new LinearUnit(LinearUnit.Code.METER)), 1e-3);
        assertEquals(110.574389, GeometryEngine.geodesicLength(line(0, 0, 0, 1), CGCS2000, new LinearUnit(9036)), 1e-6);
        // The same meridian given in Web Mercator is measured on the ellipsoid, not on the plane.
        Geometry inMercator = GeometryEngine.project(line(0, 0, 0, 1), CGCS2000, WEB_MERCATOR);
        assertEquals(110574.389, GeometryEngine.geodesicLength(inMercator, WEB_MERCATOR, null), 1e-3);

        // The one-degree cell at the equator is 12308.78 km², whichever way the ring is drawn; a ring
        // closed by repeating its first point (as the sketch draws it) measures the same.
        Polygon cell = new Polygon();
        cell.startPath(0, 0);
        cell.lineTo(0, 1);
        cell.lineTo(1, 1);
        cell.lineTo(1, 0);
        assertEquals(1.230878e10, GeometryEngine.geodesicArea(cell, CGCS2000, new AreaUnit(109404)), 1e4);
        assertEquals(1230878, GeometryEngine.geodesicArea(cell, CGCS2000, new AreaUnit(109401)), 1);
        Polygon reversed = new Polygon();
        reversed.startPath(0, 0);
        reversed.lineTo(1, 0);
        reversed.lineTo(1, 1);
        reversed.lineTo(0, 1);
        reversed.lineTo(0, 0);
        assertEquals(1.230878e10, GeometryEngine.geodesicArea(reversed, CGCS2000, null), 1e4);
        // Its perimeter counts the closing side.
        assertEquals(4 * 111000, GeometryEngine.geodesicLength(cell, CGCS2000, null), 2000);
    }

    @Test
    public void projectionRoundTripBetweenCgcs2000AndWebMercator() {
        Point mercator = (Point) GeometryEngine.project(new Point(118.78, 32.04), CGCS2000, WEB_MERCATOR);
        double r = 6378137;
        assertEquals(r * Math.toRadians(118.78), mercator.getX(), 1e-3);
        assertEquals(r * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(32.04) / 2)), mercator.getY(), 1e-3);
        Point back = (Point) GeometryEngine.project(mercator, WEB_MERCATOR, CGCS2000);
        assertEquals(118.78, back.getX(), 1e-9);
        assertEquals(32.04, back.getY(), 1e-9);

        Polygon ring = (Polygon) GeometryEngine.project(GeometryEngine.buffer(new Point(118.78, 32.04), CGCS2000,
                0.01, null), CGCS2000, WEB_MERCATOR);
        assertEquals(32, ring.getPointCount());
        assertTrue(new Envelope(1.32e7, 3.76e6, 1.33e7, 3.78e6).contains(ring.getPoint(5)));
        assertTrue(CGCS2000.getUnit() instanceof AngularUnit);
        assertTrue(WEB_MERCATOR.getUnit() instanceof LinearUnit);
    }

    @Test
    public void projectedBufferWithAUnit() {
        // As the i-query buffer does on a geographic map: to 2436, buffer 100 m there, back to 4490.
        Point centre = new Point(118.78, 32.04);
        Geometry projected = GeometryEngine.project(centre, CGCS2000, GK_117E);
        Polygon buffer = GeometryEngine.buffer(projected, GK_117E, 100, new LinearUnit(LinearUnit.Code.METER));
        assertEquals(buffer.getPointCount(), GeometryEngine.buffer(projected, GK_117E, 0.1,
                new LinearUnit(LinearUnit.Code.KILOMETER)).getPointCount());
        Polygon back = (Polygon) GeometryEngine.project(buffer, GK_117E, CGCS2000);
        for (int i = 0; i < back.getPointCount(); i++) {
            // 100 m on the grid, 1.7° from the central meridian, is 99.966 m on the ground.
            Polyline radius = line(centre.getX(), centre.getY(), back.getPoint(i).getX(), back.getPoint(i).getY());
            assertEquals(99.966, GeometryEngine.geodesicLength(radius, CGCS2000, null), 2e-3);
        }
        // The map's tap tolerance is a planar distance in the map's unit.
        assertEquals(5, GeometryEngine.distance(new Point(0, 0), new Point(3, 4), CGCS2000), 1e-12);

        // A polygon sketch of two points (not yet an area) buffers as its side.
        Polygon twoPoints = new Polygon();
        twoPoints.startPath(0, 0);
        twoPoints.lineTo(10, 0);
        Envelope bounds = new Envelope();
        GeometryEngine.buffer(twoPoints, GK_117E, 1, null).queryEnvelope(bounds);
        assertEquals("Envelope[-1.0, -1.0, 11.0, 1.0]", bounds.toString());
    }

    @Test
    public void removePointUndoesTheLastVertex() {
        Polyline line = line(0, 0, 1, 1, 2, 2);
        line.startPath(5, 5);
        line.removePoint(3);
        assertEquals(1, line.getPathCount());
        line.removePoint(2);
        assertEquals(2, line.getPointCount());
        assertEquals(1, line.getPoint(1).getX(), 0);
        Polygon ring = new Polygon();
        ring.startPath(0, 0);
        ring.lineTo(2, 0);
        ring.lineTo(0, 0);
        ring.insertPoint(0, 2, new Point(2, 2));
        assertEquals(2, ring.getPoint(2).getY(), 0);
        assertEquals(0, ring.getPoint(3).getX(), 0);
    }
}
