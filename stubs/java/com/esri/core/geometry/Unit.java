/*
 * Stand-in for the map runtime's geometry (com.esri.core.geometry): a unit of measure by its well-known code, with
 * its factor to the base unit of its kind (metre, square metre, radian).
 */
package com.esri.core.geometry;

public abstract class Unit {
    private final int code;
    final double factor;

    Unit(int code, double factor) {
        this.code = code;
        this.factor = factor;
    }

    public int getID() {
        return code;
    }

    /** value in unit from, in unit to (both of the same kind). */
    public static double convertUnits(double value, Unit from, Unit to) {
        return value * from.factor / to.factor;
    }

    static double factor(int code, int[] codes, double[] factors) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) return factors[i];
        }
        throw new IllegalArgumentException("unknown unit code " + code);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((Unit) o).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
