/*
 * Stand-in of the app's API server (no such server can be had here), written from the app's callers:
 * the endpoints of network/ApiManagerService, the request fields that mvp/model/*Impl put, the beans
 * of mvp/bean that the app parses and the meta codes that NetworkRequestManager and the models handle.
 * State lives in memory, seeded from server-data.json beside this file. Besides the API it serves the
 * H5 pages, pictures, the update archive and the identity-auth page it hands out. No payment platform is
 * here: a payment counts as paid only after a test's own call to confirmPayment(outTradNo).
 */
package com.meldalin.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * HTTP server on the loopback address answering the app's API with the meta/body envelope built by
 * ok and fail. handle routes each request: H5 pages, pictures, the update archive and the auth
 * page are served directly, and every other path goes through api under this object's monitor, so
 * the maps below change one request at a time. Tests read and steer the same state through the
 * public methods, most of which lock the same monitor.
 */
public class ApiServer {

    /** Keys of h5PagesConfig; each page is served at h5/<key>. */
    private static final String[] H5_PAGES = {"bikeReturnH5", "rentBikeH5", "contactUsH5", "helpH5", "routeDetailAddress", "centerH5"};

    /**
     * Per-phone account state. After seeding, authStatus changes only in authPage, confirmPayment
     * and refund; cooperateStatus and greenDeposit change only in confirmPayment and refund.
     */
    private static class User {
        String phone;
        String authStatus = "0";      // "0" none, "1" passed without deposit, "2" failed, "3" deposit paid
        String authResult = "1";      // outcome of the last identity check, restored on refund
        String deposit = "0";         // paid deposit
        String cooperateStatus;       // null: no cooperator; "0" green deposit unpaid, "1" paid
        String greenDeposit = "0";
        String authTicket;            // auth page handed out by submitZhiMaAuth
        String authCard;
        /**
         * Set on the first open of the current ticket's page. Only that open runs the identity
         * check, and getAuthResult reports a callback only once it is set.
         */
        boolean authOpened;
    }

    /**
     * A rental. start and end are milliseconds on the shifted clock of now(). end and fee are set
     * only when returnBike ends the trip, so while riding, orderInfo works the fee out afresh on
     * each answer.
     */
    private static class Trip {
        String tripId, phone, bikeId, bikeType, password, rentStation, returnStation;
        String status = "100";        // "100" riding, "200" to pay, "400" paid
        long start, end;
        BigDecimal fee;
        boolean locked;               // the lock's report: bike locked for a temporary stop
    }

    /**
     * A pending trade. Only confirmPayment marks it paid and then applies its kind to the user or
     * trip; tripId is set only for kind "trip".
     */
    private static class Payment {
        String outTradNo, phone, kind, tripId, payWay;   // kind: deposit, greenDeposit, trip
        BigDecimal amount;
        boolean paid;
    }

    /**
     * The parsed seed. Station objects are used as they are, while bikes are deep copies, because
     * returnBike rewrites their stationId and electric fields.
     */
    private final JsonObject data;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String base;
    private final BigDecimal unitPrice;
    /**
     * Guarded by its own lock rather than the server's monitor, so log() and lastSmsCode can read
     * it while a request holds the monitor.
     */
    private final List<String> log = new ArrayList<>();
    private final Random random = new SecureRandom();
    /**
     * Phone to the last code sent. A new sendSms replaces the code and a successful login removes
     * it, so each code works once.
     */
    private final Map<String, String> smsCodes = new HashMap<>();
    /**
     * Token to phone. logout removes the entry, which makes later USER_CALLS with that token fail
     * with meta code 201.
     */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> stations = new LinkedHashMap<>();
    private final Map<String, JsonObject> bikes = new LinkedHashMap<>();
    /**
     * Insertion order matters: openTrip and busyBike return the first match in trip creation
     * order, and lastOutTradNo takes the last payment key as the newest.
     */
    private final Map<String, Trip> trips = new LinkedHashMap<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private String latestVersion, minSupportedVersion;
    /**
     * Milliseconds that advanceMinutes adds to the real clock; only now() reads it.
     */
    private long clockOffset;
    /**
     * Trip ids count up from 5001. Trade numbers start at the construction time in milliseconds
     * and count up, shared by newPayment and the free trip payments of tripPay.
     */
    private long tripSerial = 5000;
    private long tradeSerial = System.currentTimeMillis();
    private byte[] updateArchive;

