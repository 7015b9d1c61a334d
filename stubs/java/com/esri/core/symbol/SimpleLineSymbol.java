package com.esri.core.symbol;

/** Stand-in for the map runtime's simple line symbol (the real runtime cannot be had). */
public class SimpleLineSymbol extends LineSymbol {
    public enum STYLE {
        SOLID, DASH, DOT, DASHDOT, DASHDOTDOT, NULL
    }

    private final STYLE style;

    public SimpleLineSymbol(int color, float width) {
        this(color, width, STYLE.SOLID);
    }

    public SimpleLineSymbol(int color, float width, STYLE style) {
        this.color = color;
        this.width = width;
        this.style = style;
    }
}
