// Stand-in backend ("onemapsrv"): accounts and app endpoints of the replacement server: init config,
// login, password change, secret key, file upload, app update and APK, gateway/platform/ArcGIS tokens, logs.
package onemapsrv;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Account {
    private final StandInServer s;
    private byte[] apk;

    Account(StandInServer s) {
        this.s = s;
    }

    void init(Req r) throws Exception {
        if (!Json.str(s.app, "appId").equals(r.p("appid"))) {
            r.json(Json.fail("未知的应用：" + r.p("appid")));
            return;
        }
        r.json(Json.ok(Json.obj("modules", s.app.get("init"))));
    }

    /**
     * UserName and pwd from the query (GET) or the form (POST); pwd is AES/ECB/Base64 with the secret key when encrypt=aes,
     * else in a form URL-encoded once more (the app encodes it before the form does).
     */
    void login(Req r) throws Exception {
        String account = r.p("UserName"), pwd = r.p("pwd");
        if ("aes".equalsIgnoreCase(r.p("encrypt"))) pwd = decrypt(pwd);
        else if (r.contentType.startsWith("application/x-www-form-urlencoded")) pwd = URLDecoder.decode(pwd, "UTF-8");
        JsonObject u = s.users.get(account);
        if (account.isEmpty() || pwd.isEmpty()) {
            r.json(Json.fail("用户名和密码不能为空"));
        } else if (u == null || !Json.str(u, "password").equals(pwd)) {
            r.json(Json.fail("用户名或密码错误"));
        } else {
            List<Object> modules = new ArrayList<>(), services = new ArrayList<>();
            JsonObject urls = s.app.getAsJsonObject("modules");
            for (String name : Json.strings(u.get("modules"))) {
                modules.add(Json.obj("name", name, "serviceUrl", Json.str(urls, name).replace("{user}", account)));
            }
            for (Map.Entry<String, JsonElement> e : s.app.getAsJsonObject("services").entrySet()) {
                services.add(Json.obj("name", e.getKey(), "serviceUrl", e.getValue().getAsString()));
            }
            Map<String, Object> info = Json.obj("userAccount", account, "userName", Json.str(u, "userName"),
                    "department", Json.str(u, "department"));
            r.json(Json.ok(Json.obj("userInfo", info, "module", modules, "service", services)));
        }
    }

    void changePwd(Req r) throws Exception {
        JsonObject u = s.users.get(r.p("userName"));
        String oldPwd = r.p("pwd"), newPwd = r.p("newPwd");
        String error = u == null ? "用户不存在" : !Json.str(u, "password").equals(oldPwd) ? "原密码错误"
                : newPwd.length() < 6 ? "新密码长度不能少于6位" : newPwd.equals(oldPwd) ? "新密码不能与原密码相同" : null;
        if (error == null) u.addProperty("password", newPwd);
        r.json(error == null ? Json.ok(null) : Json.fail(error));
    }

    void secretKey(Req r) throws Exception {
        r.json(Json.ok(s.secretKey));
    }

    /** Multipart "file" parts, stored under new ids for UserAccount and folder. */
    void upload(Req r) throws Exception {
        if (!s.users.containsKey(r.p("UserAccount"))) {
            r.json(Json.fail("用户不存在：" + r.p("UserAccount")));
            return;
        }
        List<String> ids = new ArrayList<>();
        for (Req.Part part : r.parts) {
            if (!"file".equals(part.name)) continue;
            part.folder = r.p("folder");
            part.account = r.p("UserAccount");
            String id = UUID.randomUUID().toString().replace("-", "");
            s.files.put(id, part);
            ids.add(id);
        }
        r.json(ids.isEmpty() ? Json.fail("未收到文件") : Json.ok(Json.obj("lstID", ids)));
    }

    void file(Req r) throws Exception {
        Req.Part part = s.files.get(r.path.substring("/onemapsrv/files/".length()));
        if (part == null) r.error(404, "文件不存在");
        else r.send(200, part.contentType.isEmpty() ? "application/octet-stream" : part.contentType, part.bytes);
    }

    /** The fir-like latest-build answer, with the MD5 of the APK it serves; api_token is checked when given (the app's fallback URLs send none). */
    void latestApp(Req r) throws Exception {
        JsonObject up = s.app.getAsJsonObject("update");
        if (!Json.str(up, "firAppId").equals(r.p("firAppId")) || !r.p("api_token").isEmpty() && !Json.str(up, "apiToken").equals(r.p("api_token"))) {
            r.json(404, Json.obj("code", 404, "message", "app not found"));
            return;
        }
        r.json(Json.obj("version", Json.str(up, "version"), "versionShort", Json.str(up, "versionShort"),
                "changelog", Json.str(up, "changelog"), "install_url", "http://{host}/onemapsrv/apk/" + Json.str(up, "file"),
                "hashCode", hex(MessageDigest.getInstance("MD5").digest(apk()))));
    }

    void apk(Req r) throws Exception {
        if (!r.path.endsWith("/" + Json.str(s.app.getAsJsonObject("update"), "file"))) r.error(404, "no such package");
        else r.send(200, "application/vnd.android.package-archive", apk());
    }

    /** OAuth-like password grant for the signed-in app user; the token expires after tokenSeconds. */
    void gatewayToken(Req r) throws Exception {
        JsonObject u = s.users.get(r.p("username"));
        if (!"password".equals(r.p("grant_type")) || r.p("client_id").isEmpty()) {
            r.json(400, Json.obj("error", "unsupported_grant_type", "error_description", "grant_type=password and client_id required"));
        } else if (u == null || !Json.str(u, "password").equals(r.p("password"))) {
            r.json(400, Json.obj("error", "invalid_grant", "error_description", "用户名或密码错误"));
        } else {
            r.json(Json.obj("access_token", s.issue("gateway"), "token_type", "Bearer",
                    "expires_in", s.map.get("tokenSeconds").getAsLong(), "scope", r.p("scope")));
        }
    }

    /** JSON body {username, password, ...} checked against the map config's token accounts. */
    void platformToken(Req r) throws Exception {
        if (!serviceAccount(r)) r.json(401, Json.fail("平台账号或密码错误"));
        else r.json(Json.obj("status", 1, "message", "", "token", s.issue("platform"),
                "expires_in", s.map.get("tokenSeconds").getAsLong()));
    }

    void arcgisToken(Req r) throws Exception {
        if (!serviceAccount(r)) {
            r.json(Json.obj("error", Json.obj("code", 400, "message", "Unable to generate token.",
                    "details", new String[]{"Invalid username or password."})));
        } else {
            r.json(Json.obj("token", s.issue("arcgis"),
                    "expires", System.currentTimeMillis() + s.map.get("tokenSeconds").getAsLong() * 1000, "ssl", false));
        }
    }

    void logWrite(Req r) throws Exception {
        s.logs.add(r.bodyJson());
        r.json(Json.ok(null));
    }

    /** Stored log records, those whose message equals ?message= when given. */
    void logList(Req r) throws Exception {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject log : s.logs()) {
            if (r.p("message").isEmpty() || r.p("message").equals(Json.str(log, "message"))) out.add(log);
        }
        r.json(Json.ok(out));
    }

    void layerLog(Req r) throws Exception {
        JsonObject log = new JsonObject();
        log.addProperty("message", "OpenMapLayer");
        log.addProperty("userAccount", r.p("userAccount"));
        log.addProperty("layerId", r.p("layerId"));
        s.logs.add(log);
        r.json(Json.ok(null));
    }

    private boolean serviceAccount(Req r) {
        for (JsonElement t : s.map.getAsJsonObject("map").getAsJsonArray("token")) {
            String user = Json.str(t, "username");
            if (!user.isEmpty() && user.equals(r.p("username")) && Json.str(t, "password").equals(r.p("password"))) return true;
        }
        return false;
    }

    private String decrypt(String base64) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(s.secretKey.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(base64.replace(' ', '+'))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** A small zip standing in for the new build, the same bytes on every call. */
    private synchronized byte[] apk() throws Exception {
        if (apk == null) {
            JsonObject up = s.app.getAsJsonObject("update");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                Maps.entry(zip, "AndroidManifest.xml", ("<manifest package=\"com.soltazo.onemap\" android:versionCode=\"" + Json.str(up, "version")
                        + "\" android:versionName=\"" + Json.str(up, "versionShort") + "\"/>\n").getBytes(StandardCharsets.UTF_8));
            }
            apk = out.toByteArray();
        }
        return apk;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
