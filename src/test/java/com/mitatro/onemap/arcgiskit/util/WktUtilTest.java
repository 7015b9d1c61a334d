/*
 * Round-trips WKT strings through WktUtil.Wkt2Geometry and getWkt, checks that unreadable input
 * gives null, and checks getFocusPoint on a line and a polygon.
 */
package com.mitatro.onemap.arcgiskit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;

import org.junit.Test;

public class WktUtilTest {
    @Test
    public void wktToGeometryAndBackKeepsEveryPart() {
        // Multi geometries become one Polyline or Polygon with one path per part, and getWkt
        // writes them back in MULTI form with decimal coordinates.
        Polyline line = (Polyline) WktUtil.Wkt2Geometry("multilinestring((0 0, 2 0),(2 2, 4 2))");
        assertEquals(2, line.getPathCount());
        assertEquals("MULTILINESTRING ((0.0 0.0,2.0 0.0),(2.0 2.0,4.0 2.0))", WktUtil.getWkt(line));

        Polygon rings = (Polygon) WktUtil.Wkt2Geometry("MULTIPOLYGON(((0 0, 1 0, 1 1)), ((5 5, 6 5, 6 6)))");
        assertEquals(2, rings.getPathCount());
        // Two three-point rings count as six points, so no closing point is stored, although
        // getWkt adds one on output.
        assertEquals(6, rings.getPointCount());

        // each ring keeps its own parentheses and is closed to its own first point
        Polygon holed = (Polygon) WktUtil.Wkt2Geometry("POLYGON ((0 0, 4 0, 4 4, 0 4),(1 1, 1 2, 2 2))");
        assertEquals("POLYGON ((0.0 0.0,4.0 0.0,4.0 4.0,0.0 4.0,0.0 0.0),(1.0 1.0,1.0 2.0,2.0 2.0,1.0 1.0))",
                WktUtil.getWkt(holed));

        Polygon square = (Polygon) WktUtil.Wkt2Geometry("POLYGON ((0 0, 4 0, 4 4, 0 4))");
        assertEquals("POLYGON ((0.0 0.0,4.0 0.0,4.0 4.0,0.0 4.0,0.0 0.0))", WktUtil.getWkt(square));
        assertEquals("POINT (118.5 32.25)", WktUtil.getWkt(WktUtil.Wkt2Geometry("POINT (118.5 32.25)")));

        // An unknown geometry type and non-numeric coordinates both give null rather than an
        // exception.
        assertNull(WktUtil.Wkt2Geometry("CIRCLE (1 1)"));
        assertNull(WktUtil.Wkt2Geometry("POINT (a b)"));
    }

    @Test
    public void focusPointIsLineMidpointOrVertexMean() {
        // For LINESTRING (0 0, 9 9, 4 2) the expected (2, 1) is the midpoint of the first and last
        // vertices; the midpoint along the length would lie on the first segment, near (7.5, 7.5).
        // The square's (2, 2) is the mean of its four vertices.
        Point lineFocus = WktUtil.getFocusPoint(WktUtil.Wkt2Geometry("LINESTRING (0 0, 9 9, 4 2)"));
        assertEquals(2, lineFocus.getX(), 0);
        assertEquals(1, lineFocus.getY(), 0);
        Point polygonFocus = WktUtil.getFocusPoint(WktUtil.Wkt2Geometry("POLYGON ((0 0, 4 0, 4 4, 0 4))"));
        assertEquals(2, polygonFocus.getX(), 0);
        assertEquals(2, polygonFocus.getY(), 0);
    }
}