    /**
     * Loads the seed, indexes stations, bikes and users by id, and binds the socket. Serving
     * starts only in start(), but the socket is already bound here, so base holds the real port
     * even when port 0 was asked for.
     */
    private ApiServer(int port) throws IOException {
        data = loadData();
        for (JsonElement e : data.getAsJsonArray("stations")) {
            stations.put(e.getAsJsonObject().get("stationId").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("bikes")) {
            bikes.put(e.getAsJsonObject().get("bikeId").getAsString(), e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.phone = o.get("phoneNumber").getAsString();
            u.authStatus = o.get("authStatus").getAsString();
            // A seeded user without deposit or cooperateStatus keeps the field defaults: deposit
            // "0" and no cooperator.
            if (o.has("deposit")) u.deposit = o.get("deposit").getAsString();
            if (o.has("cooperateStatus")) u.cooperateStatus = o.get("cooperateStatus").getAsString();
            users.put(u.phone, u);
        }
        unitPrice = new BigDecimal(data.get("unitPrice").getAsString());
        latestVersion = data.getAsJsonObject("version").get("latest").getAsString();
        minSupportedVersion = data.getAsJsonObject("version").get("minSupported").getAsString();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        // The cached pool lets requests run in parallel; the API part still runs one request at a
        // time on the monitor.
        http.setExecutor(executor);
    }

    private static JsonObject loadData() throws IOException {
        // The seed is looked up on the class path first, then at the source-tree path relative to
        // the working directory. With neither, FileInputStream throws FileNotFoundException and
        // construction fails.
        InputStream in = ApiServer.class.getResourceAsStream("server-data.json");
        if (in == null) {
            in = new FileInputStream("stubs/server/com/meldalin/standin/server-data.json");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // ------------------------------------------------------------------ public use (run, tests)

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port) and returns it running. */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        server.http.start();
        server.note("API stand-in listening on " + server.base);
        return server;
    }

    public static void main(String[] args) throws IOException {
        // With no argument the server listens on 8090, the port baseUrl's note ties to the app's
        // base_url.
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    }

    public void stop() {
        http.stop(0);
        // shutdownNow interrupts requests still running on the pool.
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/", the app's base_url when the port is 8090. */
    public String baseUrl() {
        return base;
    }

    /** The seed data as loaded (stations, beacons, bikes with their keys, users, ...). */
    public JsonObject data() {
        return data;
    }

    /** Every line the stand-in wrote to stdout: SMS codes, logins, payments, trips. */
    public List<String> log() {
        // Returns a copy taken under the log lock, so callers can iterate over it while requests
        // keep appending.
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The last code "sent" to the phone, read from the log; null when none. */
    public String lastSmsCode(String phone) {
        String prefix = "SMS to " + phone + ": ";
        List<String> lines = log();
        // Scans from the newest line back, so the latest code sent to that phone wins. A code
        // already used by login is still returned, because the log is never pruned.
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith(prefix)) return lines.get(i).substring(prefix.length());
        }
        return null;
    }

    /** The trade number of the last payment created (deposit, green deposit or trip); null when none. */
    public synchronized String lastOutTradNo() {
        String last = null;
        // Trip payments with a fee of 0 create no entry, so their trade numbers are never returned
        // here.
        for (String no : payments.keySet()) last = no;
        return last;
    }

    /** The payment platform's notice: the payment counts as paid from now on. False for an unknown or paid trade. */
    public synchronized boolean confirmPayment(String outTradNo) {
        // Each trade takes effect once: a second call with the same number returns false and
        // changes nothing. A deposit sets authStatus "3" and records the amount paid, a green
        // deposit marks the cooperator paid, and any other kind marks its trip "400".
        Payment pay = outTradNo == null ? null : payments.get(outTradNo);
        if (pay == null || pay.paid) return false;
        pay.paid = true;
        User u = users.get(pay.phone);
        switch (pay.kind) {
            case "deposit":
                u.authStatus = "3";
                u.deposit = pay.amount.toPlainString();
                break;
            case "greenDeposit":
                u.cooperateStatus = "1";
                u.greenDeposit = pay.amount.toPlainString();
                break;
            default:
                trips.get(pay.tripId).status = "400";
                break;
        }
        note("PAY confirmed " + outTradNo + " " + pay.kind + " " + pay.amount.toPlainString());
        return true;
    }

    /** The lock's report that its bike is locked (a temporary stop) or open again during its open trip. */
    public synchronized void setBikeLocked(String bikeId, boolean locked) {
        // Does nothing when no trip with status "100" holds the bike. Otherwise the flag shows in
        // orderInfo as isLock "1", together with the temporary-stop text.
        Trip t = busyBike(bikeId);
        if (t == null) return;
        t.locked = locked;
        note("LOCK bike " + bikeId + (locked ? " locked" : " open") + " on trip " + t.tripId);
    }

    /** Moves the stand-in's clock on (trip times and fees). */
    public synchronized void advanceMinutes(long minutes) {
        // Open trips grow longer and costlier: advanceMinutes(10) on a trip started just now makes
        // minutes(t) 10.
        clockOffset += minutes * 60_000L;
    }

    /** The version that versionConfig offers, and the lowest one that needs no forced update. */
    public synchronized void setLatestVersion(String latest, String minSupported) {
        latestVersion = latest;
        minSupportedVersion = minSupported;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            // Query parameters are read for every method. For a POST the form body is merged on
            // top, so a body field overrides a query field of the same name.
            Map<String, String> params = parseForm(rawQuery);
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            // Routes in a fixed order: H5 pages, PNG pictures, the configured update file, the
            // auth page, and then everything else as an API name without the leading slash. For
            // example, "/notify/openSuccess" becomes "notify/openSuccess".
            if (path.startsWith("/h5/")) {
                String page = page(path.substring(4), params);
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? "Not Found" : page);
            } else if (path.startsWith("/pictures/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", picture(path));
            } else if (path.equals("/download/" + data.getAsJsonObject("version").get("file").getAsString())) {
                send(ex, 200, "application/vnd.android.package-archive", updateArchive());
            } else if (path.equals("/auth-page")) {
                String page = authPage(params.get("ticket"));
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? "Not Found" : page);
            } else {
                JsonObject answer;
                // Only the API runs under the monitor here; authPage and updateArchive are
                // synchronized methods and lock it themselves.
                synchronized (this) {
                    answer = api(path.substring(1), params);
                }
                if (answer == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "Not Found");
                } else {
                    send(ex, 200, "application/json; charset=utf-8", answer.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a seed record without a field a handler reads, becomes a 500
            // whose body is the exception's text.
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // For HttpServer a length of -1 means no body and 0 means chunked, so an empty answer must
        // send -1.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Splits on & and on the first = of each pair, then URL-decodes both sides. Empty pairs are
     * skipped, a pair without = maps to "", and a repeated key keeps its last value: "a=1&b&a=2"
     * gives a to "2" and b to "".
     */
    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    // ------------------------------------------------------------------ API

    /** Endpoints that need no user, and those that need the token of a logged-in user. */
    private static final Set<String> OPEN_CALLS = Set.of("sendSms", "login", "appConfig", "recommendRoute", "recommendStation", "activities");
    private static final Set<String> USER_CALLS = Set.of("logout", "getUserInfo", "submitZhiMaAuth", "getAuthResult",
            "accountRecharge/v2", "depositRefund/v2", "rentBikeByCode/v2", "notify/openSuccess", "getUnfinishTrip",
            "notify/closeSuccess", "returnDynamicBike", "tripPay", "getTripDetailById");

    /** Answers an endpoint of ApiManagerService; null for a path that is none. */
    private JsonObject api(String name, Map<String, String> p) {
        // A name in neither set is no endpoint; handle turns the null into a 404.
        if (!OPEN_CALLS.contains(name) && !USER_CALLS.contains(name)) return null;
        // The sign is removed before signing, so sign() hashes every other parameter, the token
        // included. A missing or wrong sign gives meta code 400 before the token is even looked
        // at.
        String sign = p.remove("sign");
        if (sign == null || !sign.equals(sign(p))) return fail("400", "签名错误");
        User u = null;
        if (USER_CALLS.contains(name)) {
            // Only USER_CALLS look the token up; a token removed by logout, or none at all, gives
            // 201.
            String phone = tokens.get(p.get("token"));
            if (phone == null) {
                note("201 " + name + ": unknown token");
                return fail("201", "登录已失效，请重新登录");
            }
            u = users.get(phone);
        }
        switch (name) {
            case "sendSms": return sendSms(p);
            case "login": return login(p);
            case "appConfig": return appConfig(p);
            case "recommendRoute": return recommendRoute(p);
            case "recommendStation": return recommendStation(p);
            case "activities": return activities(p);
            case "logout":
                tokens.remove(p.get("token"));
                note("logout " + u.phone);
                return ok(null);
            case "getUserInfo": return ok(userInfoData(u));
            case "submitZhiMaAuth": return submitAuth(u, p);
            case "getAuthResult": return authResult(u);
            case "accountRecharge/v2": return recharge(u, p);
            case "depositRefund/v2": return refund(u, p);
            case "rentBikeByCode/v2": return rentBike(u, p);
            case "notify/openSuccess": return openSuccess(u, p);
            case "getUnfinishTrip": return unfinishedTrip(u);
            case "notify/closeSuccess":
            case "returnDynamicBike": return returnBike(u, p);
            case "tripPay": return tripPay(u, p);
            // The default branch is getTripDetailById, the only name in the two sets not matched
            // above.
            default: return tripDetail(u, p);
        }
    }

    /** The sign of NativeHelper: MD5 of "k1=v1&..&key=" + signKey over the sorted params. */
    private String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append("key=").append(data.get("signKey").getAsString());
        return md5(text.toString());
    }

    private JsonObject sendSms(Map<String, String> p) {
        String phone = p.getOrDefault("phoneNumber", "");
        // Only 11 digits starting with 1 are accepted. The code is padded to six digits, so 4217
        // is sent as "004217", and it goes only to the log.
        if (!phone.matches("1\\d{10}")) return fail("300", "手机号码格式不正确");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        note("SMS to " + phone + ": " + code);
        return ok(null);
    }

    private JsonObject login(Map<String, String> p) {
        String phone = p.getOrDefault("account", "");
        String code = p.get("code");
        // The code must match the last one sent to that phone. A success removes it so it cannot
        // be reused, while a wrong code leaves it in place.
        if (code == null || !code.equals(smsCodes.get(phone))) return fail("300", "验证码错误");
        smsCodes.remove(phone);
        User u = users.get(phone);
        // An unknown phone becomes a new user with the field defaults, so any well-formed number
        // that got a code can log in.
        if (u == null) {
            u = new User();
            u.phone = phone;
            users.put(phone, u);
        }
        // Each login adds a new token; earlier tokens of the same phone stay valid until each one
        // is logged out.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        note("login " + phone + " token " + token);
        JsonObject body = userInfoData(u);
        body.addProperty("token", token);
        return ok(body);
    }

    private JsonObject appConfig(Map<String, String> p) {
        JsonObject h5 = new JsonObject();
        for (String page : H5_PAGES) h5.addProperty(page, base + "h5/" + page);
        JsonObject version = new JsonObject();
        String appVersion = p.getOrDefault("appVersion", "");
        // an app that sends no version number is not asked to update
        boolean known = appVersion.matches("\\d.*");
        // needUpdate requires the app's version to be below latest, and isForcibly also requires
        // it below minSupported. App 1.2 with latest 1.3 and minSupported 1.0 gives needUpdate "1"
        // and isForcibly "0".
        boolean need = known && compareVersions(appVersion, latestVersion) < 0;
        version.addProperty("needUpdate", need ? "1" : "0");
        version.addProperty("isForcibly", need && compareVersions(appVersion, minSupportedVersion) < 0 ? "1" : "0");
        version.addProperty("version", latestVersion);
        version.addProperty("updateUrl", base + "download/" + data.getAsJsonObject("version").get("file").getAsString());
        version.addProperty("desc", data.getAsJsonObject("version").get("desc").getAsString());
        JsonObject body = new JsonObject();
        body.add("h5PagesConfig", h5);
        body.add("versionConfig", version);
        body.add("payTypeConfig", data.getAsJsonArray("payTypes").deepCopy());
        // The md5 is taken before it is added, so it covers the three configs but not itself.
        body.addProperty("md5", md5(body.toString()));
        return ok(body);
    }

    private JsonObject recommendRoute(Map<String, String> p) {
        // A missing or non-numeric coordinate leaves routes in seed order, with no distance text.
        Double lat = coordinate(p.get("latitude")), lng = coordinate(p.get("longitude"));
        List<JsonObject> routes = new ArrayList<>();
        Map<JsonObject, Double> distances = new IdentityHashMap<>();
        for (JsonElement e : data.getAsJsonArray("routes")) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject route = new JsonObject();
            for (String key : new String[]{"id", "routeName", "routeCityName", "routeScenicName", "favorite"}) {
                route.add(key, seed.get(key));
            }
            JsonArray stationIds = seed.getAsJsonArray("stationIds");
            route.addProperty("stationCount", String.valueOf(stationIds.size()));
            route.addProperty("routePictureUrl", base + "pictures/route-" + seed.get("id").getAsString() + ".png");
            // A route's distance is the distance to its nearest station.
            if (lat != null && lng != null) {
                double nearest = Double.MAX_VALUE;
                for (JsonElement id : stationIds) {
                    nearest = Math.min(nearest, distanceTo(stations.get(id.getAsString()), lat, lng));
                }
                distances.put(route, nearest);
                route.addProperty("distanceToRoute", "距您 " + distanceText(nearest));
            }
            routes.add(route);
        }
        // IdentityHashMap keys by object, so two routes with equal JSON keep separate distances.
        // List.sort is stable, so routes at equal distance keep seed order.
        if (!distances.isEmpty()) routes.sort((a, b) -> Double.compare(distances.get(a), distances.get(b)));
        JsonArray list = new JsonArray();
        routes.forEach(list::add);
        JsonObject body = new JsonObject();
        body.addProperty("md5", md5(list.toString()));
        body.add("routeListInfo", list);
        return ok(body);
    }

    private JsonObject recommendStation(Map<String, String> p) {
        Double lat = coordinate(p.get("latitude")), lng = coordinate(p.get("longitude"));
        double radius = data.get("nearbyRadiusMeters").getAsDouble();
        List<JsonObject> all = new ArrayList<>();
        List<JsonObject> near = new ArrayList<>();
        Map<JsonObject, Double> distances = new IdentityHashMap<>();
        for (JsonObject seed : stations.values()) {
            String id = seed.get("stationId").getAsString();
            JsonObject station = new JsonObject();
            for (String key : new String[]{"stationId", "stationName", "stationAddress", "stationPhoneNumber"}) {
                station.add(key, seed.get(key));
            }
            JsonArray describe = new JsonArray();
            // The free count leaves out bikes held by a riding trip, as bikesFreeAt asks busyBike.
            describe.add("可租车辆 " + bikesFreeAt(id) + " 辆");
            describe.addAll(seed.getAsJsonArray("stationDescribe"));
            station.add("stationDescribe", describe);
            station.addProperty("unitPrice", "单价：" + unitPrice.toPlainString() + "元/分钟");
            station.addProperty("stationPictureUrl", base + "pictures/station-" + id + ".png");
            if (lat != null && lng != null) {
                double d = distanceTo(seed, lat, lng);
                distances.put(station, d);
                station.addProperty("distance", "距离 " + distanceText(d));
                // Only stations within nearbyRadiusMeters go to the near list. When none is near,
                // or no position was sent, every station is answered under otherStationInfo
                // instead of stationListInfo.
                if (d <= radius) near.add(station);
            }
            all.add(station);
        }
        if (!distances.isEmpty()) {
            all.sort((a, b) -> Double.compare(distances.get(a), distances.get(b)));
            near.sort((a, b) -> Double.compare(distances.get(a), distances.get(b)));
        }
        JsonArray list = new JsonArray();
        (near.isEmpty() ? all : near).forEach(list::add);
        JsonObject body = new JsonObject();
        // The prefix makes the same list hash differently depending on which key it is answered
        // under.
        body.addProperty("md5", md5((near.isEmpty() ? "other" : "near") + list));
        body.add(near.isEmpty() ? "otherStationInfo" : "stationListInfo", list);
        return ok(body);
    }

    private JsonObject activities(Map<String, String> p) {
        Double lat = coordinate(p.get("latitude")), lng = coordinate(p.get("longitude"));
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("activities")) {
            JsonObject seed = e.getAsJsonObject();
            // an activity with an area is offered only to a position inside it
            if (seed.has("radiusMeters") && (lat == null || lng == null
                    || distanceTo(seed, lat, lng) > seed.get("radiusMeters").getAsDouble())) {
                continue;
            }
            String id = seed.get("id").getAsString();
            JsonObject activity = new JsonObject();
            activity.addProperty("id", id);
            activity.addProperty("activityImg", base + "pictures/activity-" + id + ".png");
            activity.addProperty("activityImgLittle", base + "pictures/activity-" + id + "-little.png");
            activity.addProperty("activityH5", base + "h5/activity/" + id);
            list.add(activity);
        }
        JsonObject body = new JsonObject();
        body.add("activityInfo", list);
        return ok(body);
    }

