// Stand-in for the tracking service (GpsService/GService.svc) and Google's reverse geocoder, neither of which can
// be had here. A small HTTP server on 127.0.0.1 that computes every answer from the made-up stubs/fleet-data.json.
package com.zalleza.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * All request handling, setLocation and token are synchronized on this instance, so test-thread
 * edits and served requests take turns on the one JsonObject loaded by start.
 */
public class TrackingService {

    /**
     * A user whose RoleId equals ADMIN_ROLE gets every vehicle from GetTrackList, whatever their
     * own Vehicles array holds.
     */
    private static final String SERVICE = "/GpsService/GService.svc/", GEOCODER = "/maps/api/", ADMIN_ROLE = "1";
    /**
     * The fields GetCurrentLocation copies out of a vehicle record, in this order.
     */
    private static final String[] LOCATION_FIELDS = {"IMEINumber", "Latitude", "Longitude", "Speed", "Course", "BatteryV",
            "GSM", "Ignition", "SAT", "Time_Stamp", "CurrentKM", "RUNHRs", "FuelLevel"};
    /**
     * No place farther than this from the asked point is ever returned, so geocode answers
     * ZERO_RESULTS.
     */
    private static final double PLACE_RADIUS_METRES = 400;

    private final Gson gson = new Gson();
    private final JsonObject data;
    /**
     * Maps UserOID to the last DeviceKey saved by SaveDeviceToken; a later save for the same user
     * overwrites.
     */
    private final Map<String, String> tokens = new HashMap<>();
    private final HttpServer server;
    // Point and alert times are local times in the JVM's zone, so the same calendar day in any zone.
    private final SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * A 12-hour clock with AM/PM, used for Time_Stamp and each history point's TS.
     */
    private final SimpleDateFormat readable = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US);
    /**
     * The form the from and to query values of GetTrackingHistory must take, down to the minute.
     */
    private final SimpleDateFormat range = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

    private TrackingService(JsonObject data) throws IOException {
        this.data = data;
        // Port 0 lets the system pick a free port; baseUrl and geocodeUrl read the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path goes to handle, which dispatches on the path itself and answers 404 for
        // anything unknown.
        server.createContext("/", this::handle);
        server.start();
    }

    public static TrackingService start() throws IOException {
        // The data file is resolved against the JVM's working directory.
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/fleet-data.json"))) {
            return new TrackingService(new Gson().fromJson(reader, JsonObject.class));
        }
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + SERVICE;
    }

    public String geocodeUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + GEOCODER;
    }

    /** Moves the vehicle with record OID vehicleOid; its list record and GetCurrentLocation answer the new values. */
    public synchronized void setLocation(String vehicleOid, String latitude, String longitude, String speed) {
        // An unknown OID gives null here and a NullPointerException on the next line.
        JsonObject vehicle = vehicle(vehicleOid);
        vehicle.addProperty("Latitude", latitude);
        vehicle.addProperty("Longitude", longitude);
        vehicle.addProperty("Speed", speed);
        // GetTrackList hands out this same stored object, so the new position and time also show
        // in list answers.
        vehicle.addProperty("Time_Stamp", readable.format(new Date()));
        vehicle.addProperty("DateTime", vehicle.get("Time_Stamp").getAsString());
    }

    public synchronized String token(String userId) {
        return tokens.get(userId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        // The raw query is split before decoding, so an encoded '&' or '=' inside a value stays
        // part of it; a pair with no '=' or an empty name is skipped, and a repeated name keeps
        // its last value.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                query.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        // GET requests carry no body, and Gson yields null for empty text, so body is null there
        // and only SaveDeviceToken and SaveSettings read it.
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String answer;
        try {
            JsonObject body = gson.fromJson(text, JsonObject.class);
            JsonElement result = null;
            if (path.equals(GEOCODER + "geocode/json"))
                result = geocode(query.get("latlng"));
            else if (path.startsWith(SERVICE)) {
                // A non-null result is wrapped as {"d": ...}; login and history return JSON
                // already turned into a string, so their d is a string holding JSON.
                Object d = service(path.substring(SERVICE.length()), query, body);
                if (d != null) {
                    result = new JsonObject();
                    result.getAsJsonObject().add("d", gson.toJsonTree(d));
                }
            }
            // service returns null only for an unknown operation, which becomes a 404.
            if (result == null)
                code = 404;
            answer = result == null ? "Not found: " + path : gson.toJson(result);
        } catch (RuntimeException | ParseException e) {
            code = 500;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object service(String operation, Map<String, String> query, JsonObject body) throws ParseException {
        switch (operation) {
            case "Login":
                return login(query.get("username"), query.get("password"));
            case "SaveDeviceToken":
                tokens.put(text(body, "UserOID"), text(body, "DeviceKey"));
                return "Token saved";
            case "GetTrackList":
                return trackList(query.get("userId"));
            case "GetTrackingHistory":
                // A missing from or to gives a NullPointerException, a malformed one a
                // ParseException; both end as 500.
                return history(query.get("vehicleOID"), range.parse(query.get("from")).getTime(), range.parse(query.get("to")).getTime());
            case "GetCurrentLocation":
                return location(query.get("oid"));
            case "GetAlerts":
                return alerts(query.get("userId"));
            case "GetSettings":
                return settings(query.get("orgId"));
            case "SaveSettings":
                return saveSettings(body);
            default:
                return null;
        }
    }

    /**
     * Only the first user matching both name and password counts; a null argument never matches,
     * so it gives "invalid".
     */
    private String login(String username, String password) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (text(user, "UserName").equals(username) && text(user, "Password").equals(password)) {
                // The copy keeps the stored user's UserName, Password and Vehicles intact while
                // the answer drops them.
                JsonObject record = user.deepCopy();
                record.remove("UserName");
                record.remove("Password");
                record.remove("Vehicles");
                return gson.toJson(record);
            }
        }
        return "invalid";
    }

    /**
     * An unknown userId gives an empty list; otherwise a vehicle is listed when the user is admin
     * or its OID element is in the user's Vehicles array.
     */
    private JsonArray trackList(String userId) {
        JsonObject user = user(userId);
        JsonArray list = new JsonArray();
        for (JsonElement vehicle : data.getAsJsonArray("vehicles"))
            if (user != null && (ADMIN_ROLE.equals(text(user, "RoleId"))
                    || user.getAsJsonArray("Vehicles").contains(vehicle.getAsJsonObject().get("OID"))))
                list.add(vehicle);
        return list;
    }

    /**
     * Points whose At lies outside from..to inclusive are skipped, and intervals are measured only
     * between consecutive kept points in stored order.
     */
    private String history(String vehicleOid, long from, long to) throws ParseException {
        JsonArray points = new JsonArray();
        long run = 0, idle = 0, stop = 0;
        JsonObject previous = null;
        JsonArray stored = data.getAsJsonObject("points").getAsJsonArray(vehicleOid);
        for (JsonElement element : stored == null ? new JsonArray() : stored) {
            long time = local.parse(text(element.getAsJsonObject(), "At")).getTime();
            if (time < from || time > to)
                continue;
            JsonObject point = element.getAsJsonObject().deepCopy();
            point.remove("At");
            // Datetime holds epoch milliseconds as a string; previous is this modified copy, which
            // is why the interval below reads Datetime rather than At.
            point.addProperty("Datetime", String.valueOf(time));
            point.addProperty("TS", readable.format(new Date(time)));
            if (previous != null) {
                // Each interval counts in the state reported at its start.
                long seconds = (time - Long.parseLong(text(previous, "Datetime"))) / 1000;
                // Any Ignition text other than "0" counts as on.
                boolean ignition = !text(previous, "Ignition").equals("0");
                int speed = Integer.parseInt(text(previous, "Speed"));
                if (ignition && speed > 0)
                    run += seconds;
                else if (ignition && speed == 0)
                    idle += seconds;
                else
                    stop += seconds;
            }
            points.add(point);
            previous = point;
        }
        // ClosingKM takes the first kept point's Odometer and CurrentKM the last; with no kept
        // points both are "0" and the distance is "0".
        String first = points.size() == 0 ? "0" : text(points.get(0).getAsJsonObject(), "Odometer");
        String last = previous == null ? "0" : text(previous, "Odometer");
        JsonObject summary = new JsonObject();
        summary.addProperty("RUN_Time", clock(run));
        summary.addProperty("STOP_Time", clock(stop));
        summary.addProperty("IDLE_Time", clock(idle));
        summary.addProperty("ClosingKM", first);
        summary.addProperty("CurrentKM", last);
        // BigDecimal keeps the decimals exactly: last "1200.5" minus first "1180.25" gives
        // "20.25".
        summary.addProperty("DistanceTravelled", new BigDecimal(last).subtract(new BigDecimal(first)).toPlainString());
        JsonObject history = new JsonObject();
        history.add("A", summary);
        history.add("B", points);
        return gson.toJson(history);
    }

    /**
     * The answer is an array of zero or one record; an unknown OID gives an empty array.
     */
    private JsonArray location(String oid) {
        JsonArray list = new JsonArray();
        JsonObject vehicle = vehicle(oid);
        if (vehicle != null) {
            JsonObject record = new JsonObject();
            for (String field : LOCATION_FIELDS)
                record.add(field, vehicle.get(field));
            list.add(record);
        }
        return list;
    }

    private JsonArray alerts(String userId) throws ParseException {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("alerts")) {
            JsonObject alert = element.getAsJsonObject();
            if (text(alert, "UserId").equals(userId)) {
                JsonObject record = new JsonObject();
                record.add("MType", alert.get("MType"));
                record.add("AlertMessage", alert.get("AlertMessage"));
                // At is read in the JVM's zone as epoch milliseconds and put inside the
                // /Date(...)/ wrapper, whose +0530 suffix is written as is whatever that zone is.
                record.addProperty("DateTime", "/Date(" + local.parse(text(alert, "At")).getTime() + "+0530)/");
                list.add(record);
            }
        }
        return list;
    }

    /**
     * The stored array itself is returned, so saveSettings edits it in place; an unknown org gets
     * a fresh empty array each time.
     */
    private JsonArray settings(String orgId) {
        JsonArray settings = data.getAsJsonObject("settings").getAsJsonArray(orgId);
        return settings == null ? new JsonArray() : settings;
    }

    private JsonObject saveSettings(JsonObject body) {
        // The body's OID is looked up as a UserId; an unknown one ends in a NullPointerException
        // and a 500.
        JsonArray settings = settings(text(user(text(body, "OID")), "OrgID"));
        // Each item whose ColumnName equals a setting's ControlName replaces that setting's Value;
        // items matching nothing are dropped, and the reply is the same either way.
        for (JsonElement item : body.getAsJsonArray("MasterItems"))
            for (JsonElement setting : settings)
                if (text(setting.getAsJsonObject(), "ControlName").equals(text(item.getAsJsonObject(), "ColumnName")))
                    setting.getAsJsonObject().add("Value", item.getAsJsonObject().get("Value"));
        JsonObject result = new JsonObject();
        result.addProperty("Result", "Settings saved successfully.");
        return result;
    }

    private JsonObject geocode(String latlng) {
        // latlng is "lat,lng" with optional spaces, such as "12.97, 77.59"; a missing value or
        // comma ends in a 500.
        String[] parts = latlng.split(",");
        double latitude = Double.parseDouble(parts[0].trim()), longitude = Double.parseDouble(parts[1].trim());
        JsonObject nearest = null;
        double best = PLACE_RADIUS_METRES;
        for (JsonElement element : data.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            double metres = metres(latitude, longitude, place.get("Lat").getAsDouble(), place.get("Lng").getAsDouble());
            // Because of <=, a place exactly 400 m away still matches and, on a tie, the later
            // place in the list wins.
            if (metres <= best) {
                best = metres;
                nearest = place;
            }
        }
        JsonArray results = new JsonArray();
        if (nearest != null) {
            JsonObject result = new JsonObject();
            result.add("formatted_address", nearest.get("Address"));
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", nearest == null ? "ZERO_RESULTS" : "OK");
        answer.add("results", results);
        return answer;
    }

    // Haversine distance on a sphere of the Earth's mean radius.
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        // 0.001 degree of latitude gives 2 × 6371000 × asin(sin(0.0005°)) ≈ 111.2 metres.
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /**
     * Hours are not wrapped at 24: 90061 seconds gives 25, 1501 % 60 = 1 and 1, so "25:01:01".
     */
    private static String clock(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private JsonObject user(String userId) {
        return find("users", "UserId", userId);
    }

    private JsonObject vehicle(String oid) {
        return find("vehicles", "OID", oid);
    }

    /**
     * The first element whose key equals value is returned; a null value matches nothing, and an
     * element lacking key throws.
     */
    private JsonObject find(String list, String key, String value) {
        for (JsonElement element : data.getAsJsonArray(list))
            if (text(element.getAsJsonObject(), key).equals(value))
                return element.getAsJsonObject();
        return null;
    }

    /**
     * A missing key throws a NullPointerException and a JSON null throws
     * UnsupportedOperationException, which handle turns into a 500.
     */
    private static String text(JsonObject object, String key) {
        return object.get(key).getAsString();
    }
}
