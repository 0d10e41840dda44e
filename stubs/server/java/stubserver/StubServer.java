// Stand-in for the app's own server: answers every request the app sends by OPERATE_TYPE from an in-memory store
// loaded from stubs/server/seed/*.json, keeps uploads and serves them back, and answers WeChat's access_token call.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    public static final Logger LOG = Logger.getLogger("stubserver");
    static final String SALT = "SIGN_SALT_PLACEHOLDER";
    static final String[] AREAS = {"AccountOps", "MineOps", "PatientOps", "RecipeOps", "RecipeMenuOps", "DataOps", "MsgOps", "NoticeOps", "CircleOps"};
    static final Gson GSON = new Gson();

    /** The store: table name to rows. */
    public static final Map<String, JsonArray> db = new HashMap<>();
    /** Uploaded and seeded files by path. */
    public static final Map<String, byte[]> files = new HashMap<>();
    /** Every request answered, newest last, for a look from tests and the log. */
    public static final List<JsonObject> requests = new ArrayList<>();
    /** Web pages the app opens, made from the store by path and query. */
    public static final Map<String, Function<Map<String, String>, String>> pages = new HashMap<>();
    public static final Map<String, Op> ops = new HashMap<>();
    /** Requests being answered now, and when the last one ended (tests wait for a quiet server). */
    public static final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
    public static volatile long lastAnswer;
    static int lastId = 1000;
    static boolean started;

    public interface Op {
        Object run(Call c) throws Fail;
    }

    /** A refusal: RESULTCODE other than "0" with this DESCRIPTION. */
    public static class Fail extends Exception {
        final String code;

        public Fail(String msg) {
            this("1", msg);
        }

        public Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its fields, the signed-in user (when UID/TOKEN came) and the answer's DESCRIPTION. */
    public static class Call {
        public final JsonObject req;
        public JsonObject user;
        public String desc = "操作成功";

        Call(JsonObject req) {
            this.req = req;
        }

        public String s(String key) {
            JsonElement e = req.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        public int i(String key, int def) {
            try {
                return Integer.parseInt(s(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String need(String key, String msg) throws Fail {
            String v = s(key);
            if (v.isEmpty()) {
                throw new Fail(msg);
            }
            return v;
        }

        public JsonObject me() throws Fail {
            if (user == null) {
                throw new Fail("token失效，请重新登录");
            }
            return user;
        }
    }

    public static void op(String type, Op op) {
        ops.put(type, op);
    }

    // ---- store helpers ----

    public static JsonArray table(String name) {
        return db.computeIfAbsent(name, k -> new JsonArray());
    }

    public static List<JsonObject> rows(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            if (p.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    public static List<JsonObject> rows(String table, String field, String value) {
        return rows(table, r -> value.equals(str(r, field)));
    }

    public static JsonObject find(String table, String field, String value) {
        List<JsonObject> l = rows(table, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    public static JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) {
            row.addProperty("id", nextId());
        }
        table(table).add(row);
        return row;
    }

    public static int remove(String table, Predicate<JsonObject> p) {
        JsonArray t = table(table);
        int n = 0;
        for (int i = t.size() - 1; i >= 0; i--) {
            if (p.test(t.get(i).getAsJsonObject())) {
                t.remove(i);
                n++;
            }
        }
        return n;
    }

    public static synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    public static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Page BEGIN (from 1) of SIZE rows. */
    public static <T> List<T> page(List<T> all, Call c) {
        int size = c.i("SIZE", 10);
        int begin = Math.max(1, c.i("BEGIN", 1));
        int from = Math.min(all.size(), (begin - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- start ----

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        File dir = new File(System.getProperty("stubserver.dir", "stubs/server"));
        File[] seeds = new File(dir, "seed").listFiles((d, n) -> n.endsWith(".json"));
        Arrays.sort(seeds);
        for (File f : seeds) {
            JsonObject o = JsonParser.parseString(Files.readString(f.toPath())).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                table(e.getKey()).addAll(e.getValue().getAsJsonArray());
            }
        }
        loadFiles(new File(dir, "files"), "");
        for (String area : AREAS) {
            try {
                Class.forName("stubserver." + area).getMethod("register").invoke(null);
            } catch (ClassNotFoundException e) {
                // an area not written yet
            }
        }
        String ip = System.getProperty("stubserver.ip", "127.0.0.1");
        for (int port : new int[]{80, 6600, 70}) {
            HttpServer s = HttpServer.create(new InetSocketAddress(ip, port), 50);
            serve(s);
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(dir)));
        serve(https);
        started = true;
        LOG.info("stand-in server up on " + ip + ":80,443,6600,70");
    }

    static void loadFiles(File f, String path) throws IOException {
        if (f.isDirectory()) {
            for (File c : f.listFiles()) {
                loadFiles(c, path + "/" + c.getName());
            }
        } else if (f.isFile()) {
            files.put(path, Files.readAllBytes(f.toPath()));
        }
    }

    static SSLContext tls(File dir) throws Exception {
        File ks = new File(System.getProperty("stubserver.keystore", "target/stubserver/server.jks"));
        if (!ks.exists()) {
            ks.getParentFile().mkdirs();
            List<String> hosts = new ArrayList<>();
            for (String line : Files.readAllLines(new File(dir.getParentFile(), "hosts").toPath())) {
                String[] p = line.trim().split("\\s+");
                for (int i = 1; i < p.length; i++) {
                    hosts.add("dns:" + p[i]);
                }
            }
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", ks.getPath(), "-storepass", "changeit",
                    "-keypass", "changeit", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stand-in", "-ext", "SAN=" + String.join(",", hosts)).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void serve(HttpServer s) {
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newFixedThreadPool(4));
        s.start();
    }

    // ---- requests ----

    static void handle(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.endsWith("/getInfo") || path.endsWith("/getInfo.htm")) {
                send(ex, 200, "application/json", answer(parseBody(ex, body)).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/uploadImg") || path.endsWith("/uploadFile")) {
                send(ex, 200, "application/json", upload(ex, body).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/sns/oauth2/access_token")) {
                send(ex, 200, "application/json", wechatToken(query(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
            } else if (pages.containsKey(path)) {
                send(ex, 200, "text/html; charset=utf-8", pages.get(path).apply(query(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
            } else if (files.containsKey(path)) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".html") || path.endsWith(".htm") ? "text/html; charset=utf-8" : "application/octet-stream", files.get(path));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            LOG.warning("failed: " + e);
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            lastAnswer = System.currentTimeMillis();
            busy.decrementAndGet();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static JsonObject parseBody(HttpExchange ex, byte[] body) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, Object> e : multipart(type, body).entrySet()) {
                if (e.getValue() instanceof String) {
                    o.addProperty(e.getKey(), (String) e.getValue());
                }
            }
            return o;
        }
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static synchronized String answer(JsonObject req) {
        Call c = new Call(req);
        JsonObject out = new JsonObject();
        String type = c.s("OPERATE_TYPE");
        try {
            if (req.has("SIGN")) {
                List<String> pairs = new ArrayList<>();
                for (Map.Entry<String, JsonElement> e : req.entrySet()) {
                    if (!e.getKey().equals("SIGN")) {
                        pairs.add(e.getKey() + "=" + (e.getValue().isJsonNull() ? "" : e.getValue().getAsString()));
                    }
                }
                String[] a = pairs.toArray(new String[0]);
                Arrays.sort(a);
                if (!md5(String.join("&", a) + SALT).equalsIgnoreCase(c.s("SIGN"))) {
                    throw new Fail("签名错误");
                }
            }
            if (!c.s("UID").isEmpty() && req.has("TOKEN")) {
                JsonObject u = find("users", "id", c.s("UID"));
                JsonObject patient = find("patients", "threeid", c.s("UID"));
                if (u == null && patient != null) {
                    // the health-record calls send the patient's threeid as UID with the doctor's TOKEN
                    u = find("users", "id", str(patient, "doctor_id"));
                }
                if (u == null || !str(u, "token").equals(c.s("TOKEN")) || str(u, "token").isEmpty()) {
                    throw new Fail("token失效，请重新登录");
                }
                c.user = u;
            }
            Op op = ops.get(type);
            if (op == null) {
                throw new Fail("未知的操作 " + type);
            }
            Object result = op.run(c);
            out.addProperty("RESULTCODE", "0");
            out.addProperty("DESCRIPTION", c.desc);
            out.add("RESULTLIST", result == null ? new JsonObject() : GSON.toJsonTree(result));
        } catch (Fail f) {
            out.addProperty("RESULTCODE", f.code);
            out.addProperty("DESCRIPTION", f.getMessage());
        }
        JsonObject log = new JsonObject();
        log.add("req", req);
        log.add("resp", out);
        requests.add(log);
        LOG.info(type + " " + req + " -> " + out.get("RESULTCODE") + " " + out.get("DESCRIPTION"));
        return out.toString();
    }

    /** Stores a picture or sound and answers its ID and PATH. */
    public static JsonObject keep(byte[] data, String postfix) {
        String ext = postfix.contains(".") ? postfix.substring(postfix.lastIndexOf('.')) : "." + postfix;
        String path = "/upload/" + UUID.randomUUID() + ext;
        files.put(path, data);
        JsonObject r = insert("uploads", new JsonObject());
        r.addProperty("PATH", path);
        JsonObject o = new JsonObject();
        o.addProperty("ID", str(r, "id"));
        o.addProperty("PATH", path);
        return o;
    }

    static synchronized String upload(HttpExchange ex, byte[] body) {
        Map<String, Object> parts = multipart(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), body);
        JsonObject out = new JsonObject();
        byte[] file = null;
        String name = String.valueOf(parts.getOrDefault("postfix", "file.jpg"));
        for (Map.Entry<String, Object> e : parts.entrySet()) {
            if (e.getValue() instanceof byte[]) {
                file = (byte[]) e.getValue();
                if (!parts.containsKey("postfix") && parts.containsKey(e.getKey() + "#name")) {
                    name = (String) parts.get(e.getKey() + "#name");
                }
            }
        }
        JsonObject u = find("users", "id", String.valueOf(parts.getOrDefault("uid", "")));
        if (u == null || !str(u, "token").equals(String.valueOf(parts.getOrDefault("token", "")))) {
            out.addProperty("RESULTCODE", "1");
            out.addProperty("DESCRIPTION", "token失效，请重新登录");
        } else if (file == null || file.length == 0) {
            out.addProperty("RESULTCODE", "1");
            out.addProperty("DESCRIPTION", "没有文件");
        } else {
            out.addProperty("RESULTCODE", "0");
            out.addProperty("DESCRIPTION", "上传成功");
            out.add("RESULTLIST", keep(file, name));
        }
        LOG.info("upload " + name + " -> " + out);
        return out.toString();
    }

    /** Fields as String, files as byte[] (with their file name under "field#name"). */
    static Map<String, Object> multipart(String contentType, byte[] body) {
        Map<String, Object> out = new LinkedHashMap<>();
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) {
            return out;
        }
        byte[] sep = ("--" + contentType.substring(bi + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                out.put(name, data);
                out.put(name + "#name", fileName);
            } else if (name != null) {
                out.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return out;
    }

    static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }

    /** WeChat's code-for-token call: each code once; this device's one WeChat user is the seed's wechat row. */
    static synchronized String wechatToken(Map<String, String> q) {
        JsonObject out = new JsonObject();
        String code = q.getOrDefault("code", "");
        // Only the code is read; the appid, secret and grant_type in the query are ignored,
        // whereas WeChat checks them and answers with an error code when they are wrong. A code is
        // refused here only when it is empty or has been used before, never for its age, while a
        // WeChat code also lapses about five minutes after it is issued.
        if (code.isEmpty() || find("wechat_codes", "code", code) != null || table("wechat").size() == 0) {
            out.addProperty("errcode", 40029);
            out.addProperty("errmsg", "invalid code");
        } else {
            JsonObject used = new JsonObject();
            used.addProperty("code", code);
            insert("wechat_codes", used);
            JsonObject w = table("wechat").get(0).getAsJsonObject();
            // The answer has access_token, expires_in, openid and scope but no refresh_token,
            // which WeChat's success answer always carries. The token is the MD5 of the code plus
            // "token", so the same code always yields the same token.
            out.addProperty("access_token", md5(code + "token"));
            out.addProperty("expires_in", 7200);
            out.addProperty("openid", str(w, "openid"));
            out.addProperty("scope", "snsapi_userinfo");
        }
        return out.toString();
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }
}
