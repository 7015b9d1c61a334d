/*
 * Converts between Esri geometries and WKT text, and adds helpers for a geometry's focus point,
 * the midpoint of two points and buffering. Writing goes through getWkt, which dispatches on the
 * runtime type to the Polyline or Polygon overloads, and each overload writes coordinates with
 * _formatPoint as "x y" joined by commas. Reading goes through Wkt2Geometry, which uppercases the
 * text and picks a parse method by prefix. Each parse method strips the keyword and the
 * parentheses into a flat form, with paths or rings separated by semicolons and points by commas.
 * generatePolyline or generatePolygon then build the geometry point by point through
 * generatePoint.
 */
package com.mitatro.onemap.arcgiskit.util;

import com.esri.core.geometry.AngularUnit;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.LinearUnit;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.mitatro.onemap.commonkit.util.StringUtil;

public class WktUtil {
    // 坐标分隔符
    public static final String SPLITTER_XY = " ";
    // 点集分隔符
    public static final String SPLITTER_POINTS = ",";
    // 多边形分隔符或多线分隔符
    public static final String SPLITTER_MULTI = ";";

//---------------------------------------------------------
//---------------------- //
//---------------------- geometry 转 wkt 相关
//---------------------- //
//---------------------------------------------------------

    // 将 Point 转换成Wkt字符串
    private static String _formatPoint(Point p){
        if(p == null)
            return null;
        // Doubles use Java's default string conversion, so x=1 and y=2 give "1.0 2.0".
        return p.getX() + SPLITTER_XY + p.getY();
    }

    // 将 Geometry 转换为 wkt 字符串
    public static String getWkt(Geometry src){
        String wkt = null;

        // A null src, or any type other than these three, fails every instanceof test and returns
        // null.
        if(src instanceof Point){
            wkt = "POINT (" + _formatPoint((Point) src) + ")";
        }else if(src instanceof Polyline){
            wkt = getWkt((Polyline) src);
        }else if(src instanceof  Polygon){
            wkt = getWkt((Polygon) src);
        }

        return wkt;
    }

    // 将 Polyline 转换为 wkt 字符串
    public static String getWkt(Polyline p){
        // A null polyline gives an empty string rather than null, and one with no points gives
        // "LINESTRING ()".
        if(p == null)
            return "";

        // One path gives a LINESTRING; several paths give a MULTILINESTRING with one point list
        // per path.
        boolean multi = p.getPathCount() > 1;
        StringBuilder sb = new StringBuilder(multi ? "MULTILINESTRING ((" : "LINESTRING (");
        Point point;
        int path = 0;
        // path tracks whose end is being looked for. For paths (0 0),(1 1) and (2 2),(3 3): i=1 is
        // pathEnd(0)-1, so "),(" is written and path becomes 1, which gives "MULTILINESTRING ((0.0
        // 0.0,1.0 1.0),(2.0 2.0,3.0 3.0))".
        for(int i = 0; i < p.getPointCount(); i ++){
            point = p.getPoint(i);
            sb.append(_formatPoint(point));

            // The last point gets no separator, so the closing parentheses follow it directly.
            if(i != p.getPointCount() - 1){
                if(i == p.getPathEnd(path) - 1){
                    sb.append("),(");
                    path++;
                }else{
                    sb.append(SPLITTER_POINTS);
                }
            }
        }
        sb.append(multi ? "))" : ")");

        return sb.toString();
    }

    // 将 Polygon 转换为 wkt 字符串
    public static String getWkt(Polygon p){
        if(p == null)
            return "";

        // Each ring gets its own parentheses, e.g. a square with a hole gives
        // "POLYGON ((outer ring),(hole))".
        StringBuilder sb = new StringBuilder("POLYGON ((");
        Point point, firstPoint;
        int ring = 0;
        for(int i = 0; i < p.getPointCount(); i ++){
            point = p.getPoint(i);
            sb.append(_formatPoint(point));
            // Unlike the polyline writer, the last point is handled inside the loop too, because
            // it ends the final ring and that branch writes the closing "))".
            if(i == p.getPathEnd(ring) - 1){
                firstPoint = p.getPoint(p.getPathStart(ring));

                // A ring is closed by repeating its first point only if its last point differs.
                // For example, (0 0),(1 0),(1 1) gives "POLYGON ((0.0 0.0,1.0 0.0,1.0 1.0,0.0
                // 0.0))".
                if(point.getX() != firstPoint.getX() || point.getY() != firstPoint.getY()){
                    sb.append(SPLITTER_POINTS);
                    sb.append(_formatPoint(firstPoint));
                }
                sb.append(i == p.getPointCount() - 1 ? "))" : "),(");
                ring++;
            }else{
                sb.append(SPLITTER_POINTS);
            }
        }

        return sb.toString();
    }

//---------------------------------------------------------
//---------------------- //
//---------------------- wkt 转 geometry 相关
//---------------------- //
//---------------------------------------------------------

