/*
 * Stand-in for the map runtime's geometry (com.esri.core.geometry): a 2D point, empty when created without
 * coordinates.
 */
package com.esri.core.geometry;

public class Point extends Geometry {
    private double x = Double.NaN;
    private double y = Double.NaN;

    public Point() {
    }

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setXY(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Type getType() {
        return Type.POINT;
    }

    @Override
    public boolean isEmpty() {
        return Double.isNaN(x) || Double.isNaN(y);
    }

    @Override
    public void queryEnvelope(Envelope env) {
        env.setEmpty();
        if (!isEmpty()) env.setCoords(x, y, x, y);
    }

    @Override
    public String toString() {
        return "Point[" + x + ", " + y + "]";
    }
}