    private JsonObject submitAuth(User u, Map<String, String> p) {
        String name = p.getOrDefault("realName", "").trim();
        String card = p.getOrDefault("identityCard", "").trim();
        if (name.isEmpty()) return fail("300", "姓名不能为空");
        // The card is checked only by length, 15 or 18 characters after trimming.
        if (card.length() != 15 && card.length() != 18) return fail("300", "身份证格式不正确");
        if ("3".equals(u.authStatus)) return fail("300", "您已完成认证");
        // A fresh ticket replaces the old one, so an earlier auth page stops matching. Resetting
        // authOpened makes the new page run the check again.
        u.authTicket = UUID.randomUUID().toString().replace("-", "");
        u.authCard = card;
        u.authOpened = false;
        note("AUTH page for " + u.phone + ": " + base + "auth-page?ticket=" + u.authTicket);
        JsonObject body = new JsonObject();
        body.addProperty("zhimaAuthUrl", base + "auth-page?ticket=" + u.authTicket);
        return ok(body);
    }

    /** The auth page: opening it completes the identity check of its user. */
    private synchronized String authPage(String ticket) {
        for (User u : users.values()) {
            if (ticket != null && ticket.equals(u.authTicket)) {
                if (!u.authOpened) {
                    u.authOpened = true;
                    boolean fails = false;
                    for (JsonElement card : data.getAsJsonArray("failingIdentityCards")) {
                        fails |= card.getAsString().equalsIgnoreCase(u.authCard);
                    }
                    u.authResult = fails ? "2" : "1";
                    u.authStatus = u.authResult;
                    note("AUTH " + u.phone + " -> " + u.authStatus);
                }
                return html("身份认证", "1".equals(u.authResult) ? "认证通过" : "认证未通过");
            }
        }
        return null;
    }

