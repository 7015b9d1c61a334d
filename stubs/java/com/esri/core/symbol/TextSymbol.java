package com.esri.core.symbol;

import android.graphics.Color;

import org.codehaus.jackson.JsonNode;

/**
 * Stand-in for the map runtime's text symbol (the real runtime cannot be had): text, colour, size
 * in dp, font family (a name or a font file path), weight and alignment.
 */
public class TextSymbol extends MarkerSymbol {
    public enum HorizontalAlignment {
        LEFT, CENTER, RIGHT, JUSTIFY
    }

    public enum VerticalAlignment {
        TOP, MIDDLE, BOTTOM, BASELINE
    }

    private String text;
    private String fontFamily;
    private FontWeight fontWeight = FontWeight.REGULAR;
    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;
    private VerticalAlignment verticalAlignment = VerticalAlignment.MIDDLE;

    public TextSymbol(int size, String text, int color) {
        this.size = size;
        this.text = text;
        this.color = color;
    }

    public TextSymbol(int size, String text, int color, HorizontalAlignment halign, VerticalAlignment valign) {
        this(size, text, color);
        horizontalAlignment = halign;
        verticalAlignment = valign;
    }

    public TextSymbol(String fontFamily, String text, int color) {
        this(10, text, color);
        this.fontFamily = fontFamily;
    }

    public TextSymbol(TextSymbol other) {
        this((int) other.size, other.text, other.color, other.horizontalAlignment, other.verticalAlignment);
        fontFamily = other.fontFamily;
        fontWeight = other.fontWeight;
        offsetY = other.offsetY;
    }

    /** From the service's text symbol JSON: text, color [r,g,b,a], font {family, size, weight}, yoffset. */
    public TextSymbol(JsonNode node) {
        this(node.path("font").path("size").asInt(10), node.path("text").asText(), Color.BLACK);
        JsonNode rgba = node.path("color");
        if (rgba.size() >= 3) {
            color = Color.argb(rgba.size() > 3 ? rgba.get(3).asInt() : 255, rgba.get(0).asInt(),
                    rgba.get(1).asInt(), rgba.get(2).asInt());
        }
        fontFamily = node.path("font").path("family").getTextValue();
        if ("bold".equalsIgnoreCase(node.path("font").path("weight").asText())) {
            fontWeight = FontWeight.BOLD;
        }
        offsetY = (float) node.path("yoffset").asDouble();
    }

    public String getText() {
        return text;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public FontWeight getFontWeight() {
        return fontWeight;
    }

    public void setFontWeight(FontWeight fontWeight) {
        this.fontWeight = fontWeight;
    }

    public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }
}
