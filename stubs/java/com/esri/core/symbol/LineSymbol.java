package com.esri.core.symbol;

/** Stand-in for the map runtime's line symbol base (the real runtime cannot be had): colour and width in dp. */
public abstract class LineSymbol implements Symbol {
    protected int color;
    protected float width;

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
