/*
 * Stand-in for the map runtime's geometry (com.esri.core.geometry): the base of Polyline and Polygon, a list of
 * paths of points. Point indexes are global across paths unless a member says otherwise.
 */
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiPath extends Geometry {
    final List<List<Point>> paths = new ArrayList<>();

    public void startPath(Point p) {
        List<Point> path = new ArrayList<>();
        path.add(new Point(p.getX(), p.getY()));
        paths.add(path);
    }

    public void startPath(double x, double y) {
        startPath(new Point(x, y));
    }

    /** Adds a point to the last path; with no path yet, it starts one. */
    public void lineTo(Point p) {
        if (paths.isEmpty()) {
            startPath(p);
        } else {
            paths.get(paths.size() - 1).add(new Point(p.getX(), p.getY()));
        }
    }

    public void lineTo(double x, double y) {
        lineTo(new Point(x, y));
    }

    public int getPathCount() {
        return paths.size();
    }

    public int getPathSize(int pathIndex) {
        return paths.get(pathIndex).size();
    }

    /** Global index of the first point of the path. */
    public int getPathStart(int pathIndex) {
        int start = 0;
        for (int i = 0; i < pathIndex; i++) start += paths.get(i).size();
        return start;
    }

    /** Global index one past the last point of the path. */
    public int getPathEnd(int pathIndex) {
        return getPathStart(pathIndex) + paths.get(pathIndex).size();
    }

    public int getPointCount() {
        int n = 0;
        for (List<Point> path : paths) n += path.size();
        return n;
    }

    public Point getPoint(int pointIndex) {
        Point p = locate(pointIndex, false);
        return new Point(p.getX(), p.getY());
    }

    /** Inserts p before the point at beforePointIndex of the path (an index within that path; -1 appends). */
    public void insertPoint(int pathIndex, int beforePointIndex, Point p) {
        List<Point> path = paths.get(pathIndex);
        path.add(beforePointIndex < 0 ? path.size() : beforePointIndex, new Point(p.getX(), p.getY()));
    }

    /** Removes the point at the global index; a path left with no point is removed too. */
    public void removePoint(int pointIndex) {
        locate(pointIndex, true);
    }

    public void removePath(int pathIndex) {
        paths.remove(pathIndex);
    }

    private Point locate(int pointIndex, boolean remove) {
        int i = pointIndex;
        for (int k = 0; k < paths.size(); k++) {
            List<Point> path = paths.get(k);
            if (i >= 0 && i < path.size()) {
                if (!remove) return path.get(i);
                Point p = path.remove(i);
                if (path.isEmpty()) paths.remove(k);
                return p;
            }
            i -= path.size();
        }
        throw new IndexOutOfBoundsException("point index " + pointIndex + " of " + getPointCount());
    }

    @Override
    public boolean isEmpty() {
        return getPointCount() == 0;
    }

    @Override
    public void queryEnvelope(Envelope env) {
        env.setEmpty();
        for (List<Point> path : paths) {
            for (Point p : path) env.merge(p);
        }
    }
}
