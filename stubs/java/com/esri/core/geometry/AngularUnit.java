/*
 * Stand-in for the map runtime's geometry (com.esri.core.geometry): a unit of angle, the unit of a geographic
 * spatial reference.
 */
package com.esri.core.geometry;

public class AngularUnit extends Unit {

    public interface Code {
        int RADIAN = 9101;
        int DEGREE = 9102;
    }

    private static final int[] CODES = {Code.RADIAN, Code.DEGREE};
    private static final double[] RADIANS = {1, Math.PI / 180};

    public AngularUnit(int code) {
        super(code, factor(code, CODES, RADIANS));
    }
}