    private JsonObject authResult(User u) {
        JsonObject body = new JsonObject();
        // "1" only after the current ticket's page was opened; authInfo shows the current status
        // either way.
        body.addProperty("zhiMaCallback", u.authTicket != null && u.authOpened ? "1" : "0");
        body.add("authInfo", authInfo(u));
        return ok(body);
    }

    /**
     * A green deposit needs only an unpaid cooperator status. An ordinary deposit needs a finished
     * check (any status but "0", a failed one included) and none paid yet. The amount is compared
     * numerically, so "99.00" matches a due "99", and the trade stays pending until
     * confirmPayment.
     */
    private JsonObject recharge(User u, Map<String, String> p) {
        boolean green = "1".equals(p.get("isGreenDeposit"));
        String payWay = p.get("payWay");
        if (!isPayType(payWay)) return fail("300", "不支持的支付方式");
        String due;
        if (green) {
            if ("1".equals(u.cooperateStatus)) return fail("300", "押金已缴纳");
            due = data.get("greenDepositAmount").getAsString();
        } else {
            if ("0".equals(u.authStatus)) return fail("300", "请先完成身份认证");
            if ("3".equals(u.authStatus)) return fail("300", "押金已缴纳");
            due = data.get("depositAmount").getAsString();
        }
        if (!sameAmount(p.get("amount"), due)) return fail("300", "支付金额不正确");
        return ok(newPayment(u, green ? "greenDeposit" : "deposit", null, new BigDecimal(due), payWay));
    }

