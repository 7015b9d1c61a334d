package com.esri.core.symbol;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Stand-in for the map runtime's picture marker (the real runtime cannot be had): draws the drawable centred. */
public class PictureMarkerSymbol extends MarkerSymbol {
    private final transient Drawable drawable;

    public PictureMarkerSymbol(Drawable drawable) {
        this.drawable = drawable;
        this.size = 24;
    }

    public PictureMarkerSymbol(Context context, Drawable drawable) {
        this(drawable);
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
