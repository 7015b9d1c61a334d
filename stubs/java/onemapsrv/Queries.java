// Stand-in backend ("onemapsrv"): modules and queries of the replacement server: map/layer/widget/
// quick-search modules, keyword search, layer filter query and summary, identify by point and buffer,
// layer groups, patrol routes, panoramas and meeting markers, all computed from the data and request.
package onemapsrv;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.io.WKTReader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers map-module and query requests from JSON configuration held by the server object and
 * feature data held by maps. module and bQuery pick a response by the requested name; keyword
 * search, filter queries, summaries and identify turn ids into feature layers through resolve,
 * collect the matching Maps.Feature hits and shape each one with result. Uploaded patrol routes
 * and meeting markers are appended to the server's shared routes and meetings lists, which
 * routeList and meetingList read back. Map and layer module responses are copies of the map tree
 * in which each offline package is given a size from maps.tilePackage. prebuild requests every
 * package ahead of the first module request and prints any failure.
 */
final class Queries {
    private final StandInServer s;
    private final Maps maps;

    Queries(StandInServer s, Maps maps) {
        this.s = s;
        this.maps = maps;
    }

    /** /onemapsrv/module/{name}?user=: the module's config for an account that has the module. */
    void module(Req r) throws Exception {
        String name = r.path.substring("/onemapsrv/module/".length());
        JsonObject user = s.users.get(r.p("user"));
        if (user == null || !Json.strings(user.get("modules")).contains(name)) {
            r.json(Json.obj("message", "无权访问该模块：" + name, "data", null));
        } else if (name.equals("map")) {
            r.json(Json.obj("message", "", "data", withPackageSizes(s.map.get("map"))));
        } else if (name.equals("layer")) {
            r.json(Json.obj("message", "", "data", Json.obj("layer", withPackageSizes(s.map.get("catalogue")))));
        } else if (name.equals("widget")) {
            List<Object> widgets = new ArrayList<>();
            for (String key : Json.strings(s.app.get("widgets"))) widgets.add(Json.obj("toolKey", key));
            r.json(Json.obj("message", "", "data", Json.obj("widget", widgets)));
        } else if (name.equals("quickSearch")) {
            List<Object> out = new ArrayList<>();
            for (JsonElement c : s.features.getAsJsonArray("categories")) {
                String n = Json.str(c, "name");
                out.add(Json.obj("name", n, "label", Json.str(c, "label"), "defaultValue", Json.str(c, "defaultValue"),
                        "categoryType", Json.str(c, "categoryType"), "url", n.startsWith("advance_query_") ? ""
                                : "http://{host}/onemapsrv/getBQueryResult?appid=" + Json.str(s.app, "appId") + "&name=" + n));
            }
            r.json(Json.obj("message", "", "data", out));
        } else {
            r.json(Json.obj("message", "模块没有配置：" + name, "data", null));
        }
    }