    private JsonObject refund(User u, Map<String, String> p) {
        // Any unpaid trip blocks a refund, an ended trip still awaiting payment included.
        if (openTrip(u) != null) return fail("300", "存在未完成的行程，不能退押金");
        if ("1".equals(p.get("isGreenDeposit"))) {
            if (!"1".equals(u.cooperateStatus)) return fail("300", "没有可退的押金");
            note("REFUND green deposit " + u.greenDeposit + " to " + u.phone);
            u.cooperateStatus = "0";
            u.greenDeposit = "0";
        } else {
            if (!"3".equals(u.authStatus) || isZero(u.deposit)) return fail("300", "没有可退的押金");
            note("REFUND deposit " + u.deposit + " to " + u.phone);
            // The status falls back to the last check's outcome: a user who passed ("1") and then
            // paid goes from "3" back to "1". A user with status "3" and deposit "0" is refused
            // above.
            u.authStatus = u.authResult;
            u.deposit = "0";
        }
        return ok(userInfoBean(u));
    }

    /**
     * Checks in order: the bike exists, the user has no unpaid trip and no one rides the bike,
     * then the deposit. A missing deposit is still answered with code 200, but with authInfo or
     * cooperateAuthInfo in place of a trip. Cooperator bikes need only the green deposit, other
     * bikes need authStatus "3".
     */
    private JsonObject rentBike(User u, Map<String, String> p) {
        JsonObject bike = bikes.get(p.getOrDefault("qrCode", "").trim());
        if (bike == null) return fail("300", "车辆不存在，请核对车辆编号");
        String refusal = busy(u, bike);
        if (refusal != null) return fail("300", refusal);
        JsonObject body = new JsonObject();
        if (bike.has("cooperate") && bike.get("cooperate").getAsBoolean()) {
            if (!"1".equals(u.cooperateStatus)) {
                body.add("cooperateAuthInfo", cooperateAuthInfo(u));
                return ok(body);
            }
        } else if (!"3".equals(u.authStatus)) {
            body.add("authInfo", authInfo(u));
            return ok(body);
        }
        String type = bike.get("type").getAsString();
        body.addProperty("bikeType", type);
        // Type "4" bikes get their Bluetooth details and no trip yet; their trip starts when
        // notify/openSuccess reports the lock open. Other types start the trip at once, at the
        // bike's recorded station.
        if ("4".equals(type)) {
            body.add("blueTooth", blueTooth(bike));
            note("RENT bike " + bike.get("bikeId").getAsString() + " by " + u.phone + ": waiting for the lock to open");
        } else {
            body.add("orderInfo", orderInfo(startTrip(u, bike, bike.get("stationId").getAsString())));
        }
        return ok(body);
    }

