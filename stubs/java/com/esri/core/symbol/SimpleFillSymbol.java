package com.esri.core.symbol;

import android.graphics.Color;

/** Stand-in for the map runtime's simple fill symbol (the real runtime cannot be had). */
public class SimpleFillSymbol extends FillSymbol {
    public enum STYLE {
        SOLID, BACKWARD_DIAGONAL, FORWARD_DIAGONAL, CROSS, DIAGONAL_CROSS, HORIZONTAL, VERTICAL, NULL
    }

    private final STYLE style;

    public SimpleFillSymbol(int color, STYLE style) {
        this.color = color;
        this.style = style;
    }

    public SimpleFillSymbol setOutline(SimpleLineSymbol outline) {
        this.outline = outline;
        return this;
    }

    /** Alpha 0-255 replaces the colour's own. */
    public SimpleFillSymbol setAlpha(int alpha) {
        color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        return this;
    }
}
