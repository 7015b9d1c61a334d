package com.esri.core.symbol;

/** Stand-in for the map runtime's point symbol base (the real runtime cannot be had): colour and size in dp. */
public abstract class MarkerSymbol implements Symbol {
    protected int color;
    protected float size;
    protected float offsetY;

    public int getColor() {
        return color;
    }

    public float getSize() {
        return size;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
