/*
 * Stand-in for the taxi-dispatch server the passenger app talks to, which this project does not
 * hold. A small HTTP server on 127.0.0.1 that answers every call the app makes, keeping its state
 * in memory: passengers, verify codes, rides and their statuses, preferences, pictures and contact
 * messages. The company settings, billing and option rules, fare table, nearby drivers and adverts
 * come from data.json beside this file, the advert images from upload/.
 * The driver's side of a ride comes from the driver app, which is not in this project: the calls
 * driver/acceptRide and driver/completeRide stand for it. The passenger app never calls them.
 * Start: mvn -q compile exec:java -Dexec.mainClass=server.StubServer [-Dport=8080]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class StubServer {
    private static final Path DIR = Paths.get("stubs", "server");
    private static final Gson GSON = new Gson();

    /** What data.json holds. */
    public static class Data {
        public Map<String, String> company;
        public List<Map<String, Object>> billingRules, optionRules, drivers, adverts;
        public Map<String, Double> fare;
        public int waitSeconds;
        public String scheduleRemark;
    }

    public final Data data;
    /** Passengers by mobile prefix and mobile, e.g. "85291234567". */
    public final Map<String, Map<String, String>> passengers = new LinkedHashMap<>();
    public final Map<String, String> verifyCodes = new HashMap<>();
    /** Rides by id, in the order they were made. */
    public final Map<String, Map<String, Object>> rides = new LinkedHashMap<>();
    public final Map<String, byte[]> pictures = new HashMap<>();
    public final List<Map<String, String>> messages = new ArrayList<>();
    private final Random random = new Random();
    private final HttpServer http;

    public StubServer(int port) throws IOException {
        data = GSON.fromJson(new String(Files.readAllBytes(DIR.resolve("data.json")), StandardCharsets.UTF_8), Data.class);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("port", "8080"));
        new StubServer(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/upload/")) {
                String name = path.substring("/upload/".length());
                byte[] image = pictures.containsKey(name) ? pictures.get(name) : read(DIR.resolve("upload").resolve(name));
                send(ex, image == null ? 404 : 200, image == null ? new byte[0] : image, "image/png");
            } else if (path.equals("/imgUploadPassenger.jsp")) {
                Map<String, String> f = form(ex);
                pictures.put(f.get("passengerID") + ".png", Base64.getMimeDecoder().decode(f.get("image")));
                send(ex, 200, "OK".getBytes(StandardCharsets.UTF_8), "text/plain");
            } else if (path.startsWith("/api/")) {
                JsonObject reply = answer(path.substring("/api/".length()), form(ex));
                send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                send(ex, 404, new byte[0], "text/plain");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, envelope("fail", "").toString().getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    /** The reply to one API call, in the app's envelope: every payload is JSON text in a string. */
    public JsonObject answer(String call, Map<String, String> f) {
        JsonObject r = envelope("success", "");
        Map<String, Object> ride = f.containsKey("id") ? rides.get(f.get("id")) : null;
        switch (call) {
            case "passenger/sendVerifyCode2": {
                String mobile = f.getOrDefault("mobile", "");
                if (mobile.isEmpty()) return envelope("fail", "007");
                String key = f.get("regMobilePrefix") + mobile;
                if (passengers.containsKey(key)) return envelope("fail", "005");
                String code = String.format("%06d", random.nextInt(1000000));
                verifyCodes.put(key, code);
                r.addProperty("data", code);
                return r;
            }
            case "passenger/register": {
                String mobile = f.getOrDefault("mobile", "");
                if (mobile.isEmpty()) return envelope("fail", "007");
                String key = f.get("mobilePrefix") + mobile;
                if (passengers.containsKey(key)) return envelope("fail", "005");
                Map<String, String> p = new LinkedHashMap<>();
                p.put("id", String.valueOf(passengers.size() + 1));
                p.put("name", f.get("name"));
                p.put("email", f.get("email"));
                p.put("mobile", mobile);
                p.put("mobilePrefix", f.get("mobilePrefix"));
                p.put("password", f.get("password"));
                p.put("driverRef", f.get("driverRef"));
                p.put("isApproved", "Y");
                p.put("isActive", "Y");
                p.put("isLock", "N");
                p.put("needEmailReceipt", "Y");
                passengers.put(key, p);
                return signedIn(r, p);
            }
            case "passenger/login": {
                Map<String, String> p = passengers.get(f.get("mobilePrefix") + f.get("login"));
                if (p == null) return envelope("fail", "020");
                if (!"Y".equals(p.get("isActive"))) return envelope("fail", "010");
                if ("Y".equals(p.get("isLock"))) return envelope("fail", "015");
                if (!p.get("password").equals(f.get("password"))) return envelope("fail", "");
                return signedIn(r, p);
            }
            case "passenger/changePassword": {
                Map<String, String> p = passenger(f.get("passengerID"));
                if (p == null || !p.get("password").equals(f.get("existingPwd")) || f.getOrDefault("newPwd", "").isEmpty()
                        || !f.get("newPwd").equals(f.get("reNewPwd"))) {
                    return envelope("fail", "");
                }
                p.put("password", f.get("newPwd"));
                return r;
            }
            case "passenger/updatePreference": {
                Map<String, String> p = passenger(f.get("passengerID"));
                if (p == null) return envelope("fail", "020");
                if (!f.getOrDefault("needEmailReceipt", "").isEmpty()) p.put("needEmailReceipt", f.get("needEmailReceipt"));
                return r;
            }
            case "passenger/getRate":
                r.addProperty("dataList", GSON.toJson(data.billingRules));
                r.addProperty("dataList2", GSON.toJson(data.optionRules));
                r.addProperty("data2", GSON.toJson(data.company));
                return r;
            case "passenger/getFare": {
                Map<String, String> p = passenger(f.get("userID"));
                if (p != null && !"Y".equals(p.get("isActive"))) return envelope("fail", "010");
                double km = km(f.get("pickUpLat"), f.get("pickUpLng"), f.get("dropLat"), f.get("dropLng"));
                double normal = data.fare.get("flagFall") + km * data.fare.get("perKm");
                Map<String, String> prices = new HashMap<>();
                prices.put("normal", String.valueOf(Math.round(normal)));
                prices.put("discount", String.valueOf(Math.round(normal * rate(data.billingRules, "2"))));
                r.addProperty("message", GSON.toJson(prices));
                r.addProperty("data", String.format("%.1f", km));
                r.addProperty("data2", String.valueOf(Math.round(km / data.fare.get("kmPerHour") * 60)));
                return r;
            }
            case "passenger/submitTaxiRequest": {
                Map<String, String> p = passenger(f.get("userID"));
                if (p == null) return envelope("fail", "020");
                if (!"Y".equals(p.get("isActive"))) return envelope("fail", "010");
                if ("Y".equals(p.get("isLock"))) return envelope("fail", "015");
                ride = new LinkedHashMap<>(f);
                ride.put("id", String.valueOf(rides.size() + 1));
                ride.put("passengerID", f.get("userID"));
                ride.put("status", "0");
                ride.put("addDate", now());
                ride.put("isDriverOrder", "N");
                ride.put("ePaymentKey", "");
                ride.put("billingRuleID", f.get("selectedBR"));
                ride.put("tunnel", f.getOrDefault("tunnel_selection", ""));
                ride.put("numberStops", f.getOrDefault("number_of_stops", ""));
                ride.put("taxiType", f.getOrDefault("taxi_type", ""));
                ride.put("serviceFee", Integer.parseInt(f.getOrDefault("serviceFee", "0")));
                double km = km(f.get("pickUpLat"), f.get("pickUpLng"), f.get("dropLat"), f.get("dropLng"));
                ride.put("distance", String.format("%.1f", km));
                ride.put("duration", String.valueOf(Math.round(km / data.fare.get("kmPerHour") * 60)));
                rides.put((String) ride.get("id"), ride);
                r.addProperty("data", GSON.toJson(ride));
                r.addProperty("data2", String.valueOf(data.waitSeconds));
                return r;
            }
            case "passenger/getRideUpdate":
            case "passenger/confirmTrip":
            case "passenger/updateTrip":
            case "passenger/timeoutTrip":
            case "passenger/reActivateTaxiRequest":
                if (ride == null) return envelope("fail", "");
                if (call.endsWith("timeoutTrip") && "0".equals(ride.get("status"))) {
                    ride.put("status", "4");
                } else if (call.endsWith("reActivateTaxiRequest")) {
                    ride.put("status", "0");
                    ride.put("reActivateDate", now());
                    ride.put("serviceFee", Integer.parseInt(f.getOrDefault("serviceFee", "0")));
                    ride.put("billingRuleID", f.get("selectedBR"));
                    ride.put("optionID", f.get("optionIDList"));
                    r.addProperty("data", String.valueOf(data.waitSeconds));
                    return r;
                } else if (call.endsWith("updateTrip")) {
                    if ("true".equals(f.get("cancelOrder"))) ride.put("status", "5");
                    else ride.put("serviceFee", Integer.parseInt(f.getOrDefault("serviceFee", "0")));
                } else if (call.endsWith("confirmTrip")) {
                    ride.put("rating", f.get("rating"));
                    ride.put("comment", f.get("comment"));
                }
                r.addProperty("data", GSON.toJson(ride));
                return r;
            case "passenger/getLastRide": {
                Map<String, Object> last = null;
                for (Map<String, Object> each : rides.values()) {
                    if (each.get("passengerID").equals(f.get("passengerID"))) last = each;
                }
                if (last != null) r.addProperty("data", GSON.toJson(last));
                return r;
            }
            case "passenger/getDriverLoc": {
                if (ride == null) return envelope("fail", "");
                Map<String, Object> loc = new HashMap<>();
                for (String k : new String[]{"driverLat", "driverLng", "status", "driverLoc"}) loc.put(k, ride.get(k));
                r.addProperty("data", GSON.toJson(loc));
                return r;
            }
            case "passenger/getRidesHistory":
            case "passenger/getScheduleRides":
            case "taxiRequest/updateDashboard": {
                List<Map<String, Object>> list = new ArrayList<>();
                int completed = 0;
                double distance = 0;
                for (Map<String, Object> each : rides.values()) {
                    if (!each.get("passengerID").equals(f.get("passengerID"))) continue;
                    boolean scheduled = !"".equals(each.getOrDefault("scheduleDate", "")) && "0".equals(each.get("status"));
                    if (call.endsWith("getRidesHistory") || scheduled) list.add(0, each);
                    if ("2".equals(each.get("status"))) {
                        completed++;
                        distance += Double.parseDouble((String) each.get("distance"));
                    }
                }
                if (call.startsWith("taxiRequest")) {
                    Map<String, String> counts = new HashMap<>();
                    counts.put("RidesComplete", String.valueOf(completed));
                    counts.put("DistanceComplete", String.format("%.1f", distance));
                    r.addProperty("data", GSON.toJson(counts));
                } else {
                    r.addProperty("dataList", GSON.toJson(list));
                    if (call.endsWith("getScheduleRides")) r.addProperty("message", data.scheduleRemark);
                }
                return r;
            }
            case "driverLocation/getDriverLoc":
                r.addProperty("dataList", GSON.toJson(data.drivers));
                return r;
            case "driver/contactUs": {
                if (f.getOrDefault("contact_content", "").trim().isEmpty()) return envelope("fail", "");
                messages.add(f);
                return r;
            }
            case "adv/getLastModDate": {
                String newest = "";
                for (Map<String, Object> a : adverts(f.get("advType"))) {
                    if (((String) a.get("addDate")).compareTo(newest) > 0) newest = (String) a.get("addDate");
                }
                r.addProperty("message", newest);
                return r;
            }
            case "adv/get":
                r.addProperty("dataList", GSON.toJson(adverts(f.get("advType"))));
                return r;
            case "adv/getDetail":
                for (Map<String, Object> a : data.adverts) {
                    if (a.get("id").equals(f.get("advID"))) {
                        r.addProperty("data", GSON.toJson(a));
                        r.addProperty("data2", String.join(",", (List<String>) a.get("extra")));
                        return r;
                    }
                }
                return envelope("fail", "");
            case "driver/acceptRide":
                if (ride == null || !"0".equals(ride.get("status"))) return envelope("fail", "");
                for (String k : new String[]{"driverID", "driverMobile", "taxiLicenseNo", "driverLoc", "driverLat", "driverLng", "ePaymentKey"}) {
                    ride.put(k, f.getOrDefault(k, ""));
                }
                ride.put("status", "1");
                ride.put("acceptDate", now());
                r.addProperty("data", GSON.toJson(ride));
                return r;
            case "driver/completeRide":
                if (ride == null || !"1".equals(ride.get("status"))) return envelope("fail", "");
                ride.put("status", "2");
                ride.put("rate", f.get("rate"));
                ride.put("completeDate", now());
                ride.put("receiptNo", "R" + ride.get("id"));
                r.addProperty("data", GSON.toJson(ride));
                return r;
            default:
                return envelope("fail", "");
        }
    }

    private JsonObject signedIn(JsonObject r, Map<String, String> p) {
        Map<String, String> shown = new LinkedHashMap<>(p);
        shown.remove("password");
        r.addProperty("data", GSON.toJson(shown));
        r.addProperty("data2", GSON.toJson(data.company));
        return r;
    }

    private Map<String, String> passenger(String id) {
        for (Map<String, String> p : passengers.values()) {
            if (p.get("id").equals(id)) return p;
        }
        return null;
    }

    private List<Map<String, Object>> adverts(String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : data.adverts) {
            if (a.get("advType").equals(type)) list.add(a);
        }
        return list;
    }

    private static double rate(List<Map<String, Object>> rules, String id) {
        for (Map<String, Object> rule : rules) {
            if (rule.get("id").equals(id)) return ((Number) rule.get("rate")).doubleValue();
        }
        return 1;
    }

    /** The great-circle distance in km between two points given as decimal text; 0 when one is missing. */
    static double km(String lat1, String lng1, String lat2, String lng2) {
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) return 0;
        double p1 = Math.toRadians(Double.parseDouble(lat1)), p2 = Math.toRadians(Double.parseDouble(lat2));
        double dp = p2 - p1, dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject envelope(String status, String errorCode) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("errorCode", errorCode);
        return r;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new LinkedHashMap<>();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return f;
    }

    private static byte[] read(Path file) throws IOException {
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