    public static Geometry Wkt2Geometry(String src){
        // An exception from any parse method is printed and turned into null, so a caller only
        // gets a geometry or null.
        try{
            if(StringUtil.isEmpty(src)){
                return null;
            }

            // Uppercasing lets lowercase keywords match, and it turns an exponent such as 1e5 into
            // 1E5, which parseDouble still accepts.
            src = src.toUpperCase();

            // "MULTILINESTRING" does not start with "LINESTRING", and "MULTIPOLYGON" does not
            // start with "POLYGON", so the order of these prefix checks cannot mix them up.
            if(src.startsWith("POINT")){
                return parsePoint(src);
            }else if(src.startsWith("LINESTRING")){
                return parsePolyline(src);
            }else if(src.startsWith("MULTILINESTRING")){
                return parseMultiPolyline(src);
            }else if(src.startsWith("POLYGON")){
                return parsePolygon(src);
            }else if(src.startsWith("MULTIPOLYGON")){
                return parseMultiPolygon(src);
            }
            else{
                return null;
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    // x y
    private static Point generatePoint(String src){
        if(StringUtil.isEmpty(src)){
            return null;
        }

        try{
            // Only the first two tokens are read, so a third value such as Z is ignored. Two
            // spaces between numbers leave an empty token: "1  2" fails to parse and returns null.
            String[] strXYList = src.trim().split(SPLITTER_XY);

            if(strXYList.length < 2)
                return null;

            double x = Double.parseDouble(strXYList[0]),
                    y = Double.parseDouble(strXYList[1]);

            return new Point(x, y);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    // POINT (x y)
    private static Point parsePoint(String src){
        if(StringUtil.isEmpty(src)){
            return null;
        }

        // "POINT (3 4)" becomes " 3 4", which generatePoint trims to a point at 3,4.
        src = src.replace("POINT", "");
        src = src.replace("(", "");
        src = src.replace(")", "");

        return generatePoint(src);
    }

    // LINESTRING(x y, x y, x y)
    private static Polyline generatePolyline(String src){
        if(StringUtil.isEmpty(src)){
            return null;
        }

        // Each semicolon-separated segment becomes its own path, started by startPath and extended
        // by lineTo.
        String[] pathList = src.split(SPLITTER_MULTI);
        if(pathList.length == 0){
            return null;
        }

        String[] strPointList;
        Point point;
        Polyline polyline = new Polyline();
        int pi;
        for(String strPath : pathList){
            strPointList = strPath.trim().split(SPLITTER_POINTS);

            pi = 0;
            for(String strPoint : strPointList){
                point = generatePoint(strPoint);

                // Unparseable points are skipped, and pi counts only accepted points, so after a
                // bad first token the next good point still starts the path.
                if(point == null)
                    continue;

                if(pi == 0){
                    polyline.startPath(point);
                }else{
                    polyline.lineTo(point);
                }
                pi++;
            }
        }

        // If every point was rejected, null is returned instead of an empty polyline.
        if(polyline.getPointCount() == 0){
            return null;
        }

        return polyline;
    }

    private static Polyline parsePolyline(String src){
        if(StringUtil.isEmpty(src)){
            return null;
        }

        // A LINESTRING has a single pair of parentheses, so removing them leaves one path with no
        // semicolons.
        src = src.replace("LINESTRING", "");
        src = src.replace("(", "");
        src = src.replace(")", "");

        return generatePolyline(src);
    }

    // only MULTILINESTRING((x y, x y),(x y, x y))
    private static Polyline parseMultiPolyline(String src){
        if(StringUtil.isEmpty(src)){
            return null;
        }

        src = src.replace("MULTILINESTRING", "");
        // The steps must run in this order. "MULTILINESTRING ((0 0, 1 1),(2 2, 3 3))" becomes " 0
        // 0, 1 1),(2 2, 3 3" after the double parentheses go, then "),"→";" and removing "(" leave
        // " 0 0, 1 1;2 2, 3 3".
        src = src.replace("((", "");
        src = src.replace("))", "");
        src = src.replace("),", SPLITTER_MULTI);
        src = src.replace("(", "");

        return generatePolyline(src);
    }

    // POLYGON((x y, x y), (x y, x y))
    private static Polygon generatePolygon(String src){
        if(StringUtil.isEmpty(src)){
            return null;
        }

        // Each semicolon-separated segment becomes one ring of the same polygon, including any
        // closing point that repeats the first.
        String[] ringList = src.split(SPLITTER_MULTI);
        if(ringList.length == 0){
            return null;
        }

        String[] strPointList;
        Point point;
        Polygon polygon = new Polygon();
        int pi;
        for(String strRing : ringList){
            strPointList = strRing.trim().split(SPLITTER_POINTS);

            pi = 0;
            for(String strPoint : strPointList){
                point = generatePoint(strPoint);

                if(point == null)
                    continue;

                if(pi == 0){
                    polygon.startPath(point);
                }else{
                    polygon.lineTo(point);
                }
                pi++;
            }
        }

        if(polygon.getPointCount() == 0){
            return null;
        }

        return polygon;
    }

    private static Polygon parsePolygon(String src){
        if(StringUtil.isEmpty(src)){
            return null;
        }

        src = src.replace("POLYGON", "");
        // The outer "((" and "))" go first, so for a polygon with a hole, "),(" between rings
        // becomes ";(" and the last pass removes the leftover "(".
        src = src.replace("((", "");
        src = src.replace("))", "");
        src = src.replace("),", SPLITTER_MULTI);
        src = src.replace("(", "");

        return generatePolygon(src);
    }

    // MULTIPOLYGON(((x y, x y),(x y, x y)),((x y, x y),(x y, x y)))
    private static Polygon parseMultiPolygon(String src){
        if(StringUtil.isEmpty(src)){
            return null;
        }

        src = src.replace("MULTIPOLYGON", "");
        // "MULTIPOLYGON (((0 0, 1 0, 1 1)),((5 5, 6 5, 6 6)))" becomes " 0 0, 1 0, 1 1)),5 5, 6 5,
        // 6 6", and then "))," becomes ";". All member polygons and holes become rings of one
        // Polygon, so which ring belongs to which member is not kept.
        src = src.replace("(((", "");
        src = src.replace(")))", "");
        src = src.replace("((", "");
        src = src.replace(")),", SPLITTER_MULTI);
        src = src.replace("),", SPLITTER_MULTI);
        src = src.replace("(", "");

        return generatePolygon(src);
    }

//---------------------------------------------------------
//--------------------//
//----------------- 支持快速获取几何体中心点，方便围绕几何体中心缩放、旋转等
//--------------------//
//---------------------------------------------------------

    public static Point getFocusPoint(Geometry src){
        // A Point comes back as the same object, not a new one; a null or unsupported geometry
        // gives null.
        if(src instanceof Point)
            return (Point)src;
        else if(src instanceof Polyline)
            return getFocusPoint((Polyline)src);
        else if(src instanceof Polygon)
            return getFocusPoint((Polygon)src);
        else
            return null;
    }

    // 获取线要素的中点
    // 暂时只考虑单条线段， 所以以第一点和最后一点的中点为线段的中点
    // TODO 多条线段时暂未实现
    public static Point getFocusPoint(Polyline src){
        // Fewer than two points leave no segment, so null is returned.
        if(src == null || src.getPointCount() < 2)
            return null;

        Point start = src.getPoint(0),
                end = src.getPoint(src .getPointCount() - 1);

        // For endpoints (0 0) and (4 2) the result is (2, 1), whatever vertices lie between them.
        return new Point((start.getX() + end.getX()) / 2, (start.getY() + end.getY()) / 2);
    }

    // 获取面要素的中点
    // 暂时只考虑单个面， 所以以所有顶点的 x y 的均值来代表中点
    // TODO 多个面时暂未实现
    public static Point getFocusPoint(Polygon src){
        if(src == null)
            return null;

        // With zero points both sums are divided by zero, giving NaN coordinates. For the square
        // (0 0),(2 0),(2 2),(0 2), the mean is (1, 1).
        int pointCounts = src.getPointCount();
        double xm = 0, ym = 0;
        Point point;
        for(int i = 0; i < pointCounts; i ++){
            point = src.getPoint(i);
            xm += point.getX();
            ym += point.getY();
        }

        xm /= pointCounts;
        ym /= pointCounts;

        return new Point(xm, ym);
    }

    // 获取两点中点
    public static Point getCenterPoint(Point p1, Point p2){
        Point point = null;
        // If either point is null the result is null.
        if(p1 != null && p2 != null){
            double xm = (p1.getX() + p2.getX()) / 2,
                    ym = (p1.getY() + p2.getY()) / 2;
            point = new Point(xm, ym);
        }

        return point;
    }

//---------------------------------------------------------
//----------------------//
//-------------------- geometry 要素缓冲区工具
//----------------------//
//---------------------------------------------------------

    public static Polygon buffer(Geometry src, double dist, SpatialReference sr){
        Polygon result;

        // For angular units, the geometry is projected into the spatial reference with code 2436,
        // buffered by dist metres there, and the polygon is projected back into sr, so in this
        // branch dist is always in metres.
        if(sr.getUnit() instanceof AngularUnit){
            SpatialReference newSR = SpatialReference.create(2436);
            Geometry newGeometry = GeometryEngine.project(src, sr, newSR);
            Polygon buffer = GeometryEngine.buffer(newGeometry, newSR, dist, new LinearUnit(LinearUnit.Code.METER));
            result = (Polygon)GeometryEngine.project(buffer, newSR, sr);
        }else{
            // Passing null as the unit leaves dist to be read in sr's own linear unit.
            result = GeometryEngine.buffer(src, sr, dist, null);
        }

        return result;
    }
}
