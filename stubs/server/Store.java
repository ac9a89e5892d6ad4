/*
 * The stand-in backend's state, kept in memory while it runs: users and their tokens, follows,
 * trackers, trainings with the points the tracking port received, photos, comments, likes,
 * check-ins, chat, reports, and the contests and news read from the data file at start. Also the
 * JSON shapes the app reads (the names of its models' @SerializedName). Not part of the app.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

final class Store {
    static final int PAGE = 10;
    /** How near the take-off the last point must be for a check-in, in metres. */
    static final double CHECK_IN_RADIUS = 3000;
    /** The newest app version code the stand-in knows of. */
    static final String MOBILE_VERSION = "1";

    static final class Blob {
        final byte[] data;
        final String type;

        Blob(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    /** A point: latitude, longitude, altitude m, time s, h-speed km/h, v-speed dm/s. */
    static final int LAT = 0, LON = 1, ALT = 2, TIME = 3, HSPEED = 4, VSPEED = 5;

    /** A training's photos in their "order". */
    static final Comparator<JsonObject> PHOTO_ORDER = Comparator.comparingInt(p -> p.get("order").getAsInt());

    static final class Training {
        long id;
        long owner;
        String trackId;
        String deviceId;
        long start;
        long end;
        final JsonObject data = new JsonObject();
        final List<double[]> points = new ArrayList<>();
        final List<JsonObject> photos = new ArrayList<>();
        final List<JsonObject> comments = new ArrayList<>();
        final Set<Long> likes = new LinkedHashSet<>();
    }

    static final class Device {
        final List<double[]> points = new ArrayList<>();
        final Set<Long> chunks = new HashSet<>();
        Training open;
        long lastArrival;
        Integer battery;
    }

    static final class CheckIn {
        String trackerId;
        long since;
        boolean checkedIn;
    }

    static final class Contest {
        long id;
        JsonObject src;
        LocalDate start;
        LocalDate end;
        ZoneOffset zone;
        boolean league;
        final Map<LocalDate, JsonObject> days = new LinkedHashMap<>();
    }

    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<Long, Set<Long>> following = new HashMap<>();
    final Map<String, JsonObject> trackers = new LinkedHashMap<>();
    final Map<Long, Training> trainings = new LinkedHashMap<>();
    final Map<String, Device> devices = new HashMap<>();
    final Map<String, Blob> media = new HashMap<>();
    /** What the server "sent": password resets, e-mailed tracks, shares. */
    final List<JsonObject> outbox = new ArrayList<>();
    final List<JsonObject> reports = new ArrayList<>();
    /** The photos posted to contest days, which the app never reads back. */
    final List<JsonObject> contestPhotos = new ArrayList<>();
    final Map<String, List<JsonObject>> chat = new HashMap<>();
    final Map<String, CheckIn> checkIns = new HashMap<>();
    final List<Contest> contests = new ArrayList<>();
    final List<JsonObject> news = new ArrayList<>();
    private long nextId = 1;

    Store(Path data) {
        byte[] bytes = StubServer.readFile(data);
        if (bytes == null) {
            System.err.println("stand-in backend: no data file " + data.toAbsolutePath() + ", no contests");
            return;
        }
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        JsonObject file = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : file.getAsJsonArray("contests")) {
            JsonObject o = e.getAsJsonObject();
            Contest c = new Contest();
            c.src = o;
            c.id = o.get("id").getAsLong();
            c.start = today.plusDays(o.get("start_day").getAsInt());
            c.end = today.plusDays(o.get("end_day").getAsInt());
            c.zone = ZoneOffset.ofTotalSeconds(o.get("timeoffset").getAsInt());
            c.league = o.has("league") && o.get("league").getAsBoolean();
            if (o.has("days")) {
                for (JsonElement d : o.getAsJsonArray("days")) {
                    c.days.put(today.plusDays(d.getAsJsonObject().get("day").getAsInt()), d.getAsJsonObject());
                }
            }
            contests.add(c);
        }
        if (file.has("news")) {
            for (JsonElement e : file.getAsJsonArray("news")) {
                JsonObject n = e.getAsJsonObject().deepCopy();
                n.addProperty("date", iso(today.plusDays(n.remove("day").getAsInt()).atTime(9, 0)
                        .toInstant(ZoneOffset.UTC).toEpochMilli()));
                n.addProperty("liked_by_me", false);
                n.add("photos", new JsonArray());
                n.add("comments", new JsonArray());
                news.add(n);
            }
        }
    }

    long newId() {
        return nextId++;
    }

    static String iso(long millis) {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(Instant.ofEpochMilli(millis).atOffset(ZoneOffset.UTC));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], StubServer.GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    // ----- users -----

    static final Set<String> USER_FIELDS = Set.of("email", "first_name", "last_name", "phone", "birthdate",
            "avatar_url", "gender", "weight", "location", "facebook_url", "instagram_url", "vimeo_url",
            "optional_url", "googleplus_url", "youtube_url", "url");

    JsonObject createUser(String email) {
        JsonObject u = new JsonObject();
        long id = newId();
        u.addProperty("id", id);
        u.addProperty("email", email);
        u.add("country", country(null));
        u.add("_social", new JsonObject());
        users.put(id, u);
        return u;
    }

    JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) {
            if (email != null && email.equalsIgnoreCase(str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    /** Copies the profile fields of a sign-up or profile change; "country" may be a code, a name or an object. */
    static void applyUser(JsonObject user, JsonObject in) {
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            if (e.getValue().isJsonNull()) {
                continue;
            }
            if (USER_FIELDS.contains(e.getKey())) {
                user.add(e.getKey(), e.getValue());
            } else if (e.getKey().equals("country")) {
                user.add("country", country(e.getValue()));
            }
        }
    }

    /** A Country {code, name}; the part not given is looked up among the ISO countries. */
    static JsonObject country(JsonElement e) {
        String code = null;
        String name = null;
        if (e != null && e.isJsonObject()) {
            code = str(e.getAsJsonObject(), "code");
            name = str(e.getAsJsonObject(), "name");
        } else if (e != null && e.isJsonPrimitive()) {
            String s = e.getAsString().trim();
            if (s.length() == 2) {
                code = s;
            } else {
                name = s;
            }
        }
        if (code == null && name != null) {
            for (String iso : Locale.getISOCountries()) {
                if (new Locale("", iso).getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(name)) {
                    code = iso;
                }
            }
        }
        if (name == null && code != null) {
            name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
        }
        return obj("code", code == null ? "" : code.toUpperCase(Locale.ROOT), "name", name == null ? "" : name);
    }

    String newToken(long user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    Set<Long> followingOf(long user) {
        return following.computeIfAbsent(user, k -> new LinkedHashSet<>());
    }

    JsonObject userJson(long id, Long viewer) {
        JsonObject u = users.get(id);
        JsonObject o = new JsonObject();
        JsonArray accounts = new JsonArray();
        for (Map.Entry<String, JsonElement> e : u.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                o.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("_social").entrySet()) {
            JsonObject account = e.getValue().getAsJsonObject();
            accounts.add(obj("backend", e.getKey(), "name", str(account, "name"), "avatar_url", str(account, "avatar_url")));
        }
        o.add("social_accounts", accounts);
        o.addProperty("followers", following.values().stream().filter(s -> s.contains(id)).count());
        o.addProperty("following", followingOf(id).size());
        o.addProperty("followed_by_me", viewer != null && followingOf(viewer).contains(id));
        return o;
    }

    /** The e-mail in a sign-in stand-in's token "stub-<provider>-<e-mail>", or null. */
    static String tokenEmail(String token) {
        if (token == null || !token.startsWith("stub-")) {
            return null;
        }
        String rest = token.substring(5);
        int dash = rest.indexOf('-');
        String email = dash < 0 ? "" : rest.substring(dash + 1);
        return email.contains("@") ? email : null;
    }

    /**
     * Links a social account; Facebook and Twitter know the account by the number their stand-ins give it.
     * Its avatar, an absolute URL as the networks give, is a placeholder this server serves.
     */
    void addSocial(JsonObject user, String backend, String email, String requestUrl) {
        String uid = backend.equals("google-plus") ? email : String.valueOf(100000000L + (email.hashCode() & 0x7fffffffL));
        String avatar = "media/social/" + backend + "-" + uid + ".gif";
        media.put(avatar, new Blob(FLAG, "image/gif"));
        user.getAsJsonObject("_social").add(backend, obj("uid", uid, "name", email,
                "avatar_url", requestUrl.substring(0, requestUrl.indexOf("/api/") + 1) + avatar));
    }

    JsonObject userBySocial(String backend, String uid) {
        for (JsonObject u : users.values()) {
            JsonObject account = u.getAsJsonObject("_social").getAsJsonObject(backend);
            if (account != null && (Objects.equals(str(account, "uid"), uid) || Objects.equals(str(account, "name"), uid))) {
                return u;
            }
        }
        return null;
    }

    // ----- trainings -----

    boolean visible(Training t, Long viewer) {
        JsonElement p = t.data.get("is_private");
        return p == null || !p.getAsBoolean() || Objects.equals(viewer, t.owner);
    }

    JsonObject trainingJson(Training t, Long viewer, boolean withUser) {
        JsonObject o = t.data.deepCopy();
        o.addProperty("id", t.id);
        o.addProperty("track_id", t.trackId);
        o.addProperty("start_time", iso(t.start));
        if (t.end > 0) {
            o.addProperty("end_time", iso(t.end));
        }
        o.addProperty("is_finished", t.end > 0);
        JsonArray comments = new JsonArray();
        t.comments.forEach(c -> comments.add(commentJson(c, viewer)));
        o.add("comments", comments);
        o.addProperty("num_comments", t.comments.size());
        o.add("liked_this", obj("me", viewer != null && t.likes.contains(viewer), "number", t.likes.size()));
        JsonArray photos = new JsonArray();
        t.photos.stream().sorted(PHOTO_ORDER).forEach(photos::add);
        o.add("photos", photos);
        o.add("stats", stats(t));
        if (t.points.size() > 1) {
            o.addProperty("preview_image", "media/preview/" + t.id + ".png");
        }
        if (withUser) {
            o.add("user", userJson(t.owner, viewer));
        }
        return o;
    }

    JsonObject commentJson(JsonObject c, Long viewer) {
        JsonObject o = c.deepCopy();
        o.add("user", userJson(o.remove("_user").getAsLong(), viewer));
        return o;
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double distance(double[] a, double[] b) {
        return distance(a[LAT], a[LON], b[LAT], b[LON]);
    }

    static double round(double value, int places) {
        double f = Math.pow(10, places);
        return Math.round(value * f) / f;
    }

    /** The training's stats computed from its points and its start and end. */
    JsonObject stats(Training t) {
        List<double[]> p = t.points;
        long end = t.end > 0 ? t.end : System.currentTimeMillis();
        int duration = (int) Math.max(0, (end - t.start) / 1000);
        JsonObject s = obj("id", t.id, "duration", duration, "takeoff_time", iso(t.start));
        if (t.end > 0) {
            s.addProperty("landing_time", iso(t.end));
        }
        if (p.isEmpty()) {
            s.addProperty("distance", 0.0);
            return s;
        }
        double meters = 0, up = 0, down = 0, maxFromStart = 0;
        double minAlt = Double.MAX_VALUE, maxAlt = -Double.MAX_VALUE, maxSpeed = 0, minSpeed = Double.MAX_VALUE;
        double minVario = Double.MAX_VALUE, maxVario = -Double.MAX_VALUE;
        for (int i = 0; i < p.size(); i++) {
            double[] q = p.get(i);
            if (i > 0) {
                meters += distance(p.get(i - 1), q);
                double climb = q[ALT] - p.get(i - 1)[ALT];
                up += Math.max(0, climb);
                down += Math.max(0, -climb);
            }
            maxFromStart = Math.max(maxFromStart, distance(p.get(0), q));
            minAlt = Math.min(minAlt, q[ALT]);
            maxAlt = Math.max(maxAlt, q[ALT]);
            maxSpeed = Math.max(maxSpeed, q[HSPEED]);
            minSpeed = Math.min(minSpeed, q[HSPEED]);
            minVario = Math.min(minVario, q[VSPEED] / 10);
            maxVario = Math.max(maxVario, q[VSPEED] / 10);
        }
        double[] first = p.get(0);
        double[] last = p.get(p.size() - 1);
        double km = meters / 1000;
        s.addProperty("distance", round(km, 3));
        s.addProperty("average_speed", duration > 0 ? round(km / (duration / 3600.0), 2) : 0);
        s.addProperty("max_speed", maxSpeed);
        s.addProperty("min_speed", minSpeed);
        s.addProperty("max_vario", maxVario);
        s.addProperty("min_vario", minVario);
        s.addProperty("total_uphill", up);
        s.addProperty("total_downhill", down);
        s.addProperty("altitude_gained", maxAlt - first[ALT]);
        s.addProperty("takeoff_asl", first[ALT]);
        s.addProperty("landing_asl", last[ALT]);
        s.addProperty("min_asl", minAlt);
        s.addProperty("max_asl", maxAlt);
        s.addProperty("max_distance", round(maxFromStart / 1000, 3));
        s.addProperty("open_distance", round(distance(first, last) / 1000, 3));
        s.addProperty("takeoff_location", String.format(Locale.ROOT, "%.5f, %.5f", first[LAT], first[LON]));
        s.addProperty("landing_location", String.format(Locale.ROOT, "%.5f, %.5f", last[LAT], last[LON]));
        // Take-off and landing country are both the training's stored country, which startTrack
        // copies from the owner's profile. They are not looked up from the first or last point.
        s.add("takeoff_country", t.data.get("country"));
        s.add("landing_country", t.data.get("country"));
        s.addProperty("right_loops", 0);
        s.addProperty("left_loops", 0);
        List<double[]> route = xcRoute(p);
        double xc = 0;
        for (int i = 1; i < route.size(); i++) {
            xc += distance(route.get(i - 1), route.get(i));
        }
        s.addProperty("xc_distance", round(xc / 1000, 3));
        // The XC duration is the whole training's duration, not the time between the route's first
        // and last points.
        s.addProperty("xc_duration", duration);
        s.addProperty("avg_xc_speed", duration > 0 ? round(xc / 1000 / (duration / 3600.0), 2) : 0);
        s.addProperty("xc_type", route.size() > 2 ? "turnpoint_flight" : "open_distance");
        return s;
    }

    /**
     * The free-distance route: start, up to three turnpoints and finish, in track order, that
     * give the longest sum of legs (over at most 150 points of the track).
     */
    static List<double[]> xcRoute(List<double[]> track) {
        List<double[]> route = new ArrayList<>();
        if (track.isEmpty()) {
            return route;
        }
        int step = Math.max(1, (track.size() + 149) / 150);
        List<double[]> p = new ArrayList<>();
        for (int i = 0; i < track.size(); i += step) {
            p.add(track.get(i));
        }
        if (p.get(p.size() - 1) != track.get(track.size() - 1)) {
            p.add(track.get(track.size() - 1));
        }
        int n = p.size();
        int legs = 4;
        double[][] best = new double[legs + 1][n];
        int[][] from = new int[legs + 1][n];
        for (int k = 1; k <= legs; k++) {
            for (int j = 0; j < n; j++) {
                best[k][j] = -1;
                for (int i = 0; i <= j; i++) {
                    double v = best[k - 1][i] + distance(p.get(i), p.get(j));
                    if (v > best[k][j]) {
                        best[k][j] = v;
                        from[k][j] = i;
                    }
                }
            }
        }
        int j = 0;
        for (int i = 1; i < n; i++) {
            if (best[legs][i] > best[legs][j]) {
                j = i;
            }
        }
        for (int k = legs; k >= 0; k--) {
            if (route.isEmpty() || route.get(0) != p.get(j)) {
                route.add(0, p.get(j));
            }
            j = from[k][j];
        }
        // A turnpoint that lengthens the route by less than 10 m is no turnpoint.
        for (int i = route.size() - 2; i > 0; i--) {
            if (distance(route.get(i - 1), route.get(i)) + distance(route.get(i), route.get(i + 1))
                    - distance(route.get(i - 1), route.get(i + 1)) < 10) {
                route.remove(i);
            }
        }
        return route;
    }

    JsonObject xcPath(Training t) {
        JsonArray points = new JsonArray();
        for (double[] q : xcRoute(t.points)) {
            points.add(StubServer.GSON.toJsonTree(new double[]{q[LAT], q[LON]}));
        }
        JsonObject o = new JsonObject();
        o.add("circle", JsonNull.INSTANCE);
        o.add("points", points);
        return o;
    }

    JsonObject geoJson(Training t) {
        JsonArray coordinates = new JsonArray();
        for (double[] q : t.points) {
            coordinates.add(StubServer.GSON.toJsonTree(new double[]{q[LON], q[LAT], q[ALT]}));
        }
        return obj("type", "Feature", "properties", new JsonObject(),
                "geometry", obj("type", "LineString", "coordinates", coordinates));
    }

    /** The track as an IGC file, as the e-mailed file. */
    String igc(Training t) {
        StringBuilder b = new StringBuilder("AXXXStandIn\r\nHFDTE")
                .append(DateTimeFormatter.ofPattern("ddMMyy").format(Instant.ofEpochMilli(t.start).atOffset(ZoneOffset.UTC)))
                .append("\r\n");
        for (double[] q : t.points) {
            String time = DateTimeFormatter.ofPattern("HHmmss").format(Instant.ofEpochSecond((long) q[TIME]).atOffset(ZoneOffset.UTC));
            // Each IGC B record has separate pressure-altitude and GNSS-altitude fields. Because a
            // point carries only one altitude, the same value is written into both.
            b.append('B').append(time).append(igcAngle(q[LAT], 2, "NS")).append(igcAngle(q[LON], 3, "EW"))
                    .append(String.format(Locale.ROOT, "A%05d%05d\r\n", (int) q[ALT], (int) q[ALT]));
        }
        return b.toString();
    }

    private static String igcAngle(double deg, int width, String hemispheres) {
        double a = Math.abs(deg);
        int whole = (int) a;
        int milliMinutes = (int) Math.round((a - whole) * 60000);
        return String.format(Locale.ROOT, "%0" + width + "d%05d%c", whole, milliMinutes, hemispheres.charAt(deg < 0 ? 1 : 0));
    }

    // ----- tracking (called by TrackingPort) -----

    Device device(String id) {
        return devices.computeIfAbsent(id == null ? "" : id, k -> new Device());
    }

    JsonObject trackerOfDevice(String deviceId) {
        for (JsonObject t : trackers.values()) {
            if (deviceId != null && deviceId.equals(str(t, "device_id"))) {
                return t;
            }
        }
        return null;
    }

    void addPoints(Device d, List<double[]> points) {
        d.points.addAll(points);
        if (d.open != null) {
            d.open.points.addAll(points);
        }
        d.lastArrival = System.currentTimeMillis();
    }

    /** A track start creates the training, owned by the user who created the device's tracker. */
    void startTrack(String deviceId, String trackId, int sport, long time) {
        for (Training t : trainings.values()) {
            if (t.trackId.equals(trackId)) {
                return;
            }
        }
        JsonObject tracker = trackerOfDevice(deviceId);
        if (tracker == null || str(tracker, "user") == null) {
            System.err.println("stand-in backend: track " + trackId + " from unknown device " + deviceId);
            return;
        }
        Training t = new Training();
        t.id = newId();
        t.owner = tracker.get("user").getAsLong();
        t.trackId = trackId;
        t.deviceId = deviceId;
        t.start = time;
        t.data.addProperty("sport", sport);
        t.data.addProperty("is_private", false);
        t.data.addProperty("is_shared", false);
        t.data.addProperty("timezone", "UTC");
        t.data.add("country", users.get(t.owner).get("country"));
        trainings.put(t.id, t);
        device(deviceId).open = t;
    }

    void endTrack(String trackId, long time) {
        for (Training t : trainings.values()) {
            if (t.trackId.equals(trackId) && t.end == 0) {
                t.end = Math.max(time, t.start);
                Device d = device(t.deviceId);
                if (d.open == t) {
                    d.open = null;
                }
            }
        }
    }

    // ----- contests -----

    Contest contest(long id) {
        for (Contest c : contests) {
            if (c.id == id) {
                return c;
            }
        }
        throw StubServer.HttpError.of(404, "detail", "Not found.");
    }

    static LocalDate today(Contest c) {
        return LocalDate.now(c.zone);
    }

    static boolean current(Contest c) {
        LocalDate today = today(c);
        return !today.isBefore(c.start) && !today.isAfter(c.end);
    }

    static int status(Contest c) {
        return c.src.has("status") ? c.src.get("status").getAsInt() : 0;
    }

    /** A contest's first or last moment, in local time as the app shows it. */
    private static String day(LocalDate date, boolean end) {
        return date + (end ? "T23:59:59" : "T00:00:00");
    }

    JsonObject contestJson(Contest c) {
        JsonObject o = obj("id", c.id, "start_date", day(c.start, false), "end_date", day(c.end, true),
                "country", country(c.src.get("country")));
        for (String key : new String[]{"title", "city", "timeoffset", "lat", "lon", "sport", "fai_category",
                "status", "url", "external_url"}) {
            if (c.src.has(key)) {
                o.add(key, c.src.get(key));
            }
        }
        return o;
    }

    JsonObject userEventJson(Contest c, long user) {
        JsonObject details = contestJson(c);
        details.addProperty("country", str(details.getAsJsonObject("country"), "name"));
        details.add("basic_url", details.remove("url"));
        CheckIn ci = checkIn(c, user);
        return obj("checkin_status", ci != null && ci.checkedIn ? "checked_in" : "not_checked_in",
                "confirmation_status", confirmation(c), "glider_model", str(c.src, "glider_model"),
                "glider_manufacturer", str(c.src, "glider_manufacturer"), "contest", details);
    }

    /** Every user takes part in every contest, with the confirmation the data file gives it. */
    static String confirmation(Contest c) {
        return c.src.has("confirmation_status") ? c.src.get("confirmation_status").getAsString() : "confirmed";
    }

    static String raceTime(LocalDate date, String hhmm) {
        return date + "T" + hhmm + ":00Z";
    }

    /** The task of a contest day as a Race, its times on that date (UTC). */
    JsonObject raceJson(Contest c, LocalDate date) {
        JsonObject day = c.days.get(date);
        JsonObject task = day == null ? null : day.getAsJsonObject("task");
        if (task == null) {
            return null;
        }
        JsonObject o = task.deepCopy();
        for (String key : new String[]{"window_open", "window_close", "start_time", "deadline"}) {
            if (o.has(key)) {
                o.addProperty(key, raceTime(date, o.get(key).getAsString()));
            }
        }
        double km = 0;
        double[] previous = null;
        for (JsonElement e : o.getAsJsonArray("checkpoints")) {
            JsonObject tp = e.getAsJsonObject();
            if (tp.has("open_time")) {
                tp.addProperty("open_time", raceTime(date, tp.get("open_time").getAsString()));
            }
            double[] here = {tp.get("lat").getAsDouble(), tp.get("lon").getAsDouble()};
            if (previous != null) {
                km += distance(previous, here) / 1000;
            }
            previous = here;
        }
        o.addProperty("optdistance", round(km, 2));
        return o;
    }

    /** The take-off of the contest's day: the task's "to" turnpoint, else the contest's place. */
    double[] takeoff(Contest c, JsonObject race) {
        if (race != null) {
            for (JsonElement e : race.getAsJsonArray("checkpoints")) {
                JsonObject tp = e.getAsJsonObject();
                if ("to".equals(str(tp, "type"))) {
                    return new double[]{tp.get("lat").getAsDouble(), tp.get("lon").getAsDouble()};
                }
            }
        }
        return new double[]{c.src.get("lat").getAsDouble(), c.src.get("lon").getAsDouble()};
    }

    CheckIn checkIn(Contest c, long user) {
        return checkIns.get(c.id + ":" + user);
    }

    Device checkInDevice(CheckIn ci) {
        JsonObject tracker = ci == null ? null : trackers.get(ci.trackerId);
        return tracker == null ? null : devices.get(str(tracker, "device_id"));
    }

    /** The check-in state: the distance of the last point received since the check-in began decides. */
    String checkInStatus(Contest c, long user) {
        CheckIn ci = checkIn(c, user);
        if (ci == null) {
            return "not_checked_in";
        }
        if (ci.checkedIn) {
            return "checked_in";
        }
        if (!current(c)) {
            return "not_in_timerange";
        }
        Device d = checkInDevice(ci);
        if (d == null || d.points.isEmpty() || d.lastArrival < ci.since) {
            return "in_progress";
        }
        double meters = distance(takeoff(c, raceJson(c, today(c))), d.points.get(d.points.size() - 1));
        if (meters <= CHECK_IN_RADIUS) {
            ci.checkedIn = true;
            return "checked_in";
        }
        return "too_far:" + Math.round(meters);
    }

    JsonObject paraglider(Contest c, long user, LocalDate date) {
        CheckIn ci = checkIn(c, user);
        JsonObject o = obj("c", String.valueOf(user), "id", String.valueOf(user),
                "confirmation_status", confirmation(c), "checkin_status", checkInStatus(c, user));
        if (ci != null) {
            o.add("mobile_app", obj("id", ci.trackerId));
        }
        if (date != null) {
            o.add("leaderbord_data", leaderboard(c, ci, date));
        }
        return o;
    }

    /** The pilot's day from the points of the checked-in tracker: distance from take-off, goal and time. */
    JsonObject leaderboard(Contest c, CheckIn ci, LocalDate date) {
        Device d = checkInDevice(ci);
        long dayStart = date.atStartOfDay(c.zone).toEpochSecond();
        List<double[]> points = new ArrayList<>();
        if (d != null) {
            d.points.stream().filter(q -> q[TIME] >= dayStart && q[TIME] < dayStart + 86400).forEach(points::add);
        }
        if (points.isEmpty()) {
            return obj("distance", 0, "time", 0, "status", ci == null ? "absent" : "on_start", "goal", false);
        }
        JsonObject race = raceJson(c, date);
        double[] takeoff = takeoff(c, race);
        JsonObject goal = null;
        if (race != null && race.getAsJsonArray("checkpoints").size() > 0) {
            JsonArray tps = race.getAsJsonArray("checkpoints");
            goal = tps.get(tps.size() - 1).getAsJsonObject();
        }
        double far = 0;
        double[] reached = null;
        for (double[] q : points) {
            far = Math.max(far, distance(takeoff, q));
            if (reached == null && goal != null && distance(q[LAT], q[LON], goal.get("lat").getAsDouble(),
                    goal.get("lon").getAsDouble()) <= goal.get("radius").getAsDouble()) {
                reached = q;
            }
        }
        double[] last = points.get(points.size() - 1);
        String status = reached != null ? "goal"
                : System.currentTimeMillis() / 1000 - last[TIME] < 120 && last[HSPEED] > 5 ? "fly"
                : far > 500 ? "landed" : "on_ground";
        long time = 0;
        if (reached != null && race.has("start_time")) {
            time = (long) reached[TIME] - Instant.parse(race.get("start_time").getAsString()).getEpochSecond();
        }
        return obj("distance", (int) far, "time", Math.max(0, time), "status", status, "goal", reached != null);
    }

    // ----- pages outside the API -----

    private static final byte[] FLAG = java.util.Base64.getDecoder().decode(
            "R0lGODlhAQABAIAAAMDAwAAAACH5BAAAAAAALAAAAAABAAEAAAICRAEAOw==");

    Blob page(String path) {
        if (path.startsWith("/media/preview/") && path.endsWith(".png")) {
            try {
                Training t = trainings.get(Long.parseLong(path.substring(15, path.length() - 4)));
                return t == null ? null : new Blob(Media.preview(t.points), "image/png");
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (path.startsWith("/media/task/preview/") && path.endsWith("-preview.png")) {
            String id = path.substring(path.lastIndexOf("/task-") + 6, path.length() - 12);
            for (Contest c : contests) {
                for (JsonObject day : c.days.values()) {
                    JsonObject task = day.getAsJsonObject("task");
                    if (task != null && id.equals(task.get("id").getAsString())) {
                        List<double[]> points = new ArrayList<>();
                        for (JsonElement e : task.getAsJsonArray("checkpoints")) {
                            points.add(new double[]{e.getAsJsonObject().get("lat").getAsDouble(), e.getAsJsonObject().get("lon").getAsDouble()});
                        }
                        return new Blob(Media.preview(points), "image/png");
                    }
                }
            }
            return null;
        }
        if (path.startsWith("/media/")) {
            return media.get(path.substring(1));
        }
        if (path.startsWith("/static/flags/")) {
            // Every flag path gets the same fixed GIF, whatever country the path names.
            return new Blob(FLAG, "image/gif");
        }
        String[] parts = path.split("/");
        if (parts.length >= 3 && (parts[1].equals("contest") || parts[1].equals("leaderboard"))) {
            try {
                Contest c = contest(Long.parseLong(parts[2]));
                StringBuilder html = new StringBuilder("<html><body><h1>").append(str(c.src, "title"))
                        .append("</h1><p>").append(str(c.src, "city")).append(", ").append(c.start).append(" - ")
                        .append(c.end).append("</p><ul>");
                LocalDate date = parts.length > 3 ? LocalDate.parse(parts[3]) : today(c);
                for (long user : users.keySet()) {
                    JsonObject lb = leaderboard(c, checkIn(c, user), date);
                    html.append("<li>").append(str(users.get(user), "first_name")).append(' ')
                            .append(str(users.get(user), "last_name")).append(": ").append(str(lb, "status"))
                            .append(", ").append(lb.get("distance").getAsInt()).append(" m</li>");
                }
                return new Blob(html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8),
                        "text/html; charset=utf-8");
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
