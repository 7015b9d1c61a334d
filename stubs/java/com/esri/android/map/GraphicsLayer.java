/*
 * Drawing here ignores the layer's opacity and every marker's angle, whereas the map runtime
 * applies both when it draws graphics.
 */
package com.esri.android.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.FillSymbol;
import com.esri.core.symbol.LineSymbol;
import com.esri.core.symbol.MarkerSymbol;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;
import com.esri.core.symbol.FontWeight;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the map runtime's graphics layer (the real runtime cannot be had): graphics kept
 * under int ids (from 0, in drawing order), a selection drawn in the selection colour, and
 * getGraphicIDs(x, y, tolerance) hit-testing in screen pixels. Drawing is plain: markers, text,
 * pictures, lines and filled rings with the symbol's colours.
 */
public class GraphicsLayer extends Layer {
    private static final Map<String, Typeface> FONTS = new HashMap<String, Typeface>();

    private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
    private final Set<Integer> selection = new LinkedHashSet<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int nextId;
    private int selectionColor = Color.CYAN;

    public GraphicsLayer() {
        super(null, null, true);
        initLayer();
    }

    public int addGraphic(Graphic graphic) {
        int id = nextId++;
        graphics.put(id, graphic);
        changed();
        return id;
    }

    public void updateGraphic(int id, Graphic graphic) {
        if (graphics.containsKey(id)) {
            graphics.put(id, graphic);
            changed();
        }
    }

    public void updateGraphic(int id, Geometry geometry) {
        Graphic old = graphics.get(id);
        if (old != null) {
            updateGraphic(id, new Graphic(geometry, old.getSymbol(), old.getAttributes()));
        }
    }

    public void updateGraphic(int id, Symbol symbol) {
        Graphic old = graphics.get(id);
        if (old != null) {
            updateGraphic(id, new Graphic(old.getGeometry(), symbol, old.getAttributes()));
        }
    }

    public void removeGraphic(int id) {
        graphics.remove(id);
        selection.remove(id);
        changed();
    }

    public void removeAll() {
        graphics.clear();
        selection.clear();
        changed();
    }

    public int getNumberOfGraphics() {
        return graphics.size();
    }

    /** Null for an unknown id. */
    public Graphic getGraphic(int id) {
        return graphics.get(id);
    }

    public int[] getGraphicIDs() {
        return toArray(graphics.keySet());
    }

    /** Ids of the graphics within tolerance pixels of the view point (markers count their size); none before the map has an extent. */
    public int[] getGraphicIDs(float x, float y, int tolerance) {
        MapView mapView = map;
        List<Integer> ids = new ArrayList<Integer>();
        if (mapView != null) {
            float density = mapView.getResources().getDisplayMetrics().density;
            for (Map.Entry<Integer, Graphic> entry : graphics.entrySet()) {
                Graphic graphic = entry.getValue();
                float reach = tolerance + (graphic.getSymbol() instanceof MarkerSymbol
                        ? ((MarkerSymbol) graphic.getSymbol()).getSize() * density / 2 : 0);
                if (hit(screenParts(mapView, graphic.getGeometry()), graphic.getGeometry(), x, y, reach)) {
                    ids.add(entry.getKey());
                }
            }
        }
        return toArray(ids);
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        changed();
    }

    public void setSelectedGraphics(int[] ids, boolean selected) {
        for (int id : ids) {
            if (!selected) {
                selection.remove(id);
            } else if (graphics.containsKey(id)) {
                selection.add(id);
            }
        }
        changed();
    }

    public void clearSelection() {
        selection.clear();
        changed();
    }

    public int[] getSelectionIDs() {
        return toArray(selection);
    }

    private void changed() {
        if (map != null) {
            map.postInvalidate();
        }
    }

    private static int[] toArray(java.util.Collection<Integer> ids) {
        int[] array = new int[ids.size()];
        int i = 0;
        for (Integer id : ids) {
            array[i++] = id;
        }
        return array;
    }

