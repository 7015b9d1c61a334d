package com.esri.core.symbol;

/** Stand-in for the map runtime's fill symbol base (the real runtime cannot be had): colour and outline. */
public abstract class FillSymbol implements Symbol {
    protected int color;
    protected SimpleLineSymbol outline;

    public int getColor() {
        return color;
    }

    public SimpleLineSymbol getOutline() {
        return outline;
    }
}
