/* Stand-in for the SDK server that the project's SDKs talk to (server_url of the SDK config).
   A small local HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 at the config's port. Every
   answer is computed from the request and the data file stubs/sdkserver/data.json; what it is
   sent (orders, events, …) it keeps in memory. The console start and the tests start it. */
package sdkserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SdkServer {
    public static final String CONFIG = "src/main/assets/privebex/privebex_config.txt";
    public static final String DATA = "stubs/sdkserver/data.json";

    /** What a path answers: an HTTP status and a body. */
    public interface Route {
        Object[] answer(Map<String, String> params) throws Exception;
    }

    private static HttpServer server;
    static JsonObject data;
    static final Map<String, Route> routes = new HashMap<String, Route>();
    /** Every request received: "path?params", in order. */
    public static final List<String> requests = new ArrayList<String>();

    static Object[] ok(Object body) {
        return new Object[]{200, body.toString()};
    }

    static Object[] error(int status, int code, String detail) {
        JsonObject e = new JsonObject();
        e.addProperty("err_code", code);
        e.addProperty("err_detail", detail);
        return new Object[]{status, e.toString()};
    }

    static {
        routes.put("statistics", p -> okResult());
        routes.put("payment/get_partner", p -> {
            JsonObject partners = data.getAsJsonObject("partners");
            JsonElement company = partners.has(String.valueOf(p.get("appkey"))) ? partners.get(p.get("appkey")) : partners.get("default");
            JsonObject result = new JsonObject();
            result.add("company", company);
            JsonObject r = new JsonObject();
            r.add("result", result);
            return ok(r);
        });
        routes.put("get_cm_mp_switch", p -> {
            JsonObject r = new JsonObject();
            r.addProperty("status", data.get("cm_mp_switch").getAsString());
            return ok(r);
        });
        routes.put("get_ldb_notice", p -> {
            JsonObject notices = data.getAsJsonObject("notices");
            JsonObject notice = notices.getAsJsonObject(String.valueOf(p.get("channel")));
            if (notice == null) return error(404, 404, "no notice for channel " + p.get("channel"));
            return ok(notice);
        });
    }

    public static final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
    static final java.util.Set<String> usedCodes = new java.util.HashSet<String>();

    static String balance(String user) {
        JsonObject balances = data.getAsJsonObject("balances");
        return (balances.has(user) ? balances.get(user) : balances.get("default")).getAsString();
    }

    static {
        routes.put("payments/create", p -> {
            if (p.get("price") == null) return error(400, 1, "no price");
            JsonObject order = new JsonObject();
            synchronized (orders) {
                order.addProperty("id", "P" + (100000 + orders.size()));
                for (Map.Entry<String, String> e : p.entrySet()) order.addProperty(e.getKey(), e.getValue());
                orders.put(order.get("id").getAsString(), order);
            }
            JsonObject r = new JsonObject();
            r.add("id", order.get("id"));
            r.addProperty("price", Float.parseFloat(p.get("price")));
            if ("79".equals(p.get("paymethod"))) {
                r.addProperty("ref_no", "wx" + order.get("id").getAsString());
                r.addProperty("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
                r.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                r.addProperty("package_value", "WXPay");
                r.addProperty("appkey", Integer.toHexString(String.valueOf(p.get("appid")).hashCode()));
            }
            return ok(r);
        });
        routes.put("payments/charge_info", p -> {
            JsonObject r = new JsonObject();
            com.google.gson.JsonArray methods = new com.google.gson.JsonArray();
            JsonObject names = new JsonObject();
            names.addProperty("31", "支付宝");
            names.addProperty("79", "微信支付");
            for (JsonElement id : data.getAsJsonArray("charge_methods")) {
                JsonObject m = new JsonObject();
                m.add("identifier", id);
                m.add("name", names.get(id.getAsString()));
                methods.add(m);
            }
            r.add("result", methods);
            r.addProperty("balance", balance(p.get("user_id")));
            r.add("discount", data.get("discount"));
            JsonObject notice = data.getAsJsonObject("notices").getAsJsonObject(String.valueOf(p.get("channel")));
            if (notice != null) {
                r.add("noticeTitle", notice.get("title"));
                r.add("noticeContent", notice.get("content"));
            }
            return ok(r);
        });
        routes.put("payments/balance", p -> {
            JsonObject r = new JsonObject();
            r.addProperty("balance", balance(p.get("user_id")));
            return ok(r);
        });
        routes.put("givens", p -> {
            JsonObject givens = data.getAsJsonObject("givens");
            String id = p.get("identifier");
            if (id == null) return ok(givens);
            if (!givens.has(id)) {
                JsonObject none = new JsonObject();
                none.add("givens", new com.google.gson.JsonArray());
                return ok(none);
            }
            return ok(givens.get(id));
        });
        routes.put("promotioncode/active", p -> {
            String code = String.valueOf(p.get("code")).toUpperCase();
            JsonObject codes = data.getAsJsonObject("redeem_codes");
            if (!codes.has(code)) return error(400, 3001, "no such code");
            synchronized (usedCodes) {
                if (!usedCodes.add(code)) return error(400, 3003, "code already used");
            }
            JsonObject product = new JsonObject();
            product.add("identifier", codes.get(code));
            JsonObject r = new JsonObject();
            r.addProperty("promotion_type", 2);
            r.add("product", product);
            return ok(r);
        });
    }

    /** Signed-in accounts by token_key. */
    static final Map<String, JsonObject> tokens = new LinkedHashMap<String, JsonObject>();

    static {
        routes.put("token", p -> {
            String openId = p.get("open_id");
            if (!"14".equals(p.get("type")) || openId == null || openId.isEmpty()) return error(400, 20, "type 14 needs an open_id");
            JsonObject account = new JsonObject();
            account.addProperty("user_id", String.valueOf(10000000 + Math.abs(openId.hashCode() % 90000000)));
            account.add("game_id", data.get("game_id"));
            account.addProperty("token_key", java.util.UUID.randomUUID().toString().replace("-", ""));
            account.addProperty("token_secret", java.util.UUID.randomUUID().toString().replace("-", ""));
            synchronized (tokens) {
                tokens.put(account.get("token_key").getAsString(), account);
            }
            return ok(account);
        });
        routes.put("SnsShare/tpl_config", p -> {
            JsonElement templates = data.getAsJsonObject("templates").get(String.valueOf(p.get("from")));
            if (templates == null) return error(404, 404, "no templates from " + p.get("from"));
            JsonObject r = new JsonObject();
            r.add("result", templates);
            return ok(r);
        });
    }

    /** Analytics records received. */
    public static final List<JsonObject> records = new ArrayList<JsonObject>();
    static String base;

    static {
        routes.put("analytics/address", p -> {
            JsonObject result = new JsonObject();
            result.addProperty("action_sat", base + "analytics/upload");
            result.addProperty("exp", 3600);
            JsonObject r = new JsonObject();
            r.add("result", result);
            String key = Long.toString(System.nanoTime() % 100000000L + 100000000L).substring(1);
            return ok("01" + key + new com.calbedex.v2.utils.DESUtils(key).encrypt(r.toString()));
        });
        routes.put("analytics/upload", p -> {
            JsonObject record = JsonParser.parseString(p.get("_body")).getAsJsonObject();
            synchronized (records) {
                records.add(record);
            }
            System.out.println("[analytics] " + record.get("method").getAsString() + " " + record);
            JsonObject r = new JsonObject();
            r.addProperty("result", "ok");
            return ok(r);
        });
    }

    /** Scores reported: leaderboard -> user -> best score; feedback, registrations and SNS posts received. */
    static final Map<String, Map<String, Integer>> scores = new LinkedHashMap<String, Map<String, Integer>>();
    public static final List<Map<String, String>> posts = new ArrayList<Map<String, String>>();

    static Object[] okResult() {
        JsonObject r = new JsonObject();
        r.addProperty("result", "ok");
        return ok(r);
    }

    static {
        routes.put("leaderboard/report", p -> {
            synchronized (scores) {
                Map<String, Integer> board = scores.computeIfAbsent(String.valueOf(p.get("leaderboard")), k -> new LinkedHashMap<String, Integer>());
                board.merge(String.valueOf(p.get("user_id")), Integer.parseInt(p.get("score")), Math::max);
            }
            return okResult();
        });
        routes.put("leaderboard/rank", p -> {
            List<Object[]> all = new ArrayList<Object[]>();
            for (JsonElement e : data.getAsJsonArray("leaderboard")) {
                all.add(new Object[]{e.getAsJsonObject().get("name").getAsString(), e.getAsJsonObject().get("score").getAsInt()});
            }
            synchronized (scores) {
                for (Map<String, Integer> board : scores.values()) {
                    for (Map.Entry<String, Integer> e : board.entrySet()) all.add(new Object[]{e.getKey(), e.getValue()});
                }
            }
            all.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
            com.google.gson.JsonArray ranks = new com.google.gson.JsonArray();
            for (int i = 0; i < all.size(); i++) {
                JsonObject r = new JsonObject();
                r.addProperty("rank", i + 1);
                r.addProperty("name", (String) all.get(i)[0]);
                r.addProperty("score", (Integer) all.get(i)[1]);
                ranks.add(r);
            }
            JsonObject r = new JsonObject();
            r.add("ranks", ranks);
            return ok(r);
        });
        routes.put("pages", p -> {
            JsonElement page = data.getAsJsonObject("pages").get(String.valueOf(p.get("name")));
            return page == null ? error(404, 404, "no page " + p.get("name")) : ok(page);
        });
        routes.put("feedback", p -> {
            if (p.get("content") == null || p.get("content").trim().isEmpty()) return error(400, 30, "empty feedback");
            synchronized (posts) {
                posts.add(p);
            }
            return okResult();
        });
        routes.put("regist_info", p -> {
            if (p.get("phone") == null || !p.get("phone").matches("\\d{11}")) return error(400, 31, "phone must be 11 digits");
            synchronized (posts) {
                posts.add(p);
            }
            return okResult();
        });
        routes.put("activity_info", p -> {
            JsonObject info = data.getAsJsonObject("activity");
            String today = java.time.LocalDate.now().toString();
            JsonObject r = new JsonObject();
            r.addProperty("exists", today.compareTo(info.get("startTime").getAsString()) >= 0
                    && today.compareTo(info.get("endTime").getAsString()) <= 0);
            r.add("info", info);
            return ok(r);
        });
        routes.put("notices", p -> {
            JsonObject r = new JsonObject();
            r.add("notices", data.get("game_notices"));
            return ok(r);
        });
        routes.put("sns/sina/users", p -> {
            com.google.gson.JsonArray all = data.getAsJsonArray("sina_users");
            String relation = String.valueOf(p.get("relation"));
            int begin = Integer.parseInt(p.getOrDefault("begin", "0"));
            com.google.gson.JsonArray page = new com.google.gson.JsonArray();
            for (int i = 0; i < all.size(); i++) {
                boolean inRelation = relation.equals("friends") || (relation.equals("followers") ? i % 2 == 0 : i % 2 == 1);
                if (i >= begin && inRelation) page.add(all.get(i));
            }
            JsonObject r = new JsonObject();
            r.addProperty("total", page.size());
            r.addProperty("nextIndex", all.size());
            r.add("users", page);
            return ok(r);
        });
        routes.put("sns/post", p -> {
            if (p.get("text") == null && p.get("image") == null) return error(400, 32, "nothing to post");
            synchronized (posts) {
                posts.add(p);
            }
            return okResult();
        });
    }

    static {
        routes.put("weixin/access_token", p -> {
            String code = p.get("code");
            if (code == null || code.length() < 16) return error(400, 40, "bad code");
            JsonObject r = new JsonObject();
            r.addProperty("open_id", "wx_" + Integer.toHexString(String.valueOf(p.get("consume_key")).hashCode()));
            r.addProperty("access_token", java.util.UUID.randomUUID().toString().replace("-", ""));
            return ok(r);
        });
        routes.put("weixin/reward_time", p -> {
            JsonObject result = new JsonObject();
            result.addProperty("time", System.currentTimeMillis() / 1000);
            JsonObject r = new JsonObject();
            r.add("result", result);
            return ok(r);
        });
        routes.put("pay/tx_msdk_pay", p -> {
            String order = p.get("app_metadata"), openId = p.get("openid"), payItem = p.get("payitem");
            if (order == null || openId == null || payItem == null) return error(400, 50, "app_metadata, openid and payitem are needed");
            synchronized (orders) {
                if (!orders.containsKey(order)) return error(400, 51, "no order " + order);
            }
            JsonObject r = new JsonObject();
            r.addProperty("url_params", "/v1/r/" + p.get("appid") + "/mobile_goods_info?token_id="
                    + Integer.toHexString((order + openId + payItem).hashCode()) + "&app_metadata=" + order + "&payitem=" + payItem);
            return ok(r);
        });
    }

    /** Starts the server once, at the port of the SDK config's server_url. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(new File(CONFIG).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            URI url = URI.create(config.get("server_url").getAsString());
            base = url.toString().endsWith("/") ? url.toString() : url + "/";
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
            server.createContext("/", SdkServer::handle);
            server.start();
        } catch (Exception e) {
            throw new RuntimeException("SDK server stand-in did not start", e);
        }
    }

    static Map<String, String> parse(String query) throws Exception {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
            String text = body.toString("UTF-8");
            if (text.startsWith("{")) params.put("_body", text);
            else params.putAll(parse(text));
            synchronized (requests) {
                requests.add(path + "?" + params);
            }
            Route route = routes.get(path);
            Object[] answer;
            try {
                answer = route == null ? error(404, 404, "unknown path " + path) : route.answer(params);
            } catch (Exception e) {
                answer = error(400, 400, "bad request: " + e);
            }
            byte[] bytes = answer[1].toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders((Integer) answer[0], bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            ex.close();
        }
    }
}
