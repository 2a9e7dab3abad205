/*
 * Small working replacement for the app's back-end server, which cannot be had here.
 * One HTTP server on 127.0.0.1:80 answers every call the app makes, whatever host the URL names
 * (the hosts file stubs/hosts points those names here). It keeps its state in memory, seeded from
 * the plain data files in stubs/data: lines and stations, both news feeds and their pictures, the
 * latest app version, and one sample account with its order history.
 * Nothing the app can call marks an order paid: payment is the payment services' part. Tests that
 * need a paid order use markPaid.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    static class Station {
        long id;
        String stationId, chineseName, englishName;
        int stationRank;
    }

    static class Line {
        long id;
        String lineId;
        List<Station> stations;
    }

    static class Ticket {
        String ticketStatus, useTime, content;
    }

    static class Order {
        int id;
        String orderId, username, orderStatus, orderTime, payTime, useTime;
        int amount, count;
        long lineId;
        Station startStation, endStation;
        List<Ticket> tickets;
    }

    static class Account {
        String username, password, email, accountType, openId;
    }

    static class Seed {
        List<Account> accounts;
        List<Order> orders;
    }

    /** A thrown answer: the status and the message the client gets. */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final Pattern ORDER_PATH = Pattern.compile("/api/order/(\\d+)(/refund)?");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static BackendServer instance;

    private final Path dataDir;
    private final List<Line> lines;
    private final Map<String, Station> stationsById = new HashMap<>();
    private final Map<String, List<Map<String, String>>> feeds;
    private Map<String, Object> latestVersion;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Set<String> outage = new HashSet<>();
    private int nextOrderId = 1;

    @SuppressWarnings("unchecked")
    private BackendServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        lines = List.of(GSON.fromJson(read("lines.json"), Line[].class));
        for (Line line : lines) {
            for (Station station : line.stations) {
                stationsById.put(String.valueOf(station.id), station);
            }
        }
        feeds = GSON.fromJson(read("news.json"), Map.class);
        latestVersion = GSON.fromJson(read("app.json"), Map.class);
        Seed seed = GSON.fromJson(read("seed.json"), Seed.class);
        for (Account account : seed.accounts) {
            accounts.put(account.username, account);
        }
        for (Order order : seed.orders) {
            addOrder(order, order.startStation.id + "", order.endStation.id + "");
        }
    }

    /** Starts the server once for this JVM (tests and the start command call it). */
    public static synchronized BackendServer start() throws IOException {
        if (instance == null) {
            BackendServer server = new BackendServer(Paths.get(System.getProperty("backend.data", "stubs/data")));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", server::serve);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            instance = server;
        }
        return instance;
    }

    /** What the payment services' notification does: the order becomes paid. */
    public synchronized void markPaid(int id) {
        Order order = orders.get(id);
        order.orderStatus = "PAYED";
        order.payTime = now();
    }

    /** Publishes a new latest app version, as the release process would. */
    public synchronized void publishVersion(int num, String fileName, String description) {
        latestVersion = Map.of("num", num, "fileName", fileName, "description", description);
    }

    /** Calls to these paths answer 503 from now on, as in an outage of that service; no paths ends it. */
    public synchronized void outage(String... paths) {
        outage.clear();
        outage.addAll(List.of(paths));
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=UTF-8";
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            Object answer;
            if (path.startsWith("/images/") || path.equals("/api/app/update")) {
                answer = Files.readAllBytes(dataDir.resolve(path.equals("/api/app/update")
                        ? "update.apk" : "images/" + Paths.get(path).getFileName()));
                type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
            } else {
                synchronized (this) {
                    answer = route(path, params);
                }
            }
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
            } else if (answer instanceof String) {
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=UTF-8";
            } else {
                body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            body = GSON.toJson(Map.of("message", refusal.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = e instanceof java.nio.file.NoSuchFileException ? 404 : 500;
            body = GSON.toJson(Map.of("message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String need(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refusal(400, "missing " + name);
        }
        return value;
    }

    private Account user(Map<String, String> params) {
        String username = tokens.get(params.get("token"));
        if (username == null) {
            throw new Refusal(401, "token expired");
        }
        return accounts.get(username);
    }

    private Object route(String path, Map<String, String> params) {
        if (outage.contains(path)) {
            throw new Refusal(503, "service unavailable");
        }
        switch (path) {
            case "/api/account/verify":
                user(params);
                return Map.of("status", "success");
            case "/api/account/login":
                return login(params);
            case "/api/account":
                Account account = user(params);
                return Map.of("account", Map.of("username", account.username, "email", account.email));
            case "/api/account/logout":
                user(params);
                tokens.remove(params.get("token"));
                return Map.of("status", "success");
            case "/api/account/register":
                return register(params);
            case "/api/account/resetPassword":
                Account known = accounts.get(need(params, "username"));
                if (known == null) {
                    return Map.of("status", "fail");
                }
                known.password = need(params, "newPassword");
                return Map.of("status", "success");
            case "/api/line":
                return lines;
            case "/api/fare":
                return fare(station(need(params, "startStationId")), station(need(params, "endStationId")));
            case "/api/order":
                return listOrders(user(params), params);
            case "/api/weixin/pay":
                return weixinPay(unpaidOrder(params));
            case "/api/alipay/pay":
                return alipayPay(unpaidOrder(params));
            case "/api/app/check":
                return latestVersion;
            case "/ggjtrest/rest/comnews":
                return page("comnews", params);
            case "/transitrest/rest/project":
                return page("project", params);
        }
        Matcher m = ORDER_PATH.matcher(path);
        if (m.matches()) {
            Account account = user(params);
            int id = Integer.parseInt(m.group(1));
            if (id == 0 && m.group(2) == null) {
                return Map.of("order", createOrder(account, params));
            }
            Order order = orders.get(id);
            if (order == null || !order.username.equals(account.username)) {
                throw new Refusal(404, "no such order");
            }
            return m.group(2) == null ? Map.of("order", order) : refund(order);
        }
        for (Map.Entry<String, List<Map<String, String>>> feed : feeds.entrySet()) {
            for (Map<String, String> item : feed.getValue()) {
                if (item.get("newsUrl").endsWith(path)) {
                    return "<html><body><h1>" + item.get("title") + "</h1><p>" + item.get("createTime") + "</p></body></html>";
                }
            }
        }
        throw new Refusal(404, "no such path " + path);
    }

    private Object login(Map<String, String> params) {
        Account account = null;
        if (params.containsKey("openId")) {
            for (Account candidate : accounts.values()) {
                if (params.get("openId").equals(candidate.openId)) {
                    account = candidate;
                }
            }
        } else {
            Account candidate = accounts.get(params.get("username"));
            if (candidate != null && candidate.password.equals(params.get("password"))) {
                account = candidate;
            }
        }
        if (account == null) {
            throw new Refusal(401, "wrong username or password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.username);
        return Map.of("token", token);
    }

    private Object register(Map<String, String> params) {
        Account account = new Account();
        account.username = need(params, "username");
        account.password = need(params, "password");
        account.email = need(params, "email");
        account.accountType = need(params, "accountType");
        account.openId = params.get("openId");
        if (accounts.containsKey(account.username)) {
            throw new Refusal(400, "username taken");
        }
        accounts.put(account.username, account);
        return Map.of("status", "success");
    }

    private Station station(String id) {
        Station station = stationsById.get(id);
        if (station == null) {
            throw new Refusal(400, "no such station " + id);
        }
        return station;
    }

    private Line lineOf(Station station) {
        for (Line line : lines) {
            if (line.stations.contains(station)) {
                return line;
            }
        }
        throw new IllegalStateException();
    }

    /** Fare in fen: 2 yuan for up to 3 stops along the line, 1 yuan more for every 3 stops after. */
    private int fare(Station start, Station end) {
        if (start == end || lineOf(start) != lineOf(end)) {
            throw new Refusal(400, "no fare between these stations");
        }
        int stops = Math.abs(start.stationRank - end.stationRank);
        return 200 + 100 * ((stops - 1) / 3);
    }

    private Order addOrder(Order order, String startId, String endId) {
        order.startStation = station(startId);
        order.endStation = station(endId);
        order.lineId = lineOf(order.startStation).id;
        order.amount = fare(order.startStation, order.endStation) * order.count;
        order.id = nextOrderId++;
        order.orderId = order.orderTime.replaceAll("\\D", "") + String.format("%04d", order.id);
        if (order.tickets == null) {
            order.tickets = new ArrayList<>();
            for (int i = 0; i < order.count; i++) {
                Ticket ticket = new Ticket();
                ticket.ticketStatus = "CREATE";
                order.tickets.add(ticket);
            }
        }
        for (int i = 0; i < order.tickets.size(); i++) {
            order.tickets.get(i).content = "NT" + order.orderId + "-" + (i + 1) + "-"
                    + order.startStation.stationId + "-" + order.endStation.stationId;
        }
        orders.put(order.id, order);
        return order;
    }

    private Order createOrder(Account account, Map<String, String> params) {
        Order order = new Order();
        order.username = account.username;
        order.count = Integer.parseInt(need(params, "count"));
        if (order.count < 1) {
            throw new Refusal(400, "count must be at least 1");
        }
        order.orderStatus = "CREATE";
        order.orderTime = now();
        return addOrder(order, need(params, "startStationId"), need(params, "endStationId"));
    }

    private Object listOrders(Account account, Map<String, String> params) {
        String status = need(params, "orderStatus");
        int pageIndex = Integer.parseInt(need(params, "pageIndex"));
        int pageSize = Integer.parseInt(need(params, "pageSize"));
        List<Order> mine = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.username.equals(account.username) && order.orderStatus.equals(status)) {
                mine.add(0, order);
            }
        }
        return Map.of("page", Map.of("content", slice(mine, pageIndex, pageSize)));
    }

    private static <T> List<T> slice(List<T> all, int pageIndex, int pageSize) {
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + pageSize));
    }

    private Object refund(Order order) {
        if (!"PAYED".equals(order.orderStatus)) {
            throw new Refusal(500, "order " + order.orderId + " cannot be refunded");
        }
        for (Ticket ticket : order.tickets) {
            if ("CREATE".equals(ticket.ticketStatus)) {
                ticket.ticketStatus = "REFUND";
            }
        }
        order.orderStatus = "CLOSE";
        order.useTime = now();
        return Map.of("status", "success");
    }

    private Order unpaidOrder(Map<String, String> params) {
        Account account = user(params);
        Order order = orders.get(Integer.parseInt(need(params, "id")));
        if (order == null || !order.username.equals(account.username)) {
            throw new Refusal(404, "no such order");
        }
        if (!"CREATE".equals(order.orderStatus)) {
            throw new Refusal(400, "order already paid or closed");
        }
        return order;
    }

    private Object weixinPay(Order order) {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("partnerId", "1900000109");
        info.put("perpayId", "wx" + order.orderId);
        info.put("packaged", "Sign=WXPay");
        info.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        info.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        info.put("signType", "MD5");
        // The signature is a lowercase MD5 of the map's toString text followed by the amount, with
        // no merchant key. WeChat Pay instead signs the key=value pairs sorted by name, joined
        // with & and ending in the merchant's API key, with the digest in upper case, so no real
        // WeChat client would accept these values.
        info.put("paysign", md5(info.toString() + order.amount));
        return Map.of("perOrderInfo", info);
    }

    private Object alipayPay(Order order) {
        JsonObject content = new JsonObject();
        content.addProperty("out_trade_no", order.orderId);
        content.addProperty("total_amount", String.format("%d.%02d", order.amount / 100, order.amount % 100));
        content.addProperty("subject", order.startStation.chineseName + "-" + order.endStation.chineseName);
        String unsigned = "biz_content=" + content + "&method=alipay.trade.app.pay&timestamp=" + now();
        // The order string carries only biz_content, method and timestamp, signed with an unkeyed
        // MD5. Alipay's app payment string also needs common fields such as app_id, charset and
        // version, and an RSA or RSA2 signature made with the merchant's private key.
        return Map.of("orderString", unsigned + "&sign_type=MD5&sign=" + md5(unsigned));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object page(String feed, Map<String, String> params) {
        return Map.of("news", slice(feeds.get(feed), Integer.parseInt(need(params, "pageIndex")),
                Integer.parseInt(need(params, "pageSize"))));
    }
}
