/*
 * STAND-IN: replaces the game's server (POST /api/{action}), the event server (POST /xxl/mvt) and the
 * update server (GET /squirel/update/config?v=N), none of which can be reached here. Pure JDK, bound to
 * 127.0.0.1 only. It does the real work of each action (balances, withdraw records, bindings, levels,
 * watch counts kept per device key in memory) from the data file stubs/server/server-data.json, and
 * checks the request sign as HttpRequestHelper.getSign makes it (answers code 401 for a bad one).
 * Run: java stubs/server/GameServer.java [port] [dataFile]   (from the project root)
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
    public static final String DATA_FILE = "stubs/server/server-data.json";

    private final HttpServer http;
    private final Map<String, Object> data;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> posts = new CopyOnWriteArrayList<>();
    private final Map<String, Dev> devs = new HashMap<>();
    private final Random random = new Random();

    /** What the server keeps for one device key. */
    static class Dev {
        long balance;
        int level, watches;
        boolean bound;
        String wxName;
        Object tfjId, deviceId;
        final List<Map<String, Object>> withdrawals = new ArrayList<>();
    }

    private GameServer(int port, String dataFile) throws IOException {
        data = obj(new P(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)), null);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static GameServer start(int port) throws IOException {
        return start(port, DATA_FILE);
    }

    public static GameServer start(int port, String dataFile) throws IOException {
        return new GameServer(port, dataFile);
    }

    /** Points the SDK's three server URLs (read once when their classes load) at this server. */
    public static void useFor(GameServer server) {
        String base = "http://127.0.0.1:" + server.port() + "/";
        System.setProperty("xsbusi.base.url", base + "api/");
        System.setProperty("xsbusi.event.url", base);
        System.setProperty("xsbusi.update.url", base + "squirel/update/config?v=");
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public List<String> events() { return events; }

    public List<String> posts() { return posts; }

    public Map<String, Object> data() { return data; }

    public synchronized long balance(String deviceKey) {
        Dev d = devs.get(deviceKey);
        return d == null ? 0 : d.balance;
    }

    public static void main(String[] args) throws Exception {
        GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("[server] listening on http://127.0.0.1:" + s.port() + "/");
    }

    private void handle(HttpExchange x) throws IOException {
        String method = x.getRequestMethod(), path = x.getRequestURI().getPath(), what = method + " " + path;
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> ans;
        int status = 200;
        try {
            if ("POST".equals(method) && path.startsWith("/api/")) {
                String action = path.substring(5).replaceFirst("^/+", "");
                what = "POST " + action;
                posts.add(action + " " + body);
                ans = api(action, body, x.getRequestHeaders());
            } else if ("POST".equals(method) && path.equals("/xxl/mvt")) {
                events.add(String.valueOf(x.getRequestHeaders().getFirst("User-Agent")));
                ans = m("code", 0);
            } else if ("GET".equals(method) && path.equals("/squirel/update/config")) {
                ans = update(x.getRequestURI().getRawQuery());
            } else {
                status = 404;
                ans = err(404, "not found");
            }
        } catch (RuntimeException e) {
            status = 500;
            ans = err(500, String.valueOf(e));
        }
        byte[] out = w(ans).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(status, out.length);
        x.getResponseBody().write(out);
        x.close();
        System.out.println("[server] " + what + " -> " + ans.get("code"));
    }

    private Map<String, Object> update(String query) {
        long v = -1;
        for (String kv : query == null ? new String[0] : query.split("&")) {
            if (kv.startsWith("v=")) v = num(kv.substring(2), -1);
        }
        if (v < 0) return err(1, "bad version");
        Map<String, Object> newest = new LinkedHashMap<>(map(data.get("newestVersion")));
        long code = num(newest.get("versionCode"), 0);
        Map<String, Object> d = m("update", code > v);
        d.putAll(newest);
        return ok(d);
    }

    private synchronized Map<String, Object> api(String action, String body, Headers h) {
        Map<String, String> raw = new TreeMap<>();
        Map<String, Object> p;
        try {
            p = obj(new P(body), raw);
        } catch (RuntimeException e) {
            return err(401, "bad sign");
        }
        String sign = h.getFirst("sign");
        if (sign == null || !sign.equalsIgnoreCase(sign(raw, h.getFirst("timestamp")))) return err(401, "bad sign");
        String key = null;
        for (String k : new String[]{"tdid", "udid", "androidid"}) {
            if (key == null && !str(p.get(k)).isEmpty()) key = str(p.get(k));
        }
        if (key == null) key = "anonymous";
        Dev d = devs.get(key);
        if (d == null) devs.put(key, d = new Dev());
        switch (action) {
            case "check/conf": {
                Map<String, Object> a = m("code", 0, "msg", "");
                a.putAll(map(data.get("config")));
                return a;
            }
            case "base/tv/config/v2":
                return ok(data.get("redPacket"));
            case "tfj/user":
                d.deviceId = p.get("deviceId");
                d.tfjId = p.get("tfjId");
                return ok(m("tfjId", d.tfjId));
            case "gate/num":
                d.level = (int) num(p.get("gateNumber"), 0);
                return ok(m("level", d.level));
            case "gate/num/v3":
                return ok(m("mode", num(p.get("gateNumber"), 0) >= num(data.get("deepLevel"), 0) ? "2" : "1"));
            case "add/active/v2": {
                long r = randomCoin(str(p.get("source")));
                d.balance += r;
                return ok(m("randomCoin", r, "totalCoin", d.balance));
            }
            case "daily/watch":
                return ok(m("count", ++d.watches));
            case "red/beans":
                d.balance += num(p.get("amount"), 0);
                return ok(m("totalCoin", d.balance));
            case "withdraw/config/v3":
                return ok(m("items", data.get("withdrawItems")));
            case "withdraw": {
                long amount = num(p.get("amount"), 0);
                Map<String, Object> item = null;
                for (Object o : list(data.get("withdrawItems"))) {
                    if (num(map(o).get("amount"), -1) == amount) item = map(o);
                }
                if (item == null) return err(1, "no such item");
                if (d.balance < amount) return err(2, "not enough beans");
                d.balance -= amount;
                d.withdrawals.add(m("amount", amount, "money", item.get("money"), "time", System.currentTimeMillis()));
                return ok(m("amount", amount, "totalCoin", d.balance));
            }
            case "withdraw/list": {
                int page = (int) Math.max(1, num(p.get("page"), 1));
                List<Object> l = new ArrayList<>();
                for (int i = d.withdrawals.size() - 1 - (page - 1) * 10; i >= 0 && l.size() < 10; i--) {
                    l.add(d.withdrawals.get(i));
                }
                return ok(m("page", page, "list", l));
            }
            case "daily/dividend":
                return ok(m("value", str(data.get("bonus"))));
            case "user/active/v2":
                return ok(m("list", data.get("ranking")));
            case "wx/login": {
                String code = str(p.get("code"));
                if (code.isEmpty()) return err(3, "no code");
                d.bound = true;
                d.wxName = "wx_" + code;
                return ok(m("name", d.wxName, "avatar", "http://127.0.0.1/avatar/" + code + ".png"));
            }
            default:
                return err(404, "unknown action " + action);
        }
    }

    /** A coin amount in the baseBeans range [min,max) of the red packet item with that source id. */
    private long randomCoin(String source) {
        for (Object o : list(map(data.get("redPacket")).get("baseTvConfig"))) {
            Map<String, Object> item = map(o);
            if (source.isEmpty() || num(item.get("id"), -1) != num(source, -2)) continue;
            String[] parts = str(item.get("baseBeans")).split(",");
            long min = num(parts[0], 0), max = parts.length > 1 ? num(parts[1], 0) : min;
            return min >= max ? min : min + random.nextInt((int) (max - min));
        }
        return 0;
    }

    /** md5 hex of key+value in ascending key order of the body's top-level values plus "timestamp". */
    static String sign(Map<String, String> raw, String timestamp) {
        TreeMap<String, String> all = new TreeMap<>();
        if (timestamp != null) all.put("timestamp", timestamp);
        all.putAll(raw);
        if (!all.containsKey("timestamp")) return null;
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) b.append(e.getKey()).append(e.getValue());
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(b.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- small helpers ----
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Map<String, Object> ok(Object data) { return m("code", 0, "msg", "", "data", data); }

    static Map<String, Object> err(int code, String msg) { return m("code", code, "msg", msg); }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>(); }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<Object>(); }

    static String str(Object o) { return o == null ? "" : String.valueOf(o).trim(); }

    static long num(Object o, long dflt) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return (long) Double.parseDouble(str(o));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    // ---- JSON: parser (objects keep key order; ints become Integer/Long, others Double) and writer ----
    static final class P {
        final String s;
        int i;

        P(String s) { this.s = s; }

        char peek() {
            while (i < s.length() && s.charAt(i) <= ' ') i++;
            if (i >= s.length()) throw new IllegalArgumentException("json: unexpected end");
            return s.charAt(i);
        }

        IllegalArgumentException bad() { return new IllegalArgumentException("json: bad input at " + i); }

        boolean more(char end) {
            char c = peek();
            i++;
            if (c == ',') return true;
            if (c == end) return false;
            throw bad();
        }

        String string() {
            if (peek() != '"') throw bad();
            StringBuilder b = new StringBuilder();
            for (i++; ; ) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                } else if ((c = s.charAt(i++)) == 'u') {
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    int k = "bfnrt".indexOf(c);
                    b.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : c);
                }
            }
        }

        Object value() {
            char c = peek();
            if (c == '{') return obj(this, null);
            if (c == '"') return string();
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (peek() == ']') i++;
                else do l.add(value()); while (more(']'));
                return l;
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return c == 'n' ? null : Boolean.valueOf(word);
                }
            }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String t = s.substring(st, i);
            if (t.isEmpty()) throw bad();
            try {
                long l = Long.parseLong(t);
                return l == (int) l ? (Object) (int) l : (Object) l;
            } catch (NumberFormatException e) {
                return Double.valueOf(t);
            }
        }
    }

    /** Parses an object; when raw is given, also fills it with each value's text as getSign sees it. */
    static Map<String, Object> obj(P p, Map<String, String> raw) {
        if (p.peek() != '{') throw p.bad();
        Map<String, Object> r = new LinkedHashMap<>();
        p.i++;
        if (p.peek() == '}') {
            p.i++;
            return r;
        }
        do {
            String k = p.string();
            if (p.peek() != ':') throw p.bad();
            p.i++;
            p.peek();
            int st = p.i;
            Object v = p.value();
            r.put(k, v);
            if (raw != null) raw.put(k, v instanceof String ? (String) v : v instanceof Number ? p.s.substring(st, p.i) : w(v));
        } while (p.more('}'));
        return r;
    }

    static String w(Object v) {
        StringBuilder b = new StringBuilder();
        w(b, v);
        return b.toString();
    }

    /** Writes compact JSON the way Android's org.json does (escapes '/', whole doubles as longs). */
    static void w(StringBuilder b, Object v) {
        String sep = "";
        if (v instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                w(b.append(sep), String.valueOf(e.getKey()));
                w(b.append(':'), e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            for (Object o : (List<?>) v) {
                w(b.append(sep), o);
                sep = ",";
            }
            b.append(']');
        } else if (v instanceof String) {
            b.append('"');
            for (char c : ((String) v).toCharArray()) {
                int k = "\"\\/\t\b\n\r\f".indexOf(c);
                if (k >= 0) b.append('\\').append("\"\\/tbnrf".charAt(k));
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            b.append(d == (long) d ? Long.toString((long) d) : v.toString());
        } else {
            b.append(v);
        }
    }
}