    private JsonObject openSuccess(User u, Map<String, String> p) {
        JsonObject bike = bikes.get(p.getOrDefault("deviceId", "").trim());
        if (bike == null || !"4".equals(bike.get("type").getAsString())) return fail("300", "车辆不存在，请核对车辆编号");
        Trip open = openTrip(u);
        if (open != null && open.bikeId.equals(bike.get("bikeId").getAsString()) && "100".equals(open.status)) {
            return ok(orderInfoData(open));   // the app tries again after a lost answer
        }
        String refusal = busy(u, bike);
        if (refusal != null) return fail("300", refusal);
        boolean cooperate = bike.has("cooperate") && bike.get("cooperate").getAsBoolean();
        // The deposit rule of rentBike is checked again here before the trip starts.
        if (cooperate ? !"1".equals(u.cooperateStatus) : !"3".equals(u.authStatus)) return fail("300", "请先缴纳押金");
        // The trip starts at the station the beacons name, or at the bike's recorded station when
        // they name none.
        String station = stationOf(p.get("restoreTenantIds"));
        return ok(orderInfoData(startTrip(u, bike, station != null ? station : bike.get("stationId").getAsString())));
    }

    private JsonObject unfinishedTrip(User u) {
        Trip t = openTrip(u);
        // No open trip gives an empty body object rather than no body.
        return ok(t == null ? new JsonObject() : orderInfoData(t));
    }

    /** notify/closeSuccess and returnDynamicBike: the trip ends only at a station that the beacons name. */
    private JsonObject returnBike(User u, Map<String, String> p) {
        Trip t = trips.get(p.get("tripId"));
        if (t == null || !t.phone.equals(u.phone)) return fail("300", "行程不存在");
        if (!"100".equals(t.status)) return ok(orderInfoData(t));   // already returned
        String station = stationOf(p.get("restoreTenantIds"));
        // Without a known beacon id the trip stays open, and the return can be tried again.
        if (station == null) return fail("300", "请在还车站点还车");
        t.end = now();
        // The fee is unitPrice times whole minutes, rounded half-up to cents. At 0.1 per minute, a
        // ride of 12 min 59 s counts 12 minutes and costs 1.20.
        t.fee = unitPrice.multiply(BigDecimal.valueOf(minutes(t))).setScale(2, RoundingMode.HALF_UP);
        t.status = "200";
        t.returnStation = station;
        JsonObject bike = bikes.get(t.bikeId);
        // The bike moves to the return station, which shifts the free counts of recommendStation.
        bike.addProperty("stationId", station);
        if (p.containsKey("electric")) bike.addProperty("electric", p.get("electric"));
        note("RETURN trip " + t.tripId + " bike " + t.bikeId + " at station " + station + ", " + minutes(t) + " min, fee " + t.fee.toPlainString()
                + (p.containsKey("electric") ? ", battery " + p.get("electric") : ""));
        return ok(orderInfoData(t));
    }

    private JsonObject tripPay(User u, Map<String, String> p) {
        Trip t = trips.get(p.get("tripId"));
        if (t == null || !t.phone.equals(u.phone)) return fail("300", "行程不存在");
        if ("100".equals(t.status)) return fail("300", "行程未结束");
        if ("400".equals(t.status)) return fail("300", "行程已支付");
        if (!isPayType(p.get("payWay"))) return fail("300", "不支持的支付方式");
        if (!sameAmount(p.get("amount"), t.fee.toPlainString())) return fail("300", "支付金额不正确");
        // A zero fee is paid at once with needThirdPay "0" and a trade number that has no Payment
        // entry. A return within the first minute costs 0.00 and ends here.
        if (t.fee.signum() == 0) {
            t.status = "400";
            note("PAY trip " + t.tripId + " fee 0: paid");
            JsonObject body = new JsonObject();
            body.addProperty("outTradNo", String.valueOf(++tradeSerial));
            body.addProperty("needThirdPay", "0");
            return ok(body);
        }
        return ok(newPayment(u, "trip", t.tripId, t.fee, p.get("payWay")));
    }

