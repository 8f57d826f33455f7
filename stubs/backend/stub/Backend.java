// Stand-in for the SDK's backend (a game server that can't be had here). One small server,
// HTTPS on 127.0.0.1:443 (root's port), that every host the code names
// reaches through stubs/hosts. Each answer is {ret, msg, content}, computed from the request
// (the caller's params under "verify" in wrapped requests) and from what earlier requests left
// in memory; Xiaomi uids' ages come from stubs/accounts.properties.
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** Seconds a day of play for minors, and for users of no known age. */
    public static final int MINOR_DAILY = 5400;
    public static final int GUEST_DAILY = 3600;
    /** Orders from this total charge (in fen) on go to the web cashier. */
    public static final int WEB_PAY_FROM = 600;

    private static boolean started;
    private static final Properties accounts = new Properties();
    private static final Map<String, String> uidByToken = new HashMap<>();
    private static final Map<String, Integer> ageByUid = new HashMap<>();
    private static final Map<String, Integer> playedToday = new HashMap<>();
    private static final Set<String> breakNext = new HashSet<>();
    private static final List<String[]> received = new ArrayList<>();
    private static int orders;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        try (FileInputStream in = new FileInputStream("stubs/accounts.properties")) {
            accounts.load(in);
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", Backend::handle);
        https.start();
        started = true;
    }

    /** Forgets every user, order and request, as a fresh server would. */
    public static synchronized void reset() {
        uidByToken.clear();
        ageByUid.clear();
        playedToday.clear();
        breakNext.clear();
        received.clear();
        orders = 0;
    }

    /** Forgets the requests received so far, keeping users and orders. */
    public static synchronized void forgetRequests() {
        received.clear();
    }

    /** The next request to this path gets a body that is not JSON. */
    public static synchronized void breakNext(String path) {
        breakNext.add(path);
    }

    /** The bodies received on this path, oldest first. */
    public static synchronized List<JsonObject> received(String path) {
        List<JsonObject> bodies = new ArrayList<>();
        for (String[] request : received) {
            if (request[0].equals(path)) {
                bodies.add(JsonParser.parseString(request[1]).getAsJsonObject());
            }
        }
        return bodies;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        synchronized (Backend.class) {
            received.add(new String[]{path, body});
            if (breakNext.remove(path)) {
                answer = "<html>busy</html>";
            } else {
                JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                Map<String, Object> reply = answer(path, request);
                answer = reply == null ? null : new Gson().toJson(reply);
            }
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> answer(String path, JsonObject request) {
        JsonObject verify = request.has("verify") ? request.getAsJsonObject("verify") : request;
        String uid = uidByToken.get(text(verify, "access_token"));
        switch (path) {
            case "/v1/OauthNew/otherOpenAuthorize": {
                String openId = text(verify, "open_id");
                if (openId.isEmpty() || text(verify, "open_key").isEmpty()) {
                    return refuse("open_id或open_key为空");
                }
                String code = md5("authorize:" + openId);
                uidByToken.put(code, openId);
                return ok(map("authorize_code", code, "union_user_account", "xm_" + openId));
            }
            case "/v1/OauthNew/xiaomiAdult": {
                String age = accounts.getProperty(text(verify, "open_id"));
                if (age == null) {
                    return ok(406);
                }
                return ok(Integer.parseInt(age) >= 18 ? 407 : 408);
            }
            case "/v1/userCenter/otherAntiAddiction":
                if (uid == null) {
                    return refuse("access_token无效");
                }
                ageByUid.put(uid, verify.get("age").getAsInt());
                return ok("");
            case "/v1/userCenter/userAntiCheck":
                return antiCheck(uid, verify);
            case "/v1/PayNew/order":
                return order(uid, verify);
            case "/v1/PayNew/strategyOfApplication": {
                if (uid == null) {
                    return refuse("access_token无效");
                }
                String url = number(verify, "total_charge") >= WEB_PAY_FROM
                        ? "https://pay.gamesdk.example/h5/cashier?out_trade_no=" + text(verify, "out_trade_no") : "";
                return ok(map("url", url));
            }
            case "/v1/PayNew/meizuOrder":
            case "/v1/PayNew/jiuyouOrderSign": {
                if (verify.size() == 0) {
                    return refuse("参数为空");
                }
                StringBuilder signed = new StringBuilder();
                for (Map.Entry<String, JsonElement> entry : new TreeMap<>(verify.asMap()).entrySet()) {
                    signed.append(entry.getKey()).append('=').append(text(verify, entry.getKey())).append('&');
                }
                return reply(1, "success", md5(signed.toString()));
            }
            case "/v1/OauthNew/getAdvertChannel": {
                String adId = text(verify, "ad_id");
                return adId.isEmpty() ? refuse("ad_id为空") : ok(map("channel", "ad_" + md5(adId).substring(0, 8)));
            }
            case "/v1/OauthNew/virtualCode":
                if (!request.has("device")) {
                    return refuse("缺少设备信息");
                }
                return ok(map("virtual_code", md5(request.get("device").toString())));
            case "/v1/activeAccept":
            case "/v1/VipPay/recordJunhaiParams":
            case "/v1/receive/record":
                return reply(1, "success", "");
            default:
                return null;
        }
    }

    /** Adults play on (-1); minors and users of no known age get their daily allowance less today's reports. */
    private static Map<String, Object> antiCheck(String uid, JsonObject verify) {
        if (uid == null) {
            return refuse("access_token无效");
        }
        Integer age = ageByUid.get(uid);
        String day = uid + "@" + LocalDate.now();
        int played = playedToday.merge(day, number(verify, "online_time"), Integer::sum);
        int daily = age == null ? GUEST_DAILY : MINOR_DAILY;
        int left = age != null && age >= 18 ? -1 : Math.max(0, daily - played);
        return ok(map("online_time", left, "user_anti_type", age == null ? 0 : 1,
                "anti_notify", "您尚未实名认证，游客每日可玩" + GUEST_DAILY / 60 + "分钟，今日剩余" + Math.max(left, 0) / 60 + "分钟",
                "wallow_notify", "未成年人每日可玩" + MINOR_DAILY / 60 + "分钟，今日剩余" + Math.max(left, 0) / 60 + "分钟"));
    }

    private static Map<String, Object> order(String uid, JsonObject verify) {
        if (uid == null || number(verify, "total_charge") <= 0) {
            return refuse("订单参数错误");
        }
        if (!ageByUid.containsKey(uid)) {
            return refuse("用户未实名，请先完成实名认证");
        }
        String orderId = "XM" + (++orders);
        return ok(map("order_id", orderId,
                "h5_pay_info", map("url", "https://pay.gamesdk.example/h5/alipay?order_id=" + orderId)));
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int number(JsonObject object, String key) {
        String value = text(object, key);
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(Object content) {
        return reply(1, "ok", content);
    }

    private static Map<String, Object> refuse(String msg) {
        return reply(0, msg, "");
    }

    private static Map<String, Object> reply(int ret, String msg, Object content) {
        return map("ret", ret, "msg", msg, "content", content);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
