// Stand-in backend ("onemapsrv"): the map services of the replacement server. It draws tiles, export
// images, legends and tile packages as plain PNGs from the feature data (a renderer's stand-in), and
// answers service JSON, WMTS capabilities and export-tiles jobs; every request of a secured service
// must carry a token the server issued (or a static key of the map config).
package onemapsrv;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.locationtech.jts.awt.PointTransformation;
import org.locationtech.jts.awt.ShapeWriter;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygonal;
import org.locationtech.jts.geom.Puntal;
import org.locationtech.jts.io.WKTReader;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Maps {
    /** One feature of a feature layer: its attributes and parsed shape. */
    static final class Feature {
        final String layer;
        final int index;
        final JsonObject attrs;
        final Geometry geom;

        Feature(String layer, int index, JsonObject attrs, Geometry geom) {
            this.layer = layer;
            this.index = index;
            this.attrs = attrs;
            this.geom = geom;
        }
    }

    /** Tile grid of every service: origin (-180, 90), 256 px tiles, resolution 1.40625 / 2^level degrees. */
    static final int LEVELS = 21;
    private static final String[] TOKEN_PARAMS = {"access_token", "mitatroToken", "token", "tk"};
    private static final Map<String, byte[]> PACKAGES = new HashMap<>();
    private static final Pattern SERVICE = Pattern.compile("/services/(\\w+)/|[?&]T=(\\w+)");
    private static final Pattern CLAUSE = Pattern.compile("\\s*(\\w+)\\s*(<>|>=|<=|=|>|<|(?i:like))\\s*'?([^']*)'?\\s*");

    private final StandInServer s;
    final JsonObject services, layers;
    final Map<String, List<Feature>> features = new LinkedHashMap<>();

    Maps(StandInServer s) throws Exception {
        this.s = s;
        services = s.map.getAsJsonObject("services");
        layers = s.features.getAsJsonObject("layers");
        WKTReader wkt = new WKTReader();
        for (Map.Entry<String, JsonElement> e : layers.entrySet()) {
            List<Feature> list = new ArrayList<>();
            for (JsonElement f : e.getValue().getAsJsonObject().getAsJsonArray("features")) {
                list.add(new Feature(e.getKey(), list.size(), f.getAsJsonObject(), wkt.read(Json.str(f, "shape"))));
            }
            features.put(e.getKey(), list);
        }
    }

    static double resolution(int level) {
        return 1.40625 / Math.pow(2, level);
    }

    static double scale(int level) {
        return resolution(level) * 111319.49079327357 * 96 / 0.0254;
    }

    /** /onemapsrv/rest/services/{svc}/MapServer[/f.json | /tile/l/r/c | /_alllayers/Lnn/Rhex/Chex.png | /export | /exportTiles/submitJob | /jobs/id]. */
    void service(Req r) throws Exception {
        String[] seg = r.path.substring("/onemapsrv/rest/services/".length()).split("/");
        JsonObject svc = services.getAsJsonObject(seg[0]);
        if (svc == null || seg.length < 2 || !"MapServer".equals(seg[1])) {
            r.json(404, error(404, "Service not found"));
            return;
        }
        if (!authorized(r, svc)) return;
        String op = seg.length > 2 ? seg[2] : "";
        boolean tiled = svc.has("tiled");
        if (op.isEmpty() || op.equals("f.json")) {
            r.json(serviceInfo(seg[0], svc));
        } else if (tiled && op.equals("tile") && seg.length == 6) {
            png(r, tile(svc, Integer.parseInt(seg[3]), Integer.parseInt(seg[4]), Integer.parseInt(seg[5])));
        } else if (tiled && op.equals("_alllayers") && seg.length == 6) {
            png(r, tile(svc, Integer.parseInt(seg[3].substring(1)), Integer.parseInt(seg[4].substring(1), 16),
                    Integer.parseInt(seg[5].substring(1).replace(".png", ""), 16)));
        } else if (op.equals("export")) {
            export(r, svc);
        } else if (tiled && (op.equals("exportTiles") || op.equals("estimateExportTilesSize"))) {
            submitJob(r, seg[0], op);
        } else if (op.equals("jobs") && seg.length == 4 && s.jobs.containsKey(seg[3])) {
            r.json(s.jobs.get(seg[3]));
        } else {
            r.json(404, error(400, "Unable to complete operation: " + op));
        }
    }

    /** /onemapsrv/wmts/{svc}?SERVICE=WMTS&REQUEST=GetCapabilities|GetTile, the REST form /{svc}/{set}/{matrix}/{row}/{col}.png, and the Tianditu form /.../DataServer?T={svc}&X=&Y=&L=&tk=. */
    void wmts(Req r) throws Exception {
        String[] seg = r.path.substring("/onemapsrv/wmts/".length()).split("/");
        boolean dataServer = r.path.endsWith("/DataServer");
        String name = dataServer ? r.p("T") : seg[0].isEmpty() ? r.p("LAYER") : seg[0];
        JsonObject svc = services.getAsJsonObject(name);
        if (svc == null || !svc.has("tiled")) {
            r.error(404, "no such layer: " + name);
            return;
        }
        if (!authorized(r, svc)) return;
        if (dataServer) {
            png(r, tile(svc, Integer.parseInt(r.p("L")), Integer.parseInt(r.p("Y")), Integer.parseInt(r.p("X"))));
        } else if (seg.length == 5) {
            png(r, tile(svc, Integer.parseInt(seg[2]), Integer.parseInt(seg[3]), Integer.parseInt(seg[4].replace(".png", ""))));
        } else if ("GetCapabilities".equalsIgnoreCase(r.p("REQUEST"))) {
            r.send(200, "text/xml;charset=utf-8", capabilities(r, name, svc).getBytes(StandardCharsets.UTF_8));
        } else if ("GetTile".equalsIgnoreCase(r.p("REQUEST"))) {
            png(r, tile(svc, Integer.parseInt(r.p("TILEMATRIX")), Integer.parseInt(r.p("TILEROW")), Integer.parseInt(r.p("TILECOL"))));
        } else {
            r.error(400, "REQUEST must be GetCapabilities or GetTile");
        }
    }

    /** /onemapsrv/tpk/{svc}.tpk: an exploded tile cache of the service over the map extent, with Content-Length. */
    void tilePackage(Req r) throws Exception {
        String name = r.path.substring("/onemapsrv/tpk/".length()).replace(".tpk", "");
        if (!services.has(name) || !services.getAsJsonObject(name).has("tiled")) r.error(404, "no such package: " + name);
        else r.send(200, "application/octet-stream", tilePackage(name));
    }

    /** /onemapsrv/legend/{GBK-encoded file name}: the legend of the catalogue layer with that legend name. */
    void legend(Req r) throws Exception {
        String name = URLDecoder.decode(r.rawPath.substring("/onemapsrv/legend/".length()), "GBK");
        for (JsonObject leaf : leaves()) {
            if (name.equals(Json.str(leaf, "legend"))) {
                png(r, legendImage(services.getAsJsonObject(serviceOf(leaf))));
                return;
            }
        }
        r.error(404, "no such legend: " + name);
    }

    byte[] tilePackage(String name) throws Exception {
        synchronized (PACKAGES) {
            String key = s.dataDir.getAbsolutePath() + "|" + name;
            if (!PACKAGES.containsKey(key)) PACKAGES.put(key, drawPackage(services.getAsJsonObject(name)));
            return PACKAGES.get(key);
        }
    }

    private byte[] drawPackage(JsonObject svc) throws Exception {
        int from = s.map.getAsJsonArray("packageLevels").get(0).getAsInt(), to = s.map.getAsJsonArray("packageLevels").get(1).getAsInt();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            StringBuilder lods = new StringBuilder();
            for (int l = 0; l <= to; l++) {
                lods.append("<LODInfo xsi:type=\"typens:LODInfo\"><LevelID>").append(l).append("</LevelID><Scale>").append(scale(l))
                        .append("</Scale><Resolution>").append(resolution(l)).append("</Resolution></LODInfo>");
            }
            String ns = " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:typens=\"http://www.esri.com/schemas/ArcGIS/10.1\"";
            String sr = "<SpatialReference xsi:type=\"typens:GeographicCoordinateSystem\"><WKID>4490</WKID></SpatialReference>";
            entry(zip, "v101/Layers/conf.xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><CacheInfo xsi:type=\"typens:CacheInfo\"" + ns
                    + "><TileCacheInfo xsi:type=\"typens:TileCacheInfo\">" + sr + "<TileOrigin xsi:type=\"typens:PointN\"><X>-180</X><Y>90</Y>"
                    + "</TileOrigin><TileCols>256</TileCols><TileRows>256</TileRows><DPI>96</DPI><LODInfos xsi:type=\"typens:ArrayOfLODInfo\">"
                    + lods + "</LODInfos></TileCacheInfo><TileImageInfo xsi:type=\"typens:TileImageInfo\"><CacheTileFormat>PNG</CacheTileFormat>"
                    + "</TileImageInfo><CacheStorageInfo xsi:type=\"typens:CacheStorageInfo\"><StorageFormat>esriMapCacheStorageModeExploded"
                    + "</StorageFormat></CacheStorageInfo></CacheInfo>").getBytes(StandardCharsets.UTF_8));
            double[] e = extent();
            entry(zip, "v101/Layers/conf.cdi", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><EnvelopeN xsi:type=\"typens:EnvelopeN\"" + ns
                    + "><XMin>" + e[0] + "</XMin><YMin>" + e[1] + "</YMin><XMax>" + e[2] + "</XMax><YMax>" + e[3] + "</YMax>" + sr
                    + "</EnvelopeN>").getBytes(StandardCharsets.UTF_8));
            for (int l = from; l <= to; l++) {
                int[] t = tileRange(l, e);
                for (int row = t[1]; row <= t[3]; row++) {
                    for (int col = t[0]; col <= t[2]; col++) {
                        entry(zip, String.format("v101/Layers/_alllayers/L%02d/R%08x/C%08x.png", l, row, col), tile(svc, l, row, col));
                    }
                }
            }
        }
        return out.toByteArray();
    }

    /** The tiles covering extent e at a level: first col, first row, last col, last row. */
    static int[] tileRange(int level, double[] e) {
        double size = 256 * resolution(level);
        return new int[]{(int) Math.floor((e[0] + 180) / size), (int) Math.floor((90 - e[3]) / size),
                (int) Math.floor((e[2] + 180) / size), (int) Math.floor((90 - e[1]) / size)};
    }

    double[] extent() {
        double[] e = new double[4];
        for (int i = 0; i < 4; i++) e[i] = s.map.getAsJsonArray("extent").get(i).getAsDouble();
        return e;
    }

    List<JsonObject> leaves() {
        List<JsonObject> out = new ArrayList<>();
        collect(s.map.getAsJsonArray("catalogue"), out);
        return out;
    }

    private static void collect(Iterable<JsonElement> nodes, List<JsonObject> out) {
        for (JsonElement n : nodes) {
            JsonObject o = n.getAsJsonObject();
            if (o.has("layer")) collect(o.getAsJsonArray("layer"), out);
            else out.add(o);
        }
    }

    /** The service name in a catalogue layer's URL (.../services/{svc}/MapServer or ...?T={svc}), or "". */
    static String serviceOf(JsonObject leaf) {
        Matcher m = SERVICE.matcher(Json.str(leaf, "serviceUrl"));
        return !m.find() ? "" : m.group(1) != null ? m.group(1) : m.group(2);
    }

    /** SQL-like definition expression: clauses "FIELD op value" joined by AND; op is =, <>, >, <, >=, <= or LIKE. */
    static boolean where(JsonObject attrs, String expr) {
        if (expr == null || expr.trim().isEmpty()) return true;
        for (String clause : expr.split("(?i)\\s+and\\s+")) {
            Matcher m = CLAUSE.matcher(clause);
            if (!m.matches()) return false;
            String op = m.group(2).toUpperCase(), v = Json.str(attrs, m.group(1)), x = m.group(3);
            int c = compare(v, x);
            boolean ok = op.equals("=") ? c == 0 : op.equals("<>") ? c != 0 : op.equals(">") ? c > 0 : op.equals("<") ? c < 0
                    : op.equals(">=") ? c >= 0 : op.equals("<=") ? c <= 0 : v.contains(x.replace("%", ""));
            if (!ok) return false;
        }
        return true;
    }

    /** Numeric comparison when both parse as numbers, else text comparison. */
    static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private boolean authorized(Req r, JsonObject svc) throws Exception {
        String kind = Json.str(svc, "auth");
        if (kind.isEmpty()) return true;
        boolean given = false;
        for (String p : TOKEN_PARAMS) {
            if (!r.p(p).isEmpty() && s.tokenValid(r.p(p), kind)) return true;
            given |= !r.p(p).isEmpty();
        }
        r.json(given ? 498 : 499, error(given ? 498 : 499, given ? "Invalid token." : "Token Required"));
        return false;
    }

    private static Map<String, Object> error(int code, String message) {
        return Json.obj("error", Json.obj("code", code, "message", message, "details", new String[0]));
    }

    private Map<String, Object> serviceInfo(String name, JsonObject svc) {
        Map<String, Object> sr = Json.obj("wkid", 4490, "latestWkid", 4490);
        double[] e = extent();
        Map<String, Object> ext = Json.obj("xmin", e[0], "ymin", e[1], "xmax", e[2], "ymax", e[3], "spatialReference", sr);
        List<Object> subs = new ArrayList<>();
        List<String> names = Json.strings(svc.get("layers"));
        for (int i = 0; i < names.size(); i++) {
            String type = features.get(names.get(i)).get(0).geom.getGeometryType().replace("LineString", "Polyline");
            subs.add(Json.obj("id", i, "name", Json.str(layers.get(names.get(i)), "label"), "parentLayerId", -1,
                    "defaultVisibility", true, "subLayerIds", null, "minScale", 0, "maxScale", 0, "geometryType", "esriGeometry" + type));
        }
        boolean tiled = svc.has("tiled");
        Map<String, Object> info = Json.obj("currentVersion", 10.51, "serviceDescription", Json.str(svc, "label"), "mapName", name,
                "description", "", "copyrightText", "", "layers", subs, "tables", new Object[0], "spatialReference", sr,
                "singleFusedMapCache", tiled, "initialExtent", ext, "fullExtent", ext, "units", "esriDecimalDegrees",
                "supportedImageFormatTypes", "PNG32,PNG24,PNG", "capabilities", tiled ? "Map,TileMap" : "Map,Query,Data");
        if (tiled) {
            List<Object> lods = new ArrayList<>();
            for (int l = 0; l < LEVELS; l++) lods.add(Json.obj("level", l, "resolution", resolution(l), "scale", scale(l)));
            info.put("tileInfo", Json.obj("rows", 256, "cols", 256, "dpi", 96, "format", "PNG", "compressionQuality", 0,
                    "origin", Json.obj("x", -180, "y", 90), "spatialReference", sr, "lods", lods));
            info.put("exportTilesAllowed", true);
            info.put("maxExportTilesCount", 100000);
        }
        return info;
    }

    private void export(Req r, JsonObject svc) throws Exception {
        String[] b = r.p("bbox").split(","), size = (r.p("size").isEmpty() ? "400,400" : r.p("size")).split(",");
        if (b.length != 4) {
            r.json(400, error(400, "Invalid bbox"));
            return;
        }
        double[] e = new double[4];
        for (int i = 0; i < 4; i++) e[i] = Double.parseDouble(b[i]);
        int w = Integer.parseInt(size[0].trim()), h = Integer.parseInt(size[1].trim());
        if (!"image".equals(r.p("f"))) {
            String query = r.ex.getRequestURI().getRawQuery().replaceAll("(^|&)f=[^&]*", "") + "&f=image";
            r.json(Json.obj("href", "http://{host}" + r.rawPath + "?" + query, "width", w, "height", h,
                    "extent", Json.obj("xmin", e[0], "ymin", e[1], "xmax", e[2], "ymax", e[3]), "scale", 0));
            return;
        }
        int count = Json.strings(svc.get("layers")).size();
        Set<Integer> hidden = new HashSet<>();
        String layersParam = r.p("layers");
        int colon = layersParam.indexOf(':');
        if (colon > 0) {
            Set<Integer> listed = new HashSet<>();
            for (String id : layersParam.substring(colon + 1).split(",")) if (!id.trim().isEmpty()) listed.add(Integer.parseInt(id.trim()));
            boolean hide = layersParam.startsWith("hide") || layersParam.startsWith("exclude");
            for (int i = 0; i < count; i++) if (listed.contains(i) == hide) hidden.add(i);
        }
        Map<Integer, String> defs = new HashMap<>();
        for (String d : r.p("layerdefs").split(";")) {
            int c = d.indexOf(':');
            if (c > 0) defs.put(Integer.parseInt(d.substring(0, c).trim()), d.substring(c + 1));
        }
        png(r, draw(svc, e, w, h, hidden, defs));
    }

    private void submitJob(Req r, String name, String op) throws Exception {
        List<Integer> levels = new ArrayList<>();
        for (String part : r.p("levels").split(",")) {
            String[] range = part.trim().split("-");
            if (part.trim().isEmpty()) continue;
            for (int l = Integer.parseInt(range[0]); l <= Integer.parseInt(range[range.length - 1]); l++) levels.add(l);
        }
        if (levels.isEmpty()) {
            r.json(error(400, "Unable to complete operation. levels: required"));
            return;
        }
        int count = 0;
        double[] e = area(r.p("areaOfInterest"));
        for (int l : levels) {
            int[] t = tileRange(l, e);
            count += (t[2] - t[0] + 1) * (t[3] - t[1] + 1);
        }
        String id = "j" + UUID.randomUUID().toString().replace("-", "");
        JsonObject job = Json.GSON.toJsonTree(Json.obj("jobId", id, "jobStatus", "esriJobSucceeded", "service", name,
                "estimate", op.startsWith("estimate"), "levels", levels, "totalTilesToExport", count,
                "packageUrl", "http://{host}/onemapsrv/tpk/" + name + ".tpk")).getAsJsonObject();
        s.jobs.put(id, job);
        r.json(Json.obj("jobId", id, "jobStatus", "esriJobSubmitted"));
    }

    /** The bounds of an areaOfInterest (an envelope, or the rings of a polygon) as xmin, ymin, xmax, ymax; the map extent when none is given. */
    private double[] area(String json) {
        if (json.isEmpty()) return extent();
        JsonObject a = Json.GSON.fromJson(json, JsonObject.class);
        if (!a.has("rings")) return new double[]{a.get("xmin").getAsDouble(), a.get("ymin").getAsDouble(), a.get("xmax").getAsDouble(), a.get("ymax").getAsDouble()};
        Envelope env = new Envelope();
        for (JsonElement ring : a.getAsJsonArray("rings")) {
            for (JsonElement p : ring.getAsJsonArray()) env.expandToInclude(p.getAsJsonArray().get(0).getAsDouble(), p.getAsJsonArray().get(1).getAsDouble());
        }
        return new double[]{env.getMinX(), env.getMinY(), env.getMaxX(), env.getMaxY()};
    }

    private String capabilities(Req r, String name, JsonObject svc) {
        String base = "http://" + r.host + r.rawPath;
        String get = "<ows:DCP><ows:HTTP><ows:Get xlink:href=\"" + base + "?\"><ows:Constraint name=\"GetEncoding\"><ows:AllowedValues>"
                + "<ows:Value>KVP</ows:Value></ows:AllowedValues></ows:Constraint></ows:Get></ows:HTTP></ows:DCP>";
        double[] e = extent();
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Capabilities xmlns=\"http://www.opengis.net/wmts/1.0\""
                + " xmlns:ows=\"http://www.opengis.net/ows/1.1\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" version=\"1.0.0\">"
                + "<ows:ServiceIdentification><ows:Title>" + Json.str(svc, "label") + "</ows:Title><ows:ServiceType>OGC WMTS</ows:ServiceType>"
                + "<ows:ServiceTypeVersion>1.0.0</ows:ServiceTypeVersion></ows:ServiceIdentification><ows:OperationsMetadata>"
                + "<ows:Operation name=\"GetCapabilities\">" + get + "</ows:Operation><ows:Operation name=\"GetTile\">" + get
                + "</ows:Operation></ows:OperationsMetadata><Contents><Layer><ows:Title>" + Json.str(svc, "label") + "</ows:Title>"
                + "<ows:WGS84BoundingBox><ows:LowerCorner>" + e[0] + " " + e[1] + "</ows:LowerCorner><ows:UpperCorner>" + e[2] + " " + e[3]
                + "</ows:UpperCorner></ows:WGS84BoundingBox><ows:Identifier>" + name + "</ows:Identifier><Style isDefault=\"true\">"
                + "<ows:Identifier>default</ows:Identifier></Style><Format>image/png</Format><TileMatrixSetLink><TileMatrixSet>c"
                + "</TileMatrixSet></TileMatrixSetLink><ResourceURL format=\"image/png\" resourceType=\"tile\" template=\"" + base
                + "/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.png\"/></Layer><TileMatrixSet><ows:Identifier>c</ows:Identifier>"
                + "<ows:SupportedCRS>urn:ogc:def:crs:EPSG::4490</ows:SupportedCRS>");
        for (int l = 1; l < LEVELS; l++) {
            x.append("<TileMatrix><ows:Identifier>").append(l).append("</ows:Identifier><ScaleDenominator>").append(scale(l))
                    .append("</ScaleDenominator><TopLeftCorner>90.0 -180.0</TopLeftCorner><TileWidth>256</TileWidth><TileHeight>256")
                    .append("</TileHeight><MatrixWidth>").append(1L << l).append("</MatrixWidth><MatrixHeight>").append(1L << (l - 1))
                    .append("</MatrixHeight></TileMatrix>");
        }
        return x.append("</TileMatrixSet></Contents></Capabilities>").toString();
    }

    byte[] tile(JsonObject svc, int level, int row, int col) throws Exception {
        double size = 256 * resolution(level), xmin = -180 + col * size, ymax = 90 - row * size;
        return draw(svc, new double[]{xmin, ymax - size, xmin + size, ymax}, 256, 256, new HashSet<Integer>(), new HashMap<Integer, String>());
    }

    /** Draws the service's sub-layers (those not hidden, features matching their definition) over extent e into a w x h PNG. */
    byte[] draw(JsonObject svc, double[] e, int w, int h, Set<Integer> hidden, Map<Integer, String> defs) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (svc.has("background")) {
            g.setColor(Color.decode(Json.str(svc, "background")));
            g.fillRect(0, 0, w, h);
        }
        final double sx = w / (e[2] - e[0]), sy = h / (e[3] - e[1]);
        PointTransformation toPixel = (Coordinate c, Point2D p) -> p.setLocation((c.x - e[0]) * sx, (e[3] - c.y) * sy);
        ShapeWriter writer = new ShapeWriter(toPixel);
        Envelope view = new Envelope(e[0], e[2], e[1], e[3]);
        List<String> names = Json.strings(svc.get("layers"));
        for (int i = 0; i < names.size(); i++) {
            if (hidden.contains(i)) continue;
            JsonObject def = layers.getAsJsonObject(names.get(i));
            Color c = Color.decode(Json.str(def, "color"));
            for (Feature f : features.get(names.get(i))) {
                if (!f.geom.getEnvelopeInternal().intersects(view) && !(f.geom instanceof Puntal) || !where(f.attrs, defs.get(i))) continue;
                if (f.geom instanceof Polygonal) {
                    Shape shape = writer.toShape(f.geom);
                    g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 110));
                    g.fill(shape);
                    g.setColor(c);
                    g.setStroke(new BasicStroke(1.5f));
                    g.draw(shape);
                } else if (f.geom instanceof Puntal) {
                    Point2D at = pixel(toPixel, f);
                    g.setColor(c);
                    g.fillOval((int) at.getX() - 5, (int) at.getY() - 5, 10, 10);
                } else {
                    g.setColor(c);
                    g.setStroke(new BasicStroke(3f));
                    g.draw(writer.toShape(f.geom));
                }
                if (svc.has("labels")) label(g, Json.str(f.attrs, Json.str(def, "title")), pixel(toPixel, f));
            }
        }
        return encode(img, g);
    }

    /** Where a feature's interior point falls on the image. */
    private static Point2D pixel(PointTransformation toPixel, Feature f) {
        Point2D at = new Point2D.Double();
        toPixel.transform(f.geom.getInteriorPoint().getCoordinate(), at);
        return at;
    }

    private byte[] legendImage(JsonObject svc) throws Exception {
        List<String> names = Json.strings(svc.get("layers"));
        BufferedImage img = new BufferedImage(200, 10 + 28 * names.size(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < names.size(); i++) {
            JsonObject def = layers.getAsJsonObject(names.get(i));
            g.setColor(Color.decode(Json.str(def, "color")));
            g.fillRect(10, 10 + 28 * i, 30, 18);
            g.setColor(Color.DARK_GRAY);
            label(g, Json.str(def, "label"), new Point2D.Double(46, 24 + 28 * i));
        }
        return encode(img, g);
    }

    private static byte[] encode(BufferedImage img, Graphics2D g) throws Exception {
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Text is a decoration: without usable fonts it is left out. */
    private static void label(Graphics2D g, String text, Point2D at) {
        try {
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
            g.setColor(Color.BLACK);
            g.drawString(text, (float) at.getX() + 7, (float) at.getY() + 4);
        } catch (Throwable ignored) {
        }
    }

    private static void png(Req r, byte[] bytes) throws Exception {
        r.send(200, "image/png", bytes);
    }

    static void entry(ZipOutputStream zip, String name, byte[] bytes) throws Exception {
        ZipEntry e = new ZipEntry(name);
        e.setTime(0);
        zip.putNextEntry(e);
        zip.write(bytes);
    }
}