    /**
     * Shows the rent station's picture until a return station exists, and isShowActive only when
     * the return station has activeContent. cycleBeginsStr is formatted in the JVM's default time
     * zone.
     */
    private JsonObject tripDetail(User u, Map<String, String> p) {
        Trip t = trips.get(p.get("tripId"));
        if (t == null || !t.phone.equals(u.phone)) return fail("300", "行程不存在");
        JsonObject returned = t.returnStation == null ? null : stations.get(t.returnStation);
        JsonObject body = new JsonObject();
        body.addProperty("merchantImageUrl", base + "pictures/station-" + (returned != null ? t.returnStation : t.rentStation) + ".png");
        body.addProperty("cycleBeginsStr", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t.start)));
        body.addProperty("totalTime", minutes(t) + "分钟");
        body.addProperty("carRentalPoint", stations.get(t.rentStation).get("stationName").getAsString());
        if (returned != null) body.addProperty("returnCarPoint", returned.get("stationName").getAsString());
        boolean active = returned != null && returned.has("activeContent");
        body.addProperty("isShowActive", active ? "1" : "0");
        if (active) body.addProperty("activeContent", returned.get("activeContent").getAsString());
        return ok(body);
    }

    // ------------------------------------------------------------------ state helpers

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private long minutes(Trip t) {
        // Whole minutes, rounded down and never negative. An open trip is measured to now() and an
        // ended one to its end, so 119 s gives 1.
        return Math.max(0, (("100".equals(t.status) ? now() : t.end) - t.start) / 60_000L);
    }

    /**
     * Any trip not yet paid counts, so an ended trip awaiting payment still blocks renting,
     * another openSuccess and refunds.
     */
    private Trip openTrip(User u) {
        for (Trip t : trips.values()) {
            if (t.phone.equals(u.phone) && !"400".equals(t.status)) return t;
        }
        return null;
    }

    /** Why the user cannot take this bike now; null when nothing stands in the way. */
    private String busy(User u, JsonObject bike) {
        if (openTrip(u) != null) return "存在行程未完成";
        return busyBike(bike.get("bikeId").getAsString()) != null ? "车辆使用中" : null;
    }

    private int bikesFreeAt(String stationId) {
        int count = 0;
        for (JsonObject bike : bikes.values()) {
            if (stationId.equals(bike.get("stationId").getAsString()) && busyBike(bike.get("bikeId").getAsString()) == null) count++;
        }
        return count;
    }

    /**
     * Only a riding trip ("100") holds the bike. Once returned, the bike is free even while its
     * fee is unpaid.
     */
    private Trip busyBike(String bikeId) {
        for (Trip t : trips.values()) {
            if (t.bikeId.equals(bikeId) && "100".equals(t.status)) return t;
        }
        return null;
    }

    private Trip startTrip(User u, JsonObject bike, String stationId) {
        Trip t = new Trip();
        t.tripId = String.valueOf(++tripSerial);
        t.phone = u.phone;
        t.bikeId = bike.get("bikeId").getAsString();
        t.bikeType = bike.get("type").getAsString();
        // The password of a type "3" bike goes into the trip, and orderInfo shows it.
        if ("3".equals(t.bikeType)) t.password = bike.get("password").getAsString();
        t.rentStation = stationId;
        t.start = now();
        trips.put(t.tripId, t);
        note("TRIP " + t.tripId + " started: bike " + t.bikeId + " by " + u.phone + " at station " + stationId);
        return t;
    }

    /** The station whose beacon is among the app's "major-minor-mac" ids (comma separated); null when none. */
    private String stationOf(String beaconIds) {
        if (beaconIds == null) return null;
        for (String id : beaconIds.split(",")) {
            for (JsonObject station : stations.values()) {
                for (JsonElement beacon : station.getAsJsonArray("beacons")) {
                    if (beacon.getAsString().equalsIgnoreCase(id.trim())) return station.get("stationId").getAsString();
                }
            }
        }
        return null;
    }

    /**
     * Every payment made here needs the third party. A payWay of "100" also gets a wechatDto whose
     * prepayId is "wx" plus the trade number.
     */
    private JsonObject newPayment(User u, String kind, String tripId, BigDecimal amount, String payWay) {
        Payment pay = new Payment();
        pay.outTradNo = String.valueOf(++tradeSerial);
        pay.phone = u.phone;
        pay.kind = kind;
        pay.tripId = tripId;
        pay.amount = amount;
        pay.payWay = payWay;
        payments.put(pay.outTradNo, pay);
        note("PAY pending " + pay.outTradNo + " " + kind + " " + amount.toPlainString() + " by " + u.phone + " via " + payWay);
        JsonObject body = new JsonObject();
        body.addProperty("outTradNo", pay.outTradNo);
        body.addProperty("needThirdPay", "1");
        if ("100".equals(payWay)) {
            JsonObject wechat = new JsonObject();
            wechat.addProperty("prepayId", "wx" + pay.outTradNo);
            body.add("wechatDto", wechat);
        }
        return body;
    }

    /**
     * A null or unlisted type is refused.
     */
    private boolean isPayType(String type) {
        for (JsonElement e : data.getAsJsonArray("payTypes")) {
            if (e.getAsJsonObject().get("type").getAsString().equals(type)) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ answer bodies

    private JsonObject userInfoData(User u) {
        JsonObject info = userInfoBean(u);
        JsonObject body = new JsonObject();
        body.add("userInfo", info);
        // The md5 covers userInfo only, not the token that login adds to the body afterwards.
        body.addProperty("md5", md5(info.toString()));
        return body;
    }

    private JsonObject userInfoBean(User u) {
        JsonObject info = new JsonObject();
        info.addProperty("phoneNumber", u.phone);
        info.add("authInfo", authInfo(u));
        // cooperateAuthInfo appears here only for users with a cooperator status, while rentBike
        // shows it, unpaid, to anyone renting a cooperator bike.
        if (u.cooperateStatus != null) info.add("cooperateAuthInfo", cooperateAuthInfo(u));
        return info;
    }

    private JsonObject authInfo(User u) {
        // needRecharge is the seed's deposit amount until the deposit is paid, then the amount
        // actually paid. That is "0" for a user seeded with status "3" and no deposit, who gets
        // the deposit-free text.
        String deposit = data.get("depositAmount").getAsString();
        String need = deposit, dec;
        switch (u.authStatus) {
            case "3":
                need = u.deposit;
                dec = isZero(u.deposit) ? "您已享受免押金租车" : "已缴纳" + u.deposit + "元押金\n押金随时可退";
                break;
            case "1":
                dec = "信用认证通过\n缴纳" + deposit + "元押金即可租车";
                break;
            case "2":
                dec = "信用认证未通过\n缴纳" + deposit + "元押金即可租车";
                break;
            default:
                dec = "请先完成身份认证\n认证后缴纳" + deposit + "元押金即可租车";
                break;
        }
        JsonObject auth = new JsonObject();
        auth.addProperty("authStatus", u.authStatus);
        auth.addProperty("needRecharge", need);
        auth.addProperty("depositDec", dec);
        return auth;
    }

    /** The green deposit for cooperators' bikes; a user with none is shown it unpaid. */
    private JsonObject cooperateAuthInfo(User u) {
        boolean paid = "1".equals(u.cooperateStatus);
        String amount = paid ? u.greenDeposit : data.get("greenDepositAmount").getAsString();
        JsonObject info = new JsonObject();
        info.addProperty("authStatus", paid ? "1" : "0");
        info.addProperty("needRecharge", amount);
        info.addProperty("depositDec", paid ? "已缴纳" + amount + "元专属押金" : "缴纳" + amount + "元押金，即可租用合作单车");
        return info;
    }

    private JsonObject orderInfoData(Trip t) {
        JsonObject body = new JsonObject();
        body.add("orderInfo", orderInfo(t));
        // Bluetooth details come along only for type "4" bikes.
        if ("4".equals(t.bikeType)) body.add("blueToothInfo", blueTooth(bikes.get(t.bikeId)));
        return body;
    }

    private JsonObject orderInfo(Trip t) {
        long minutes = minutes(t);
        // An open trip's fee is worked out to now() with the same formula as returnBike; after the
        // return, the stored fee is shown.
        BigDecimal fee = t.fee != null ? t.fee : unitPrice.multiply(BigDecimal.valueOf(minutes)).setScale(2, RoundingMode.HALF_UP);
        JsonObject order = new JsonObject();
        order.addProperty("status", t.status);
        order.addProperty("tripId", t.tripId);
        order.addProperty("bikeId", t.bikeId);
        order.addProperty("bikeType", t.bikeType);
        order.addProperty("totalTime", minutes + "分钟");
        order.addProperty("actualFee", fee.toPlainString());
        order.addProperty("unitPrice", unitPrice.toPlainString() + "元/分钟");
        if (t.password != null) order.addProperty("password", t.password);
        order.addProperty("isLock", t.locked ? "1" : "0");
        if (t.locked) order.addProperty("tempDesc", "临时停车中，计费继续");
        return order;
    }

    private static JsonObject blueTooth(JsonObject bike) {
        JsonObject info = new JsonObject();
        info.add("macAddress", bike.get("macAddress"));
        info.add("secretKey", bike.get("secretKey"));
        info.add("password", bike.get("password"));
        return info;
    }

    private static JsonObject ok(JsonElement body) {
        JsonObject answer = answer("200", "成功");
        if (body != null) answer.add("body", body);
        return answer;
    }

    private static JsonObject fail(String code, String message) {
        return answer(code, message);
    }

    /**
     * Every answer carries meta {code, message}, and success uses code "200".
     */
    private static JsonObject answer(String code, String message) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("meta", meta);
        return answer;
    }

    // ------------------------------------------------------------------ served files

    private String page(String name, Map<String, String> query) {
        // Known H5 keys take their own name as title. routeDetailAddress takes the name of the
        // route given by routerId, and activity/<id> the activity's title. Anything else gives
        // null, which handle answers with 404, and the page text is the query parameters sorted by
        // key.
        String title = null;
        for (String page : H5_PAGES) {
            if (page.equals(name)) title = page;
        }
        if ("routeDetailAddress".equals(name)) {
            for (JsonElement e : data.getAsJsonArray("routes")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(query.get("routerId"))) {
                    title = e.getAsJsonObject().get("routeName").getAsString();
                }
            }
        }
        if (name.startsWith("activity/")) {
            for (JsonElement e : data.getAsJsonArray("activities")) {
                if (name.equals("activity/" + e.getAsJsonObject().get("id").getAsString())) {
                    title = e.getAsJsonObject().get("title").getAsString();
                }
            }
        }
        return title == null ? null : html(title, new TreeMap<>(query).toString());
    }

    /** A plain page; its button calls the app's JavaScript interface (WebAppInterface.login). */
    private static String html(String title, String text) {
        String t = escape(title);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t
                + "</h1><p>" + escape(text) + "</p><button onclick=\"window.android.login()\">登录</button></body></html>";
    }

    private static String escape(String text) {
        // & is replaced first, so the entities added afterwards are not escaped a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A small one-colour PNG, its colour taken from the picture's name. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        // The low 24 bits of the path's hash are the RGB colour, so the same name always gets the
        // same colour.
        int rgb = path.hashCode() & 0xFFFFFF;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The update archive: a zip that is not signed like the app (256 KB, so progress shows). */
    private synchronized byte[] updateArchive() throws IOException {
        if (updateArchive == null) {
            byte[] filler = new byte[256 * 1024];
            // A fixed seed makes every build identical. Random bytes do not compress, so the
            // archive stays about 256 KB.
            new Random(1).nextBytes(filler);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("classes.dex"));
                zip.write(filler);
                zip.closeEntry();
            }
            updateArchive = out.toByteArray();
        }
        return updateArchive;
    }

    // ------------------------------------------------------------------ small utilities

    private void note(String line) {
        System.out.println(line);
        synchronized (log) {
            log.add(line);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte, 32 characters in all.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Double coordinate(String text) {
        try {
            // Null, blank or non-numeric text gives null, which callers treat as no position.
            return text == null || text.trim().isEmpty() ? null : Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Haversine distance in metres from a JSON object with latitude and longitude. */
    private static double distanceTo(JsonObject place, double lat, double lng) {
        double lat1 = Math.toRadians(lat), lat2 = Math.toRadians(place.get("latitude").getAsDouble());
        double dLat = lat2 - lat1, dLng = Math.toRadians(place.get("longitude").getAsDouble() - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Uses an earth radius of 6,371 km; two places 0.001° of latitude apart come out about 111
        // m.
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String distanceText(double metres) {
        // Below 1000 m, whole metres, so 842.6 gives "843m". From 1000 m, km with one decimal in
        // the ROOT locale, so the separator is always a dot and 1530 gives "1.5km".
        return metres < 1000 ? Math.round(metres) + "m" : String.format(Locale.ROOT, "%.1fkm", metres / 1000);
    }

    private static boolean sameAmount(String given, String due) {
        try {
            // Numeric comparison ignores scale, so "1.2" equals "1.20"; null or unparsable text
            // gives false.
            return given != null && new BigDecimal(given.trim()).compareTo(new BigDecimal(due)) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isZero(String amount) {
        return new BigDecimal(amount).signum() == 0;
    }

    /**
     * Compares dot-separated parts numerically, and a missing part counts as 0. So "1.10" is above
     * "1.9", and "2.0" equals "2".
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        // Only a part's leading digits count: "3-beta" reads as 3 and "rc1" as 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
