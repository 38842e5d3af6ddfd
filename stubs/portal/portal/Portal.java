/*
 * Stand-in for the subscriber portal server (Api.domain + "/api/app/"), the one server the app
 * talks to, which can't be had here. It is not part of the app's classes.
 *
 * It keeps real state: portal-data.json (beside this class, on the class path) is loaded into JSON
 * objects that the requests read and change in place: sessions, passwords, restore codes, credit,
 * pause request, tariffs and active services, history period, read flags, callback requests.
 * reset() loads the file again. Paths and answer shapes: shared/PORTAL.md. The files the data names
 * (icons, article pictures) are served from the folder www beside it: plain placeholder pictures.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static java.nio.charset.StandardCharsets.UTF_8;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Portal {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
    /** Paths answered without a session (with the state added when the session is valid). */
    private static final List<String> PUBLIC = Arrays.asList("user/start", "user/info", "user/auth",
            "user/restorePassword", "user/news", "user/getTerminals", "user/getCameras", "user/callback");
    /** Paths that answer notAuth without a valid session. */
    private static final List<String> PRIVATE = Arrays.asList("user", "user/user", "user/articles",
            "user/article", "user/checkCredit", "user/setCredit", "user/changePause", "user/getTariffs",
            "user/setTariff", "user/payments");
    /** Copied from the account into every logged-in answer. */
    private static final String[] ACCOUNT_KEYS = {"user", "userShort", "userStatus", "realIp", "realIpCost",
            "restoreLink", "profile", "balance", "credit", "notifications", "internetTariffs", "iptvTariffs",
            "activeServices", "historyPeriod"};
    /** Copied from the shared part of the data into every logged-in answer. */
    private static final String[] SHARED_KEYS = {"menu", "payMethods", "messenger", "phones", "support", "offices",
            "callbackSubjects", "articles", "cameras", "terminals"};

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** The whole live state: the data file as loaded, plus "sessions" {token: contract}. */
    private JSONObject data;

    private Portal(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with fresh state from the data file. */
    public static Portal start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            Portal portal = new Portal(server);
            portal.reset();
            server.createContext("/", portal::handle);
            server.start();
            return portal;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Loads the data file into fresh state; all sessions are dropped. */
    public synchronized void reset() {
        try (InputStream in = Objects.requireNonNull(Portal.class.getResourceAsStream("portal-data.json"),
                "portal/portal-data.json is not on the class path")) {
            data = new JSONObject(new String(in.readAllBytes(), UTF_8));
            data.put("sessions", new JSONObject());
            JSONArray cameras = data.getJSONArray("cameras");
            for (int i = 0; i < cameras.length(); i++) {
                JSONObject camera = cameras.getJSONObject(i);
                if (camera.getString("video").startsWith("/")) camera.put("video", url() + camera.getString("video"));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("portal-data.json: " + e, e);
        }
    }

    /** The live account (user, password, balance, credit, payments, notifications, callbacks, restoreCode…), or null. */
    public synchronized JSONObject account(String contract) {
        return data.optJSONObject("accounts").optJSONObject(contract);
    }

    /** The whole live state: shared lists, "accounts", "sessions", "callbacks" made without an account. */
    public synchronized JSONObject data() {
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith("/api/app/")) {
                if (serveFile(exchange, path)) return;
                code = 404;
                body = "{\"message\":\"not found\"}";
            } else {
                body = answer(path.substring("/api/app/".length()).replaceAll("/+$", ""),
                        params(exchange.getRequestURI().getRawQuery())).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = "{\"message\":" + JSONObject.quote("Ошибка сервера: " + e) + "}";
        }
        send(exchange, code, "application/json; charset=utf-8", body.getBytes(UTF_8));
    }

    /**
     * Sends a file that the data names (an icon, an article's picture) from the folder www beside
     * this class; false when there is no such file.
     */
    private static boolean serveFile(HttpExchange exchange, String path) throws IOException {
        // A folder has no content type, and ".." would leave www.
        String type = URLConnection.guessContentTypeFromName(path);
        if (type == null || path.contains("..")) return false;
        try (InputStream in = Portal.class.getResourceAsStream("www" + path)) {
            if (in == null) return false;
            send(exchange, 200, type, in.readAllBytes());
            return true;
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return params;
    }

    private synchronized JSONObject answer(String path, Map<String, String> q) throws JSONException {
        JSONObject out = new JSONObject();
        JSONObject d = new JSONObject();
        out.put("data", d);
        if (!PUBLIC.contains(path) && !PRIVATE.contains(path)) return out.put("message", "Неизвестный запрос: " + path);
        JSONObject accounts = data.getJSONObject("accounts");
        String session = q.getOrDefault("session", "");
        JSONObject acc = accounts.optJSONObject(data.getJSONObject("sessions").optString(session, ""));
        if (acc == null && PRIVATE.contains(path)) {
            for (String key : new String[]{"menu", "cameras", "terminals"}) d.put(key, data.get(key));
            return out.put("message", "notAuth");
        }
        switch (path) {
            case "user/start":
                d.put("start", data.get("start"));
                return out;
            case "user/info":
                for (String key : new String[]{"menu", "cameras", "terminals"}) d.put(key, data.get(key));
                break;
            case "user/news":
                d.put("news", data.get("news"));
                break;
            case "user/getTerminals":
                d.put("terminals", data.get("terminals"));
                break;
            case "user/getCameras":
                d.put("cameras", data.get("cameras"));
                break;
            case "user/auth": {
                String login = q.getOrDefault("login", "");
                JSONObject a = accounts.optJSONObject(login);
                if (a == null || !a.getString("password").equals(q.getOrDefault("password", ""))) {
                    return out.put("message", "Неверный номер договора или пароль");
                }
                acc = a;
                session = newSession(login);
                break;
            }
            case "user/restorePassword": {
                String contract = q.getOrDefault("contractId", "");
                String code = q.getOrDefault("code", "");
                JSONObject a = accounts.optJSONObject(contract);
                if (a == null) return out.put("message", "Договор " + contract + " не найден");
                if (code.isEmpty()) {
                    String made = String.format("%06d", random.nextInt(1_000_000));
                    a.put("restoreCode", made);
                    System.out.println("restore code for " + contract + ": " + made);
                    return out;
                }
                if (!code.equals(a.optString("restoreCode"))) return out.put("message", "Неверный код");
                String password = q.getOrDefault("password", "");
                if (password.isEmpty()) return out.put("message", "Введите новый пароль");
                a.put("password", password);
                a.remove("restoreCode");
                acc = a;
                session = newSession(contract);
                break;
            }
            case "user/callback": {
                String phone = q.getOrDefault("phone", "").trim();
                if (phone.isEmpty()) return out.put("message", "Укажите номер телефона");
                JSONObject owner = acc != null ? acc : accounts.optJSONObject(q.getOrDefault("contractId", ""));
                list(owner != null ? owner : data, "callbacks").put(new JSONObject().put("phone", phone)
                        .put("userName", q.getOrDefault("userName", "")).put("contractId", q.getOrDefault("contractId", ""))
                        .put("subject", q.getOrDefault("subject", "")).put("date", LocalDateTime.now().format(TIME)));
                out.put("message", "Заявка принята. Мы перезвоним вам в ближайшее время").put("status", "flash");
                break;
            }
            case "user":
                markRead(acc, q.getOrDefault("notificationKey", ""), null);
                break;
            case "user/article": {
                String id = q.getOrDefault("articleId", "");
                JSONObject article = find(data.getJSONArray("articles"), "id", id);
                if (article == null) article = find(data.getJSONArray("news"), "id", id);
                markRead(acc, q.getOrDefault("notificationKey", ""), id);
                if (article == null) out.put("message", "Статья не найдена");
                else d.put("article", article);
                break;
            }
            case "user/checkCredit":
                d.put("amount", acc.getInt("credit"));
                break;
            case "user/setCredit":
                if (acc.getInt("credit") != 0) {
                    out.put("message", "Кредит уже установлен");
                } else {
                    acc.put("credit", acc.getInt("creditAmount"));
                    out.put("message", "Установлен кредит " + acc.getInt("credit") + " руб.");
                }
                break;
            case "user/changePause": {
                JSONObject user = acc.getJSONObject("user");
                if (!"1".equals(q.get("activate"))) {
                    user.put("hasPauseRequest", 0).put("pauseTitle", "");
                } else if (user.getInt("status") == 4) {
                    out.put("message", "Услуги уже приостановлены");
                } else if (user.getInt("hasPauseRequest") == 1) {
                    out.put("message", "Заявка на приостановку уже подана");
                } else {
                    user.put("hasPauseRequest", 1)
                            .put("pauseTitle", "Заявка на приостановку услуг от " + LocalDate.now().format(DAY));
                }
                break;
            }
            case "user/setTariff": {
                String type = q.getOrDefault("type", "");
                String id = q.getOrDefault("id", "");
                JSONArray tariffs = type.equals("internet") ? acc.getJSONArray("internetTariffs")
                        : type.equals("tv") ? acc.getJSONArray("iptvTariffs") : null;
                JSONObject chosen = tariffs == null ? null : find(tariffs, "id", id);
                if (chosen == null) {
                    out.put("message", "Тариф не найден");
                } else if (chosen.optString("start").isEmpty()) {
                    for (int i = 0; i < tariffs.length(); i++) {
                        JSONObject t = tariffs.getJSONObject(i);
                        t.put("start", t == chosen ? LocalDate.now().format(DAY) : "").put("oldId", id);
                    }
                    JSONObject service = find(acc.getJSONArray("activeServices"), "global", type.equals("tv") ? "iptv" : "internet");
                    if (service != null) service.put("title", chosen.get("title")).put("cost", chosen.get("cost"));
                }
                break;
            }
            case "user/payments": {
                LocalDate from = day(q.get("date_from"));
                LocalDate to = day(q.get("date_to"));
                if (from != null && to != null) {
                    acc.put("historyPeriod", new JSONObject().put("from", from.format(DAY)).put("to", to.format(DAY)));
                }
                break;
            }
            default: // user/user, user/articles, user/getTariffs: the state alone
        }
        if (acc != null) state(d, acc, session);
        return out;
    }

    /** The logged-in state, built from the account and the shared data. */
    private void state(JSONObject d, JSONObject acc, String session) throws JSONException {
        d.put("session", session);
        for (String key : ACCOUNT_KEYS) d.put(key, acc.get(key));
        for (String key : SHARED_KEYS) d.put(key, data.get(key));

        JSONObject notifications = acc.getJSONObject("notifications");
        JSONObject unread = new JSONObject();
        for (int i = 0; notifications.names() != null && i < notifications.names().length(); i++) {
            String key = notifications.names().getString(i);
            if (!notifications.getJSONObject(key).optBoolean("isRead")) unread.put(key, notifications.get(key));
        }
        d.put("notificationsNew", unread);

        JSONObject period = acc.getJSONObject("historyPeriod");
        LocalDate from = day(period.optString("from"));
        LocalDate to = day(period.optString("to"));
        d.put("payments", inPeriod(acc.getJSONArray("payments"), from, to));
        JSONArray withdrawals = inPeriod(acc.getJSONArray("withdrawals"), from, to);
        d.put("withdrawals", withdrawals);

        double sum = 0;
        Map<String, double[]> bySystem = new LinkedHashMap<>();
        Map<String, String> colors = new HashMap<>();
        for (int i = 0; i < withdrawals.length(); i++) {
            JSONObject w = withdrawals.getJSONObject(i);
            sum += w.getDouble("amount");
            bySystem.computeIfAbsent(w.getString("system"), k -> new double[1])[0] += w.getDouble("amount");
            colors.putIfAbsent(w.getString("system"), w.getString("color"));
        }
        JSONArray statistic = new JSONArray();
        for (Map.Entry<String, double[]> e : bySystem.entrySet()) {
            statistic.put(new JSONObject().put("percent", Math.round(e.getValue()[0] * 1000 / sum) / 10.0)
                    .put("name", e.getKey()).put("hex", colors.get(e.getKey())));
        }
        d.put("withdrawData", new JSONObject().put("sum", money(sum)).put("statistic", statistic));
    }

    private String newSession(String contract) throws JSONException {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        data.getJSONObject("sessions").put(token.toString(), contract);
        return token.toString();
    }

    /** Marks notification key read ("all" = every one), and those pointing to articleId. */
    private static void markRead(JSONObject acc, String key, String articleId) throws JSONException {
        JSONObject notifications = acc.getJSONObject("notifications");
        for (int i = 0; notifications.names() != null && i < notifications.names().length(); i++) {
            String name = notifications.names().getString(i);
            JSONObject n = notifications.getJSONObject(name);
            if (key.equals("all") || key.equals(name) || (articleId != null && articleId.equals(n.optString("articleId")))) {
                n.put("isRead", true);
            }
        }
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) return list.getJSONObject(i);
        }
        return null;
    }

    private static JSONArray list(JSONObject owner, String key) throws JSONException {
        if (!owner.has(key)) owner.put(key, new JSONArray());
        return owner.getJSONArray(key);
    }

    private static JSONArray inPeriod(JSONArray list, LocalDate from, LocalDate to) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            LocalDate date = day(list.getJSONObject(i).optString("date"));
            if (date != null && (from == null || !date.isBefore(from)) && (to == null || !date.isAfter(to))) {
                result.put(list.get(i));
            }
        }
        return result;
    }

    private static LocalDate day(String text) {
        try {
            return text == null ? null : LocalDate.parse(text.trim(), DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Object money(double value) {
        return value == Math.rint(value) ? (Object) (long) value : (Object) (Math.round(value * 100) / 100.0);
    }
}
