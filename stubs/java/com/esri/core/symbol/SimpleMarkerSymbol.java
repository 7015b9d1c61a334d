package com.esri.core.symbol;

/** Stand-in for the map runtime's simple marker symbol (the real runtime cannot be had). */
public class SimpleMarkerSymbol extends MarkerSymbol {
    public enum STYLE {
        CIRCLE, CROSS, DIAMOND, SQUARE, TRIANGLE, X
    }

    private final STYLE style;
    private SimpleLineSymbol outline;

    public SimpleMarkerSymbol(int color, int size, STYLE style) {
        this.color = color;
        this.size = size;
        this.style = style;
    }

    public STYLE getStyle() {
        return style;
    }

    public SimpleLineSymbol getOutline() {
        return outline;
    }

    public SimpleMarkerSymbol setOutline(SimpleLineSymbol outline) {
        this.outline = outline;
        return this;
    }
}