    /** /onemapsrv/getBQueryResult?appid=&name=: dispatched by name. */
    void bQuery(Req r) throws Exception {
        String name = r.p("name"), appId = Json.str(s.app, "appId");
        JsonObject category = find(s.features.getAsJsonArray("categories"), "name", name);
        JsonObject query = find(s.features.getAsJsonArray("layerQuery"), "queryKey", name);
        JsonObject summary = find(s.features.getAsJsonArray("layerQuery"), "summaryKey", name);
        if ("SysData".equals(r.p("appid")) && name.equals("getAppIP") && appId.equals(r.p("dappId"))) {
            r.json(Json.ok(Json.obj("ip", r.host)));
        } else if (!appId.equals(r.p("appid"))) {
            r.json(Json.fail("未知的应用：" + r.p("appid")));
        } else if (name.equals("uploadRoute")) {
            uploadRoute(r);
        } else if (name.equals("routeList")) {
            routeList(r);
        } else if (name.equals("qjquery")) {
            r.json(Json.ok(s.app.get("panoramas")));
        } else if (name.equals("meetingList")) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : StandInServer.snapshot(s.meetings)) if (Json.str(m, "username").equals(r.p("username"))) out.add(m);
            r.json(Json.ok(out));
        } else if (name.equals("addMeeting")) {
            addMeeting(r);
        } else if (category != null) {
            String key = r.p("key");
            if (key.isEmpty() && !name.endsWith("_nullable")) r.json(Json.fail("请输入查询关键字"));
            else r.json(Json.ok(search(Json.strings(category.get("layers")), key, 50)));
        } else if (query != null) {
            List<Maps.Feature> hits = filter(query, r);
            r.json(Json.ok(results(hits.subList(0, Math.min(hits.size(), query.get("limit").getAsInt())))));
        } else if (summary != null) {
            summary(r, summary);
        } else {
            r.json(Json.fail("未知的查询：" + name));
        }
    }

    /** /DataCenter/QucikQuery.ashx?DBTag=&layerIds=&key=: keyword search in the layers those ids name. */
    void layerSearch(Req r) throws Exception {
        Set<String> layers = new LinkedHashSet<>();
        for (String id : r.p("layerIds").split(",")) layers.addAll(resolve(id.trim()));
        if (!Json.str(s.app, "appId").equals(r.p("DBTag"))) r.json(Json.fail("未知的数据库：" + r.p("DBTag")));
        else if (layers.isEmpty()) r.json(Json.fail("图层不支持查询：" + r.p("layerIds")));
        else if (r.p("key").isEmpty()) r.json(Json.fail("请输入查询关键字"));
        else r.json(Json.ok(search(layers, r.p("key"), 50)));
    }

    /** ?id={layer id}: the filter fields of that layer, each with its query and summary keys. */
    void layerQuerySetting(Req r) throws Exception {
        List<Object> fields = new ArrayList<>();
        for (JsonElement q : s.features.getAsJsonArray("layerQuery")) {
            if (!Json.strings(q.getAsJsonObject().get("ids")).contains(r.p("id"))) continue;
            for (JsonElement f : q.getAsJsonObject().getAsJsonArray("fields")) {
                JsonObject field = f.getAsJsonObject().deepCopy();
                field.addProperty("orderNum", fields.size());
                field.addProperty("quickQueryKey", Json.str(q, "queryKey"));
                field.addProperty("quickQuerySummaryKey", Json.str(q, "summaryKey"));
                fields.add(field);
            }
        }
        r.json(Json.ok(fields));
    }

    /** ?x=&y=&layerIds=&buffer=: features of those catalogue layers within buffer map units of the point. */
    void identify(Req r) throws Exception {
        if (r.p("x").isEmpty() || r.p("y").isEmpty() || r.p("buffer").isEmpty()) {
            r.json(Json.fail("缺少查询坐标或缓冲距离"));
            return;
        }
        org.locationtech.jts.geom.Point at = new GeometryFactory().createPoint(
                new org.locationtech.jts.geom.Coordinate(Double.parseDouble(r.p("x")), Double.parseDouble(r.p("y"))));
        double buffer = Double.parseDouble(r.p("buffer").replace(",", ""));
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : r.p("layerIds").split(",")) {
            JsonObject leaf = find(maps.leaves(), "id", id.trim());
            for (String layer : resolve(id.trim())) {
                for (Maps.Feature f : maps.features.get(layer)) {
                    if (f.geom.isWithinDistance(at, buffer) && Maps.where(f.attrs, leaf == null ? "" : Json.str(leaf, "filter"))) {
                        Map<String, Object> result = result(f);
                        if (leaf != null) result.put("category", Json.str(leaf, "label"));
                        out.add(result);
                    }
                }
            }
        }
        r.json(Json.ok(out));
    }

    /** ?group=: the layers of a layer group (the road overlay). */
    void layerGroup(Req r) throws Exception {
        JsonElement group = s.map.getAsJsonObject("groups").get(r.p("group"));
        if (group == null) r.json(Json.obj("message", "图层组不存在：" + r.p("group"), "data", null));
        else r.json(Json.obj("message", "", "data", Json.obj("layer", group)));
    }

    /** Feature layers an id stands for: a feature layer, a catalogue layer (its service's visible sub-layers), a category or a query setting. */
    Set<String> resolve(String id) {
        Set<String> out = new LinkedHashSet<>();
        JsonObject leaf = find(maps.leaves(), "id", id), category = find(s.features.getAsJsonArray("categories"), "name", id);
        if (maps.features.containsKey(id)) out.add(id);
        if (leaf != null && maps.services.has(Maps.serviceOf(leaf))) {
            List<String> subs = Json.strings(maps.services.getAsJsonObject(Maps.serviceOf(leaf)).get("layers"));
            List<String> visible = java.util.Arrays.asList(Json.str(leaf, "visibleLayers").split(","));
            for (int i = 0; i < subs.size(); i++) if (!leaf.has("visibleLayers") || visible.contains(String.valueOf(i))) out.add(subs.get(i));
        }
        if (category != null) out.addAll(Json.strings(category.get("layers")));
        for (JsonElement q : s.features.getAsJsonArray("layerQuery")) {
            if (Json.strings(q.getAsJsonObject().get("ids")).contains(id)) out.add(Json.str(q, "layer"));
        }
        return out;
    }

    private List<Map<String, Object>> search(Iterable<String> layers, String key, int limit) {
        List<Maps.Feature> hits = new ArrayList<>();
        for (String layer : layers) {
            for (Maps.Feature f : maps.features.get(layer)) {
                boolean match = key.isEmpty();
                for (Map.Entry<String, JsonElement> a : f.attrs.entrySet()) {
                    match |= !a.getKey().equals("shape") && a.getValue().getAsString().toLowerCase().contains(key.toLowerCase());
                }
                if (match && hits.size() < limit) hits.add(f);
            }
        }
        return results(hits);
    }

    /** Features of the setting's layer matching the form values (text, option, range, time, switch), sorted by SORT_KEY. */
    private List<Maps.Feature> filter(JsonObject setting, Req r) {
        List<Maps.Feature> hits = new ArrayList<>();
        for (Maps.Feature f : maps.features.get(Json.str(setting, "layer"))) {
            boolean ok = true;
            for (JsonElement field : setting.getAsJsonArray("fields")) {
                String key = Json.str(field, "feildKey"), type = Json.str(field, "formType"), v = r.p(key).trim(), a = Json.str(f.attrs, key);
                if (type.equals("text")) ok &= v.isEmpty() || a.contains(v);
                else if (type.equals("option") && !key.startsWith("SORT_")) ok &= v.isEmpty() || v.equals(Json.str(field, "options").split(",")[0]) || a.equals(v);
                else if (type.equals("range")) ok &= (r.p(key + "_Min").isEmpty() || Maps.compare(a, r.p(key + "_Min")) >= 0)
                            && (r.p(key + "_Max").isEmpty() || Maps.compare(a, r.p(key + "_Max")) <= 0);
                else if (type.equals("time")) ok &= v.isEmpty() || a.compareTo(v) >= 0;
                else if (type.equals("switch")) ok &= !v.equals("true") || a.equals("是") || a.equals("1");
            }
            if (ok) hits.add(f);
        }
        final String sort = r.p("SORT_KEY");
        if (!sort.isEmpty()) hits.sort((x, y) -> Maps.compare(Json.str(x.attrs, sort), Json.str(y.attrs, sort)));
        return hits;
    }

    private void summary(Req r, JsonObject setting) throws Exception {
        List<Maps.Feature> hits = filter(setting, r);
        Map<String, Object> data = Json.obj("total", hits.size(), "queryTotal", Math.min(hits.size(), setting.get("limit").getAsInt()));
        JsonObject layer = maps.layers.getAsJsonObject(Json.str(setting, "layer"));
        for (String key : Json.strings(setting.get("sum"))) {
            double sum = 0;
            for (Maps.Feature f : hits) sum += Double.parseDouble(Json.str(f.attrs, key));
            for (JsonElement field : layer.getAsJsonArray("fields")) {
                JsonArray def = field.getAsJsonArray();
                if (def.get(0).getAsString().equals(key)) data.put(def.get(1).getAsString() + (def.size() > 2 ? "(" + def.get(2).getAsString() + ")" : ""), sum);
            }
        }
        r.json(Json.ok(data));
    }

    private List<Map<String, Object>> results(List<Maps.Feature> features) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Maps.Feature f : features) out.add(result(f));
        return out;
    }

    /** A query result: name, category, queryTitle, showlist and attribute ("label$unit" keys), sysData and the WKT shape. */
    private Map<String, Object> result(Maps.Feature f) {
        JsonObject def = maps.layers.getAsJsonObject(f.layer);
        Map<String, Object> attribute = new LinkedHashMap<>(), showlist = new LinkedHashMap<>();
        List<String> show = Json.strings(def.get("show"));
        for (JsonElement field : def.getAsJsonArray("fields")) {
            JsonArray d = field.getAsJsonArray();
            String key = d.get(0).getAsString(), label = d.get(1).getAsString() + (d.size() > 2 ? "$" + d.get(2).getAsString() : "");
            attribute.put(label, Json.str(f.attrs, key));
            if (show.contains(key)) showlist.put(label, Json.str(f.attrs, key));
        }
        JsonObject sys = f.attrs.deepCopy();
        sys.remove("shape");
        sys.addProperty("layerId", f.layer);
        sys.addProperty("objectId", f.index + 1);
        return Json.obj("name", Json.str(f.attrs, Json.str(def, "title")), "category", Json.str(def, "label"),
                "queryTitle", Json.str(def, "label"), "showlist", showlist, "attribute", attribute, "sysData", sys,
                "shape", Json.str(f.attrs, "shape"));
    }

    /** POST ?StartTime=&EndTime=&UseTime=&Length=&UserName= with form Shape=LINESTRING (...). */
    private void uploadRoute(Req r) throws Exception {
        String error = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            format.setLenient(false);
            if (!format.parse(r.p("EndTime")).after(format.parse(r.p("StartTime")))) error = "结束时间须晚于开始时间";
            Double.parseDouble(r.p("Length"));
            Long.parseLong(r.p("UseTime"));
            if (!(new WKTReader().read(r.p("Shape")) instanceof LineString)) error = "路线须为LINESTRING";
        } catch (Exception e) {
            error = "参数错误：" + e.getMessage();
        }
        if (!s.users.containsKey(r.p("UserName"))) error = "用户不存在：" + r.p("UserName");
        if (error == null) {
            JsonObject route = new JsonObject();
            for (String k : new String[]{"UserName", "StartTime", "EndTime", "UseTime", "Length", "Shape"}) route.addProperty(k, r.p(k));
            s.routes.add(route);
        }
        r.json(error == null ? Json.ok(null) : Json.fail(error));
    }

    /** ?UserName=&LastTime=: the account's routes that started at or after LastTime, newest first. */
    private void routeList(Req r) throws Exception {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject route : s.routes()) {
            if (Json.str(route, "UserName").equals(r.p("UserName")) && Json.str(route, "StartTime").compareTo(r.p("LastTime")) >= 0) mine.add(route);
        }
        mine.sort(Comparator.comparing((JsonObject o) -> Json.str(o, "StartTime")).reversed());
        List<Object> out = new ArrayList<>();
        for (JsonObject route : mine) {
            Map<String, Object> attrs = Json.obj("开始时间", Json.str(route, "StartTime"), "结束时间", Json.str(route, "EndTime"),
                    "用时$s", Json.str(route, "UseTime"), "里程$km", Json.str(route, "Length"));
            out.add(Json.obj("name", "巡查路线", "category", "巡查", "queryTitle", Json.str(route, "StartTime"), "showlist", attrs,
                    "attribute", attrs, "sysData", route, "shape", Json.str(route, "Shape")));
        }
        r.json(Json.ok(out));
    }

    private void addMeeting(Req r) throws Exception {
        if (!s.users.containsKey(r.p("username")) || r.p("content").isEmpty() || r.p("wkt").isEmpty()) {
            r.json(Json.fail("标注内容、图形和用户不能为空"));
            return;
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", "m" + (s.meetings.size() + 1));
        for (String k : new String[]{"content", "wkt", "username"}) m.addProperty(k, r.p(k));
        m.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new java.util.Date()));
        s.meetings.add(m);
        r.json(Json.ok(m));
    }

    /** A copy of the data where each offline package gets its size, computed from the package it serves. */
    private JsonElement withPackageSizes(JsonElement tree) throws Exception {
        JsonElement copy = tree.deepCopy();
        List<JsonObject> nodes = new ArrayList<>();
        walk(copy, nodes);
        for (JsonObject node : nodes) {
            JsonObject offline = node.getAsJsonObject("offline");
            double kb = maps.tilePackage(packageName(offline)).length / 1024.0;
            offline.addProperty("size", kb >= 1024 ? String.format(Locale.ROOT, "%.1fMB", kb / 1024) : String.format(Locale.ROOT, "%.1fKB", kb));
        }
        return copy;
    }

    /** Draws every offline package ahead of the first module request. */
    void prebuild() {
        List<JsonObject> nodes = new ArrayList<>();
        walk(s.map, nodes);
        try {
            for (JsonObject node : nodes) maps.tilePackage(packageName(node.getAsJsonObject("offline")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String packageName(JsonObject offline) {
        String url = Json.str(offline, "url");
        return url.substring(url.lastIndexOf('/') + 1).replace(".tpk", "");
    }

    private static void walk(JsonElement e, List<JsonObject> out) {
        if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) walk(c, out);
        if (!e.isJsonObject()) return;
        if (e.getAsJsonObject().has("offline")) out.add(e.getAsJsonObject());
        for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) if (!c.getKey().equals("offline")) walk(c.getValue(), out);
    }

    private static JsonObject find(Iterable<? extends JsonElement> items, String key, String value) {
        for (JsonElement e : items) if (Json.str(e, key).equals(value)) return e.getAsJsonObject();
        return null;
    }
}