    /** The geometry's paths (a point is one path of one point) in view coordinates; empty before the map has an extent. */
    private static List<List<Point>> screenParts(MapView map, Geometry geometry) {
        List<List<Point>> parts = new ArrayList<List<Point>>();
        List<Point> mapPoints = new ArrayList<Point>();
        if (geometry instanceof Point) {
            mapPoints.add((Point) geometry);
            parts.add(mapPoints);
        } else if (geometry instanceof Envelope) {
            Envelope e = (Envelope) geometry;
            mapPoints.add(new Point(e.getXMin(), e.getYMin()));
            mapPoints.add(new Point(e.getXMin(), e.getYMax()));
            mapPoints.add(new Point(e.getXMax(), e.getYMax()));
            mapPoints.add(new Point(e.getXMax(), e.getYMin()));
            parts.add(mapPoints);
        } else if (geometry instanceof MultiPath) {
            MultiPath multiPath = (MultiPath) geometry;
            for (int path = 0; path < multiPath.getPathCount(); path++) {
                List<Point> part = new ArrayList<Point>();
                for (int i = multiPath.getPathStart(path); i < multiPath.getPathEnd(path); i++) {
                    part.add(multiPath.getPoint(i));
                }
                parts.add(part);
            }
        }
        List<List<Point>> screen = new ArrayList<List<Point>>();
        for (List<Point> part : parts) {
            List<Point> screenPart = new ArrayList<Point>();
            for (Point point : part) {
                Point p = map.toScreenPoint(point);
                if (p == null) {
                    return new ArrayList<List<Point>>();
                }
                screenPart.add(p);
            }
            screen.add(screenPart);
        }
        return screen;
    }

