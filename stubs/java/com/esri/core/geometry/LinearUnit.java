/*
 * Stand-in for the map runtime's geometry (com.esri.core.geometry): a unit of length.
 */
package com.esri.core.geometry;

public class LinearUnit extends Unit {

    public interface Code {
        int METER = 9001;
        int FOOT = 9002;
        int KILOMETER = 9036;
        int MILE_STATUTE = 9093;
    }

    private static final int[] CODES = {Code.METER, Code.FOOT, Code.KILOMETER, Code.MILE_STATUTE};
    private static final double[] METERS = {1, 0.3048, 1000, 1609.344};

    public LinearUnit(int code) {
        super(code, factor(code, CODES, METERS));
    }
}
