/*
 * Stand-in for the map runtime's geometry (com.esri.core.geometry): a unit of area.
 */
package com.esri.core.geometry;

public class AreaUnit extends Unit {

    public interface Code {
        int HECTARE = 109401;
        int ACRE = 109402;
        int SQUARE_METER = 109404;
        int SQUARE_KILOMETER = 109414;
    }

    /**
     * Only these four codes are known here; the runtime's AreaUnit has more.
     */
    private static final int[] CODES = {Code.HECTARE, Code.ACRE, Code.SQUARE_METER, Code.SQUARE_KILOMETER};
    private static final double[] SQUARE_METERS = {1e4, 4046.8564224, 1, 1e6};

    public AreaUnit(int code) {
        super(code, factor(code, CODES, SQUARE_METERS));
    }
}
