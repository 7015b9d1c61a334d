/*
 * Stand-in for the map runtime's geometry (com.esri.core.geometry): an axis-aligned rectangle, empty when created
 * without coordinates.
 */
package com.esri.core.geometry;

public class Envelope extends Geometry {
    private double xmin = Double.NaN, ymin = Double.NaN, xmax = Double.NaN, ymax = Double.NaN;

    public Envelope() {
    }

    public Envelope(double xmin, double ymin, double xmax, double ymax) {
        setCoords(xmin, ymin, xmax, ymax);
    }

    public Envelope(Point center, double width, double height) {
        setCoords(center.getX() - width / 2, center.getY() - height / 2,
                center.getX() + width / 2, center.getY() + height / 2);
    }

    public void setCoords(double xmin, double ymin, double xmax, double ymax) {
        this.xmin = Math.min(xmin, xmax);
        this.xmax = Math.max(xmin, xmax);
        this.ymin = Math.min(ymin, ymax);
        this.ymax = Math.max(ymin, ymax);
    }

    public void setEmpty() {
        xmin = ymin = xmax = ymax = Double.NaN;
    }

    /** Grows this envelope to take in the given point. */
    public void merge(Point p) {
        if (p.isEmpty()) return;
        if (isEmpty()) {
            setCoords(p.getX(), p.getY(), p.getX(), p.getY());
        } else {
            setCoords(Math.min(xmin, p.getX()), Math.min(ymin, p.getY()),
                    Math.max(xmax, p.getX()), Math.max(ymax, p.getY()));
        }
    }

    public double getXMin() {
        return xmin;
    }

    public double getYMin() {
        return ymin;
    }

    public double getXMax() {
        return xmax;
    }

    public double getYMax() {
        return ymax;
    }

    public double getWidth() {
        return xmax - xmin;
    }

    public double getHeight() {
        return ymax - ymin;
    }

    public Point getCenter() {
        return new Point((xmin + xmax) / 2, (ymin + ymax) / 2);
    }

    public boolean contains(Point p) {
        return !isEmpty() && p != null && !p.isEmpty()
                && p.getX() >= xmin && p.getX() <= xmax && p.getY() >= ymin && p.getY() <= ymax;
    }

    public boolean isIntersecting(Envelope other) {
        return !isEmpty() && !other.isEmpty()
                && other.xmin <= xmax && other.xmax >= xmin && other.ymin <= ymax && other.ymax >= ymin;
    }

    @Override
    public Type getType() {
        return Type.ENVELOPE;
    }

    @Override
    public boolean isEmpty() {
        return Double.isNaN(xmin);
    }

    @Override
    public void queryEnvelope(Envelope env) {
        env.setEmpty();
        if (!isEmpty()) env.setCoords(xmin, ymin, xmax, ymax);
    }

    @Override
    public String toString() {
        return "Envelope[" + xmin + ", " + ymin + ", " + xmax + ", " + ymax + "]";
    }
}