    private static boolean hit(List<List<Point>> parts, Geometry geometry, float x, float y, float reach) {
        boolean area = !(geometry instanceof Point) && !(geometry instanceof Polyline);
        boolean inside = false;
        for (List<Point> part : parts) {
            for (int i = 0; i < part.size(); i++) {
                Point a = part.get(i);
                Point b = part.get(i + 1 < part.size() ? i + 1 : (area ? 0 : i));
                if (segmentDistance(a, b, x, y) <= reach) {
                    return true;
                }
                if (area && (a.getY() > y) != (b.getY() > y)
                        && x < (b.getX() - a.getX()) * (y - a.getY()) / (b.getY() - a.getY()) + a.getX()) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    private static double segmentDistance(Point a, Point b, float x, float y) {
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();
        double length2 = dx * dx + dy * dy;
        double t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.getX()) * dx + (y - a.getY()) * dy) / length2));
        return Math.hypot(a.getX() + t * dx - x, a.getY() + t * dy - y);
    }

    @Override
    void draw(Canvas canvas, MapView map) {
        float density = map.getResources().getDisplayMetrics().density;
        for (Map.Entry<Integer, Graphic> entry : graphics.entrySet()) {
            Symbol symbol = entry.getValue().getSymbol();
            Geometry geometry = entry.getValue().getGeometry();
            List<List<Point>> parts = screenParts(map, geometry);
            if (symbol == null || parts.isEmpty()) {
                continue;
            }
            int highlight = selection.contains(entry.getKey()) ? selectionColor : 0;
            if (geometry instanceof Point) {
                drawMarker(canvas, parts.get(0).get(0), symbol, highlight, density);
            } else {
                Path path = new Path();
                for (List<Point> part : parts) {
                    for (int i = 0; i < part.size(); i++) {
                        if (i == 0) {
                            path.moveTo((float) part.get(i).getX(), (float) part.get(i).getY());
                        } else {
                            path.lineTo((float) part.get(i).getX(), (float) part.get(i).getY());
                        }
                    }
                    if (!(geometry instanceof Polyline)) {
                        path.close();
                    }
                }
                drawShape(canvas, path, symbol, highlight, density);
            }
        }
    }

    private void drawMarker(Canvas canvas, Point at, Symbol symbol, int highlight, float density) {
        float x = (float) at.getX();
        float y = (float) at.getY();
        float radius = symbol instanceof MarkerSymbol ? ((MarkerSymbol) symbol).getSize() * density / 2 : 0;
        paint.setStyle(Paint.Style.FILL);
        if (symbol instanceof TextSymbol) {
            TextSymbol text = (TextSymbol) symbol;
            paint.setColor(text.getColor());
            paint.setTextSize(text.getSize() * density);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(typeface(text));
            // Only the vertical offset is applied and the text is always centred on the point; the
            // runtime also honours the symbol's horizontal offset and its horizontal and vertical
            // alignment.
            canvas.drawText(text.getText() == null ? "" : text.getText(), x, y - text.getOffsetY() * density, paint);
        } else if (symbol instanceof PictureMarkerSymbol) {
            Drawable drawable = ((PictureMarkerSymbol) symbol).getDrawable();
            if (drawable != null) {
                int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) (2 * radius);
                int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) (2 * radius);
                // The picture is centred on the point at its intrinsic pixel size; the symbol's
                // offsets and its set width and height are not applied here, unlike in the
                // runtime.
                drawable.setBounds((int) x - w / 2, (int) y - h / 2, (int) x + w / 2, (int) y + h / 2);
                drawable.draw(canvas);
            }
        } else if (symbol instanceof SimpleMarkerSymbol) {
            SimpleMarkerSymbol marker = (SimpleMarkerSymbol) symbol;
            for (int pass = 0; pass < 2; pass++) {
                SimpleLineSymbol outline = marker.getOutline();
                if (pass == 1 && outline == null) {
                    break;
                }
                paint.setStyle(pass == 0 ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setColor(pass == 0 ? marker.getColor() : outline.getColor());
                paint.setStrokeWidth(pass == 0 ? 0 : outline.getWidth() * density);
                // Only the square style gets its own shape: the circle, cross, diamond, X and
                // triangle styles are all drawn as circles, whereas the runtime draws each style's
                // own shape.
                if (marker.getStyle() == SimpleMarkerSymbol.STYLE.SQUARE) {
                    canvas.drawRect(x - radius, y - radius, x + radius, y + radius, paint);
                } else {
                    canvas.drawCircle(x, y, radius, paint);
                }
            }
        }
        if (highlight != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(highlight);
            paint.setStrokeWidth(2 * density);
            canvas.drawCircle(x, y, radius + 2 * density, paint);
        }
    }

    private void drawShape(Canvas canvas, Path path, Symbol symbol, int highlight, float density) {
        LineSymbol line = symbol instanceof LineSymbol ? (LineSymbol) symbol : null;
        if (symbol instanceof FillSymbol) {
            // A fill symbol is always painted as one solid colour, so the runtime's hatched fill
            // styles are not reproduced by this stub.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(((FillSymbol) symbol).getColor());
            canvas.drawPath(path, paint);
            line = ((FillSymbol) symbol).getOutline();
        }
        paint.setStyle(Paint.Style.STROKE);
        if (line != null) {
            paint.setColor(line.getColor());
            // The line style is never read, so dashed and dotted lines come out solid here, unlike
            // in the runtime.
            paint.setStrokeWidth(line.getWidth() * density);
            canvas.drawPath(path, paint);
        }
        if (highlight != 0) {
            paint.setColor(highlight);
            paint.setStrokeWidth(3 * density);
            canvas.drawPath(path, paint);
        }
    }

    /** A font family naming a font file is loaded from that file. */
    private static Typeface typeface(TextSymbol text) {
        String family = text.getFontFamily();
        int style = text.getFontWeight() == FontWeight.BOLD ? Typeface.BOLD : Typeface.NORMAL;
        if (family != null && new File(family).isFile()) {
            synchronized (FONTS) {
                Typeface font = FONTS.get(family);
                if (font == null) {
                    font = Typeface.createFromFile(family);
                    FONTS.put(family, font);
                }
                return font;
            }
        }
        return Typeface.create(family, style);
    }
}
