/*
 * Stand-in for the app's backend, which cannot be had here. It implements the HTTP contract that
 * the app's code calls (users and sessions, verification codes, instant and fixed trips, campus
 * activities, credits and awards) in memory, on 127.0.0.1. The award catalogue, and for the start
 * command a few demo users, trips and activities, come from seed.json; pictures are served from
 * media/. The SMS gateway is this server's log: each code it sends is logged as "phone P code C".
 */
package backend;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer extends NanoHTTPD {

    /** Seats of a fixed trip, and of an instant trip whose starter gives none. */
    static final int DEFAULT_SEATS = 4;

    private final SecureRandom random = new SecureRandom();
    private final List<String> log = new ArrayList<String>();
    private final int newUserCredits;
    private int lastId;

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final List<Trip> trips = new ArrayList<Trip>();
    private final List<TripRecord> tripRecords = new ArrayList<TripRecord>();
    private final List<Booking> bookings = new ArrayList<Booking>();
    private final List<Activity> activities = new ArrayList<Activity>();
    private final List<ActivityRecord> activityRecords = new ArrayList<ActivityRecord>();
    private final Map<Integer, JSONObject> awards = new LinkedHashMap<Integer, JSONObject>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    static class User {
        String phone, password, nickname, college, school, gender, kind, registerTime, contact;
        String avatar = "media/avatars/default.png";
        int credits;
        // the fixed trip of a teacher or car owner, else null
        Route route;
    }

    static class Route {
        int id;
        User owner;
        String start, end, middle, weekdays, time, price;
        String status = "0";
    }

    static class Session {
        User user;
        String codePhone, code;
    }

    static class Trip {
        int id, total;
        User driver;
        String start, end, middle, date, time, contact, price;
    }

    static class TripRecord {
        int id;
        Trip trip;
        User user;
        boolean starter, driver;
    }

    static class Booking {
        int id;
        Route route;
        User user;
        LocalDate date;
    }

    static class Activity {
        int id, maxnum;
        User starter;
        String title, address, start, end, contact, detail;
    }

    static class ActivityRecord {
        int id;
        Activity activity;
        User user;
    }

    /** A refusal, answered with its status and message in the usual shape. */
    static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Starts the stand-in alone: -Dbackend.port (0 for any free port); demo data is loaded. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(Integer.getInteger("backend.port", 0), true);
        System.out.println("backend stand-in at " + server.url());
        Thread.currentThread().join();
    }

    public StubServer(int port, boolean demo) throws IOException {
        super("127.0.0.1", port);
        JSONObject seed = seed();
        try {
            newUserCredits = seed.getInt("new_user_credits");
            JSONArray awardList = seed.getJSONArray("awards");
            for (int i = 0; i < awardList.length(); i++) {
                awards.put(awardList.getJSONObject(i).getInt("id"), awardList.getJSONObject(i));
            }
            if (demo) {
                loadDemo(seed.getJSONObject("demo"));
            }
        } catch (JSONException | Refusal e) {
            throw new IOException("bad seed.json", e);
        }
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    /** The server's log, one line per entry; the verification codes it sent are in it. */
    public synchronized String log() {
        return String.join("\n", log);
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    private static JSONObject seed() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad seed.json", e);
        }
    }

    private void loadDemo(JSONObject demo) throws JSONException, Refusal {
        JSONArray list = demo.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            register(params(list.getJSONObject(i)));
        }
        list = demo.getJSONArray("trips");
        for (int i = 0; i < list.length(); i++) {
            JSONObject trip = list.getJSONObject(i);
            postTrip(users.get(trip.getString("starter")), params(trip));
        }
        list = demo.getJSONArray("activities");
        for (int i = 0; i < list.length(); i++) {
            JSONObject activity = list.getJSONObject(i);
            postActivity(users.get(activity.getString("starter")), params(activity));
        }
    }

    private static Map<String, String> params(JSONObject object) throws JSONException {
        Map<String, String> params = new HashMap<String, String>();
        for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, object.getString(key));
        }
        return params;
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public synchronized Response serve(IHTTPSession http) {
        Map<String, String> files = new HashMap<String, String>();
        try {
            if (http.getMethod() == Method.POST) {
                http.parseBody(files);
            }
        } catch (IOException | ResponseException e) {
            return json(failure(400, "请求无法读取"), null);
        }
        Map<String, String> params = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> entry : http.getParameters().entrySet()) {
            params.put(entry.getKey(), entry.getValue().get(0));
        }
        String path = http.getUri().replaceAll("/+", "/").replaceAll("^/|/$", "");
        if (path.startsWith("media/")) {
            return media(path);
        }
        Session session = sessions.get(sessionId(http.getHeaders().get("cookie")));
        String[] p = path.split("/");
        String endpoint = http.getMethod() + " " + path.replaceAll("(^|/)\\d+(?=/|$)", "$1#");
        try {
            switch (endpoint) {
                case "GET users/verification":
                    return verification(params.get("phone"));
                case "POST users/register":
                    checkCode(session, params);
                    register(params);
                    return json(success(""), null);
                case "POST users/password":
                    checkCode(session, params);
                    return resetPassword(params);
                case "POST users/login":
                    return login(params);
                case "GET trip":
                    return json(success(tripList()), null);
                case "GET trip/#":
                    return json(success(tripJson(trip(p[1]))), null);
                case "GET trip/static/#":
                    return json(success(routeJson(route(p[2]))), null);
                case "GET activity":
                    return json(success(activityList(session)), null);
                case "GET activity/#":
                    return json(success(activityJson(activity(p[1]))), null);
                case "GET award/#":
                    return json(success(awardDetail(p[1])), null);
            }
            if (session == null || session.user == null) {
                throw new Refusal(403, "请先登录");
            }
            return json(success(serveUser(endpoint, p, session.user, params, files)), null);
        } catch (Refusal refusal) {
            return json(failure(refusal.status, refusal.getMessage()), null);
        } catch (JSONException | IOException e) {
            return json(failure(500, "服务器错误"), null);
        }
    }

    /** The answers that need a logged-in user. */
    private Object serveUser(String endpoint, String[] p, User user, Map<String, String> params,
                             Map<String, String> files) throws Refusal, JSONException, IOException {
        switch (endpoint) {
            case "POST users/info":
                return updateInfo(user, params);
            case "POST users/avatar":
                return uploadAvatar(user, files.get("avatar"));
            case "POST trip/post":
                postTrip(user, params);
                return "";
            case "POST trip/#/join":
                joinTrip(user, trip(p[1]), params.get("price"));
                return "";
            case "POST trip/static/#/join":
                book(user, route(p[2]), params.get("weekday"));
                return "";
            case "GET trip/user":
                return myTrips(user);
            case "GET trip/user/static":
                return myBookings(user);
            case "GET trip/user/records":
                return myRecords(user);
            case "POST trip/record/#/delete":
                tripRecords.remove(tripRecord(user, p[2]));
                return "";
            case "POST trip/record/static/#/delete":
                bookings.remove(booking(user, p[3]));
                return "";
            case "POST trip/static/online":
                setRoute(user, params, "0");
                return "";
            case "POST trip/static/offline":
                setRoute(user, null, "1");
                return "";
            case "POST activity/post":
                postActivity(user, params);
                return "";
            case "POST activity/#/join":
                joinActivity(user, activity(p[1]));
                return "";
            case "GET activity/user":
                return myActivities(user);
            case "POST activity/record/#/delete":
                activityRecords.remove(activityRecord(user, p[2]));
                return "";
            case "GET award":
                return awardList(user);
            case "POST award/purchase":
                purchase(user, params);
                return "";
        }
        throw new Refusal(404, "没有这个接口");
    }

    private static String sessionId(String cookie) {
        if (cookie == null) {
            return null;
        }
        String[] pair = cookie.split(";")[0].trim().split("=", 2);
        return pair.length == 2 && pair[0].equals("sessionid") ? pair[1] : null;
    }

    private String newSession(Session session) {
        String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(id, session);
        return id;
    }

    private static JSONObject success(Object results) {
        return envelope(200, "OK", results);
    }

    private static JSONObject failure(int status, String message) {
        return envelope(status, message, "");
    }

    private static JSONObject envelope(int status, String message, Object results) {
        return obj("status", status, "message", message, "results", results);
    }

    /** The answer; with a session id, also the cookie that holds it, its header spelled Set-Cookie. */
    private static Response json(JSONObject body, String sessionId) {
        Response response = newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", body.toString());
        if (sessionId != null) {
            response.addHeader("Set-Cookie", "sessionid=" + sessionId + "; Path=/");
        }
        return response;
    }

    private Response media(String path) {
        byte[] data = uploads.get(path);
        if (data == null) {
            try (InputStream in = StubServer.class.getResourceAsStream("/" + path)) {
                data = in == null ? null : in.readAllBytes();
            } catch (IOException e) {
                data = null;
            }
        }
        if (data == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(data), data.length);
    }

    /** A JSON object of the given keys and values, in that order. */
    static JSONObject obj(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    private static String require(Map<String, String> params, String key) throws Refusal {
        String value = params.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new Refusal(400, "缺少" + key);
        }
        return value;
    }

    private static int number(String text, String message) throws Refusal {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new Refusal(400, message);
        }
    }

    // ---------------------------------------------------------------- users

    private Response verification(String phone) throws Refusal {
        if (phone == null || !phone.matches("\\d{11}")) {
            throw new Refusal(400, "手机号不正确");
        }
        Session session = new Session();
        session.codePhone = phone;
        session.code = String.format("%06d", random.nextInt(1000000));
        String id = newSession(session);
        log("phone " + phone + " code " + session.code);
        return json(success(""), id);
    }

    private static void checkCode(Session session, Map<String, String> params) throws Refusal {
        if (session == null || session.code == null || !session.codePhone.equals(params.get("phone"))
                || !session.code.equals(params.get("verification"))) {
            throw new Refusal(400, "验证码错误");
        }
        session.code = null;
    }

    private void register(Map<String, String> params) throws Refusal {
        String phone = require(params, "phone");
        if (users.containsKey(phone)) {
            throw new Refusal(400, "该手机号已注册");
        }
        User user = new User();
        user.phone = phone;
        user.contact = phone;
        user.password = require(params, "password");
        user.nickname = require(params, "nickname");
        user.college = params.get("college");
        user.school = params.get("schoolOrCompany");
        user.gender = "1".equals(params.get("gender")) ? "1" : "0";
        user.registerTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        user.credits = newUserCredits;
        for (String kind : new String[]{"is_student", "is_teacher", "is_personal"}) {
            if ("1".equals(params.get(kind))) {
                user.kind = kind;
            }
        }
        if (user.kind == null) {
            throw new Refusal(400, "请选择身份");
        }
        if (!user.kind.equals("is_student")) {
            user.route = new Route();
            user.route.id = ++lastId;
            user.route.owner = user;
            user.route.start = params.get("startpoint");
            user.route.end = params.get("endpoint");
            user.route.middle = params.get("middle_points");
            user.route.weekdays = params.get("weekdays");
            user.route.time = params.get("out_time");
            user.route.price = params.get("price");
        }
        users.put(phone, user);
        log("registered " + phone + " " + user.kind);
    }

    private Response resetPassword(Map<String, String> params) throws Refusal {
        User user = users.get(params.get("phone"));
        if (user == null) {
            throw new Refusal(400, "该手机号未注册");
        }
        user.password = require(params, "password");
        return json(success(""), null);
    }

    private Response login(Map<String, String> params) {
        User user = users.get(params.get("username"));
        if (user == null) {
            return json(failure(500, "用户不存在"), null);
        }
        if (!user.password.equals(params.get("password"))) {
            return json(failure(404, "密码错误"), null);
        }
        Session session = new Session();
        session.user = user;
        return json(success(userJson(user)), newSession(session));
    }

    /** The user as the app's login reads it: exactly one identity key, and a route for drivers. */
    private static JSONObject userJson(User user) {
        JSONObject json = obj("username", user.phone, "nickname", user.nickname, "register_time", user.registerTime,
                "contact", user.contact, "avatar", user.avatar, "gender", user.gender, user.kind, "1");
        if (user.route != null) {
            Route route = user.route;
            try {
                json.put("static_trip", obj("phone", user.contact, "price", route.price, "start_point", route.start,
                        "middle_points", route.middle, "end_point", route.end, "weekdays", route.weekdays,
                        "time", route.time, "status", route.status));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return json;
    }

    private JSONObject updateInfo(User user, Map<String, String> params) throws Refusal {
        user.nickname = require(params, "nickname");
        user.gender = "1".equals(params.get("gender")) ? "1" : "0";
        user.contact = params.getOrDefault("contact_phone", user.contact);
        if (user.route == null) {
            return obj();
        }
        setRoute(user, params, user.route.status);
        return obj("trip_status", user.route.status);
    }

    private JSONObject uploadAvatar(User user, String file) throws Refusal, IOException {
        if (file == null) {
            throw new Refusal(400, "缺少头像");
        }
        String path = "media/avatars/" + user.phone + "-" + (++lastId) + ".png";
        uploads.put(path, Files.readAllBytes(Paths.get(file)));
        user.avatar = path;
        return obj("avatar", path);
    }

    // ---------------------------------------------------------------- trips

    private Trip trip(String id) throws Refusal {
        for (Trip trip : trips) {
            if (String.valueOf(trip.id).equals(id)) {
                return trip;
            }
        }
        throw new Refusal(404, "拼车不存在");
    }

    private Route route(String id) throws Refusal {
        for (User user : users.values()) {
            if (user.route != null && String.valueOf(user.route.id).equals(id)) {
                return user.route;
            }
        }
        throw new Refusal(404, "固定拼车不存在");
    }

    private List<TripRecord> records(Trip trip) {
        List<TripRecord> list = new ArrayList<TripRecord>();
        for (TripRecord record : tripRecords) {
            if (record.trip == trip) {
                list.add(record);
            }
        }
        return list;
    }

    /** The passengers: everyone on the trip but its driver. */
    private int passengers(Trip trip) {
        int count = 0;
        for (TripRecord record : records(trip)) {
            count += record.driver ? 0 : 1;
        }
        return count;
    }

    private int bookingCount(Route route) {
        int count = 0;
        for (Booking booking : bookings) {
            count += booking.route == route ? 1 : 0;
        }
        return count;
    }

    private static String identifier(User user) {
        return String.valueOf(Arrays.asList("is_student", "is_teacher", "is_personal").indexOf(user.kind));
    }

    private JSONObject tripList() {
        JSONArray fixed = new JSONArray();
        for (User user : users.values()) {
            Route route = user.route;
            if (route != null && route.status.equals("0")) {
                fixed.put(obj("id", route.id, "status", "1", "start_point", route.start, "end_point", route.end,
                        "middle_points", route.middle, "time", route.time, "total_number", DEFAULT_SEATS,
                        "current_number", bookingCount(route), "price", route.price, "weekdays", route.weekdays));
            }
        }
        JSONArray instant = new JSONArray();
        for (Trip trip : trips) {
            instant.put(obj("id", trip.id, "status", trip.driver == null ? "0" : "1", "start_point", trip.start,
                    "end_point", trip.end, "middle_points", trip.middle, "time", trip.time, "total_number", trip.total,
                    "current_number", passengers(trip), "price", trip.price, "date", trip.date));
        }
        return obj("static", fixed, "dynamic", instant);
    }

    private JSONObject tripJson(Trip trip) {
        User driver = trip.driver;
        JSONObject json = obj("status", driver == null ? "0" : "1", "driver_name", driver == null ? "" : driver.nickname,
                "start_point", trip.start, "end_point", trip.end, "middle_points", trip.middle,
                "driver_avatar", driver == null ? "" : driver.avatar, "time", trip.time, "total_number", trip.total,
                "current_number", passengers(trip), "price", trip.price, "date", trip.date, "contact", trip.contact);
        if (driver != null) {
            try {
                json.put("identifier", identifier(driver));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return json;
    }

    /** A fixed trip: neither "date" nor "contact" may stand in it, by which the app tells it apart. */
    private JSONObject routeJson(Route route) {
        return obj("status", "1", "driver_name", route.owner.nickname, "identifier", identifier(route.owner),
                "start_point", route.start, "end_point", route.end, "middle_points", route.middle,
                "driver_avatar", route.owner.avatar, "time", route.time, "total_number", DEFAULT_SEATS,
                "current_number", bookingCount(route), "price", route.price, "weekdays", route.weekdays,
                "phone", route.owner.contact);
    }

    private void postTrip(User user, Map<String, String> params) throws Refusal {
        Trip trip = new Trip();
        trip.id = ++lastId;
        trip.start = require(params, "start_point");
        trip.end = require(params, "end_point");
        trip.date = require(params, "date");
        trip.time = require(params, "time");
        trip.contact = params.get("contact");
        trip.middle = params.get("middle_points") == null ? "" : params.get("middle_points").trim();
        boolean driver = !user.kind.equals("is_student");
        trip.driver = driver ? user : null;
        trip.total = driver ? number(params.get("total_number"), "人数不正确") : DEFAULT_SEATS;
        trip.price = driver ? require(params, "price") : "0";
        trips.add(trip);
        addTripRecord(trip, user, true, driver);
    }

    private void addTripRecord(Trip trip, User user, boolean starter, boolean driver) {
        TripRecord record = new TripRecord();
        record.id = ++lastId;
        record.trip = trip;
        record.user = user;
        record.starter = starter;
        record.driver = driver;
        tripRecords.add(record);
    }

    private void joinTrip(User user, Trip trip, String price) throws Refusal {
        for (TripRecord record : records(trip)) {
            if (record.user == user) {
                throw new Refusal(400, "你已加入该拼车");
            }
        }
        if (user.kind.equals("is_student")) {
            if (passengers(trip) >= trip.total) {
                throw new Refusal(400, "座位已满");
            }
            addTripRecord(trip, user, false, false);
            return;
        }
        if (trip.driver != null) {
            throw new Refusal(400, "已有车主");
        }
        if (price == null || price.trim().isEmpty()) {
            throw new Refusal(400, "请填写价格");
        }
        trip.price = price;
        trip.driver = user;
        addTripRecord(trip, user, false, true);
    }

    /** A student books a fixed trip on the next day (today included) that is the given weekday. */
    private void book(User user, Route route, String weekday) throws Refusal {
        if (!user.kind.equals("is_student")) {
            throw new Refusal(400, "只有学生才能加入");
        }
        if (!route.status.equals("0")) {
            throw new Refusal(400, "该线路已暂时取消");
        }
        int day = number(weekday, "请选择星期");
        if (!Arrays.asList(route.weekdays.split(",")).contains(String.valueOf(day))) {
            throw new Refusal(400, "车主这一天不出行");
        }
        LocalDate date = LocalDate.now();
        while (date.getDayOfWeek().getValue() != day + 1) {
            date = date.plusDays(1);
        }
        int taken = 0;
        for (Booking booking : bookings) {
            if (booking.route == route && booking.date.equals(date)) {
                if (booking.user == user) {
                    throw new Refusal(400, "你已加入这一天的拼车");
                }
                taken++;
            }
        }
        if (taken >= DEFAULT_SEATS) {
            throw new Refusal(400, "座位已满");
        }
        Booking booking = new Booking();
        booking.id = ++lastId;
        booking.route = route;
        booking.user = user;
        booking.date = date;
        bookings.add(booking);
    }

    private JSONArray myTrips(User user) {
        JSONArray list = new JSONArray();
        for (TripRecord mine : tripRecords) {
            if (mine.user != user) {
                continue;
            }
            Trip trip = mine.trip;
            JSONArray joiners = new JSONArray();
            for (TripRecord record : records(trip)) {
                joiners.put(obj("nickname", record.user.nickname, "phone", record.user.contact, "driver", record.driver ? 1 : 0));
            }
            list.put(obj("id", mine.id, "status2", mine.starter ? 0 : 1,
                    "trip", obj("id", trip.id, "start_point", trip.start, "end_point", trip.end, "date", trip.date,
                            "driver_name", trip.driver == null ? "" : trip.driver.nickname, "contact", trip.contact,
                            "price", trip.price, "time", trip.time, "total_number", trip.total,
                            "current_number", passengers(trip)),
                    "joiners", joiners));
        }
        return list;
    }

    /** My bookings, and the bookings of my own fixed trip. */
    private JSONArray myBookings(User user) {
        JSONArray list = new JSONArray();
        for (Booking mine : bookings) {
            if (mine.user != user && mine.route.owner != user) {
                continue;
            }
            Route route = mine.route;
            JSONArray joiners = new JSONArray();
            joiners.put(obj("nickname", route.owner.nickname, "phone", route.owner.contact, "driver", 1));
            for (Booking booking : bookings) {
                if (booking.route == route && booking.date.equals(mine.date)) {
                    joiners.put(obj("nickname", booking.user.nickname, "phone", booking.user.contact, "driver", 0));
                }
            }
            list.put(obj("id", mine.id, "date", mine.date.toString(),
                    "trip", obj("id", route.id, "start_point", route.start, "end_point", route.end,
                            "driver_name", route.owner.nickname, "phone", route.owner.contact, "price", route.price,
                            "time", route.time, "total_number", DEFAULT_SEATS, "current_number", bookingCount(route)),
                    "joiners", joiners));
        }
        return list;
    }

    private JSONArray myRecords(User user) {
        JSONArray list = new JSONArray();
        for (TripRecord record : tripRecords) {
            if (record.user == user) {
                Trip trip = record.trip;
                list.put(obj("static", "false", "trip_id", trip.id, "trip_time", trip.date, "start_point", trip.start,
                        "end_point", trip.end, "time_interval", trip.time, "total_number", trip.total,
                        "current_number", passengers(trip), "price", trip.price));
            }
        }
        for (Booking booking : bookings) {
            if (booking.user == user) {
                Route route = booking.route;
                list.put(obj("static", "true", "trip_id", route.id, "trip_time", booking.date.toString(),
                        "start_point", route.start, "end_point", route.end, "time_interval", route.time,
                        "total_number", DEFAULT_SEATS, "current_number", bookingCount(route), "price", route.price));
            }
        }
        return list;
    }

    /** My record of an instant trip; leaving as its driver leaves the trip without one. */
    private TripRecord tripRecord(User user, String id) throws Refusal {
        for (TripRecord record : tripRecords) {
            if (String.valueOf(record.id).equals(id) && record.user == user) {
                if (record.driver) {
                    record.trip.driver = null;
                }
                return record;
            }
        }
        throw new Refusal(404, "记录不存在");
    }

    private Booking booking(User user, String id) throws Refusal {
        for (Booking booking : bookings) {
            if (String.valueOf(booking.id).equals(id) && (booking.user == user || booking.route.owner == user)) {
                return booking;
            }
        }
        throw new Refusal(404, "记录不存在");
    }

    /** Sets the fields given of my fixed trip, and its status. */
    private void setRoute(User user, Map<String, String> params, String status) throws Refusal {
        Route route = user.route;
        if (route == null) {
            throw new Refusal(400, "你没有固定线路");
        }
        if (params != null) {
            route.time = params.getOrDefault("time", route.time);
            route.weekdays = params.getOrDefault("weekdays", route.weekdays);
            route.middle = params.getOrDefault("middle_points", route.middle);
            route.price = params.getOrDefault("price", route.price);
            route.start = params.getOrDefault("startpoint", route.start);
            route.end = params.getOrDefault("endpoint", route.end);
        }
        route.status = status;
    }

    // ---------------------------------------------------------------- activities

    private Activity activity(String id) throws Refusal {
        for (Activity activity : activities) {
            if (String.valueOf(activity.id).equals(id)) {
                return activity;
            }
        }
        throw new Refusal(404, "活动不存在");
    }

    private List<ActivityRecord> participants(Activity activity) {
        List<ActivityRecord> list = new ArrayList<ActivityRecord>();
        for (ActivityRecord record : activityRecords) {
            if (record.activity == activity) {
                list.add(record);
            }
        }
        return list;
    }

    private JSONArray activityList(Session session) {
        JSONArray list = new JSONArray();
        for (Activity activity : activities) {
            list.put(activitySummary(activity, session == null ? null : session.user));
        }
        return list;
    }

    /** status "0" when the user started the activity, else "1". */
    private JSONObject activitySummary(Activity activity, User user) {
        return obj("id", activity.id, "title", activity.title, "status", activity.starter == user ? "0" : "1",
                "contact", activity.contact, "full_time", activity.start + "-" + activity.end,
                "address", activity.address, "number", participants(activity).size(),
                "starter", activity.starter.nickname);
    }

    private JSONObject activityJson(Activity activity) {
        return obj("title", activity.title, "full_time", activity.start + "-" + activity.end,
                "address", activity.address, "number", participants(activity).size(), "contact", activity.contact,
                "organizer", activity.starter.nickname, "detail", activity.detail, "maxnum", activity.maxnum);
    }

    private void postActivity(User user, Map<String, String> params) throws Refusal {
        Activity activity = new Activity();
        activity.id = ++lastId;
        activity.starter = user;
        activity.title = require(params, "title");
        activity.address = require(params, "address");
        activity.start = require(params, "start_time");
        activity.end = require(params, "end_time");
        activity.contact = params.get("contact");
        activity.detail = params.getOrDefault("detail", "");
        activity.maxnum = number(params.get("maxnum"), "人数不正确");
        activities.add(activity);
        joinActivity(user, activity);
    }

    private void joinActivity(User user, Activity activity) throws Refusal {
        List<ActivityRecord> participants = participants(activity);
        for (ActivityRecord record : participants) {
            if (record.user == user) {
                throw new Refusal(400, "你已参加该活动");
            }
        }
        if (participants.size() >= activity.maxnum) {
            throw new Refusal(400, "活动人数已满");
        }
        ActivityRecord record = new ActivityRecord();
        record.id = ++lastId;
        record.activity = activity;
        record.user = user;
        activityRecords.add(record);
    }

    private JSONArray myActivities(User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (ActivityRecord mine : activityRecords) {
            if (mine.user != user) {
                continue;
            }
            JSONArray joiners = new JSONArray();
            for (ActivityRecord record : participants(mine.activity)) {
                joiners.put(obj("nickname", record.user.nickname, "phone", record.user.contact));
            }
            JSONObject json = activitySummary(mine.activity, user);
            json.put("record", obj("id", mine.id));
            json.put("joiners", joiners);
            list.put(json);
        }
        return list;
    }

    private ActivityRecord activityRecord(User user, String id) throws Refusal {
        for (ActivityRecord record : activityRecords) {
            if (String.valueOf(record.id).equals(id) && record.user == user) {
                return record;
            }
        }
        throw new Refusal(404, "记录不存在");
    }

    // ---------------------------------------------------------------- points

    private JSONObject award(String id) throws Refusal {
        JSONObject award = awards.get(number(id, "奖品不存在"));
        if (award == null) {
            throw new Refusal(404, "奖品不存在");
        }
        return award;
    }

    private JSONObject awardList(User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject award : awards.values()) {
            list.put(obj("id", award.getInt("id"), "title", award.getString("title"),
                    "picture", award.getString("picture"), "credit", award.getInt("credit")));
        }
        return obj("credits", user.credits, "awards", list);
    }

    private JSONObject awardDetail(String id) throws Refusal, JSONException {
        JSONObject award = award(id);
        return obj("picture", award.getString("picture"), "full_name", award.getString("full_name"),
                "params", award.getString("params"), "detail", award.getString("detail"));
    }

    private void purchase(User user, Map<String, String> params) throws Refusal, JSONException {
        JSONObject award = award(params.get("id"));
        require(params, "contact_name");
        require(params, "contact_phone");
        String address = require(params, "contact_address");
        if (user.credits < award.getInt("credit")) {
            throw new Refusal(400, "积分不足");
        }
        user.credits -= award.getInt("credit");
        log("award " + award.getInt("id") + " to " + user.phone + " at " + address);
    }
}
