// Stand-in backend ("onemapsrv"): a small working replacement of the app's server for tests and the
// launcher, on the JDK's HTTP server bound to 127.0.0.1. It answers from the data in stubs/data
// (system property onemapsrv.data) and keeps its state (passwords, routes, files, logs, tokens) in memory.
package onemapsrv;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    interface Handler {
        void handle(Req r) throws Exception;
    }

    static class Token {
        final String kind;
        final long expires;

        Token(String kind, long expires) {
            this.kind = kind;
            this.expires = expires;
        }
    }

    final File dataDir;
    final JsonObject app, map, features;
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final List<JsonObject> routes = Collections.synchronizedList(new ArrayList<JsonObject>());
    final List<JsonObject> meetings = Collections.synchronizedList(new ArrayList<JsonObject>());
    final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<JsonObject>());
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    final Map<String, Req.Part> files = Collections.synchronizedMap(new LinkedHashMap<String, Req.Part>());
    final Map<String, Token> tokens = Collections.synchronizedMap(new HashMap<String, Token>());
    final Map<String, JsonObject> jobs = Collections.synchronizedMap(new HashMap<String, JsonObject>());
    final String secretKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> prefix = new LinkedHashMap<>();
    private final Queries queries;
    private HttpServer http;
    private ExecutorService pool;

    StandInServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        app = Json.read(new File(dataDir, "app.json"));
        map = Json.read(new File(dataDir, "map.json"));
        features = Json.read(new File(dataDir, "features.json"));
        for (JsonElement u : app.getAsJsonArray("users")) {
            users.put(Json.str(u, "userAccount"), u.getAsJsonObject().deepCopy());
        }
        for (JsonElement r : features.getAsJsonArray("routes")) routes.add(r.getAsJsonObject().deepCopy());
        for (JsonElement m : app.getAsJsonArray("meetings")) meetings.add(m.getAsJsonObject().deepCopy());
        Account a = new Account(this);
        Maps m = new Maps(this);
        Queries q = new Queries(this, m);
        queries = q;
        exact.put("/onemapsrv/init", a::init);
        exact.put("/onemapsrv/login", a::login);
        exact.put("/onemapsrv/ChangePwd", a::changePwd);
        exact.put("/onemapsrv/GetSecretKey", a::secretKey);
        exact.put("/onemapsrv/UploadFiles", a::upload);
        exact.put("/WxOpenBackend/api/MiniProgram/getLatestApp", a::latestApp);
        exact.put("/WxOpenBackend/api/MiniProgram/", a::latestApp);
        exact.put("/onemapsrv/gateway/connect/token", a::gatewayToken);
        exact.put("/onemapsrv/platform/token", a::platformToken);
        exact.put("/onemapsrv/arcgis/tokens/generateToken", a::arcgisToken);
        exact.put("/log/write", a::logWrite);
        exact.put("/log/list", a::logList);
        exact.put("/onemapsrv/Log/OpenMapLayer", a::layerLog);
        exact.put("/onemapsrv/getBQueryResult", q::bQuery);
        exact.put("/DataCenter/QucikQuery.ashx", q::layerSearch);
        exact.put("/onemapsrv/layerQuerySetting", q::layerQuerySetting);
        exact.put("/onemapsrv/iquery", q::identify);
        exact.put("/onemapsrv/layerGroup", q::layerGroup);
        prefix.put("/onemapsrv/module/", q::module);
        prefix.put("/onemapsrv/rest/services/", m::service);
        prefix.put("/onemapsrv/wmts/", m::wmts);
        prefix.put("/onemapsrv/tpk/", m::tilePackage);
        prefix.put("/onemapsrv/legend/", m::legend);
        prefix.put("/onemapsrv/apk/", a::apk);
        prefix.put("/onemapsrv/files/", a::file);
        prefix.put("/files/", this::staticFile);
        prefix.put("/sxmobileweb", this::staticFile);
    }

    /** Starts an instance on a free loopback port. */
    public static StandInServer start() {
        return start(0);
    }

    public static StandInServer start(int port) {
        try {
            System.setProperty("java.awt.headless", "true");
            StandInServer s = new StandInServer(new File(System.getProperty("onemapsrv.data", "stubs/data")));
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "onemapsrv");
                t.setDaemon(true);
                return t;
            });
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s::dispatch);
            s.http.start();
            s.pool.submit(s.queries::prebuild);
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("onemapsrv stand-in did not start", e);
        }
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8800);
        System.out.println("onemapsrv stand-in on " + s.baseUrl() + " (data " + s.dataDir.getAbsolutePath() + ")");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Log records the app posted (log/write) and layer openings, oldest first. */
    public List<JsonObject> logs() {
        return snapshot(logs);
    }

    /** Requests answered so far, as "METHOD uri status", oldest first. */
    public List<String> requests() {
        return snapshot(requests);
    }

    /** Patrol routes: the seeded ones and those uploaded. */
    public List<JsonObject> routes() {
        return snapshot(routes);
    }

    /** A copy of a list that handler threads add to. */
    static <T> List<T> snapshot(List<T> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** Uploaded files by id: name, content type, folder, account and bytes. */
    public Map<String, Req.Part> uploads() {
        synchronized (files) {
            return new LinkedHashMap<>(files);
        }
    }

    /** The current password of an account, or null. */
    public String password(String account) {
        JsonObject u = users.get(account);
        return u == null ? null : Json.str(u, "password");
    }

    String issue(String kind) {
        String t = kind.substring(0, 2) + UUID.randomUUID().toString().replace("-", "");
        long seconds = map.get("tokenSeconds").getAsLong();
        tokens.put(t, new Token(kind, System.currentTimeMillis() + seconds * 1000));
        return t;
    }

    /** True when the token was issued for this kind and has not expired, or is a static key of the map config. */
    boolean tokenValid(String token, String kind) {
        if ("key".equals(kind)) {
            for (JsonElement t : map.getAsJsonObject("map").getAsJsonArray("token")) {
                String url = Json.str(t, "tokenUrl");
                if (!url.startsWith("http") && url.equals(token)) return true;
            }
            return false;
        }
        Token t = tokens.get(token);
        return t != null && t.kind.equals(kind) && t.expires > System.currentTimeMillis();
    }

    private void dispatch(HttpExchange ex) {
        Req r = null;
        try {
            r = new Req(ex, port());
            Handler h = exact.get(r.path);
            for (Map.Entry<String, Handler> e : prefix.entrySet()) {
                if (h != null) break;
                if (r.path.startsWith(e.getKey())) h = e.getValue();
            }
            if (h == null) r.error(404, "no such endpoint: " + r.path);
            else h.handle(r);
        } catch (Exception e) {
            e.printStackTrace();
            if (r != null) r.error(500, String.valueOf(e));
        } finally {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getResponseCode());
            ex.close();
        }
    }

    /** Files under data/files; every /sxmobileweb route answers with the one H5 page. */
    private void staticFile(Req r) throws Exception {
        String name = r.path.startsWith("/sxmobileweb") ? "h5.html" : r.path.substring("/files/".length());
        File f = new File(new File(dataDir, "files"), name);
        if (name.contains("..") || !f.isFile()) {
            r.error(404, "no such file: " + name);
            return;
        }
        String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".html") ? "text/html;charset=utf-8" : "application/octet-stream";
        r.send(200, type, Files.readAllBytes(f.toPath()));
    }
}
