/*
 * The stand-in backend's REST endpoints under "/api": those of the app's ApiService that the app
 * calls, each doing its work on the in-memory Store. A request carries "Authorization: Token <t>";
 * where a user is needed and the token is missing or unknown the answer is 403, which the app
 * takes as "logged out", so other refusals use 400 or 404. Not part of the app.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import server.StubServer.HttpError;
import server.StubServer.Part;
import server.StubServer.Req;
import server.Store.Contest;
import server.Store.Training;

import static server.Store.obj;
import static server.Store.str;

final class Api {
    private interface Handler {
        JsonElement handle(Req r);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(pattern);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static final String ID = "(\\d+)";
    private static final String TRAINING = "/user/" + ID + "/training/" + ID;
    private static final Set<String> TRAINING_FIELDS = Set.of("name", "description", "equipment", "location",
            "sport", "is_private", "is_shared", "timezone");

    private static final Comparator<Training> NEWEST_FIRST = Comparator.comparingLong((Training t) -> t.start).reversed();

    private final Store s;
    private final List<Route> routes = new ArrayList<>();

    Api(Store store) {
        s = store;
        on("POST", "/user/auth", false, this::login);
        on("POST", "/user/auth/(facebook|twitter|google-plus)", false, this::socialLogin);
        on("POST", "/user/register", false, this::register);
        on("POST", "/user/reset_password", false, this::resetPassword);
        on("POST", "/user/change_password", true, this::changePassword);
        on("GET", "/user/profile", true, r -> s.userJson(r.me(), r.user));
        on("POST", "/user/profile/social/(facebook|twitter|google-plus)", true, this::connectSocial);
        on("POST", "/user/profile/social/(facebook|twitter|google-plus)/disconnect", true, r -> {
            user(r.me()).getAsJsonObject("_social").remove(r.param(1));
            return new JsonObject();
        });
        on("GET", "/user", false, this::findUsers);
        on("GET", "/user/search", true, this::search);
        on("GET", "/user/contests", true, this::userContests);
        on("GET", "/user/current_contest", true, this::currentContests);
        on("GET", "/user/current_task", true, this::currentTask);
        on("GET", "/user/" + ID, true, r -> s.userJson(user(r.id(1)).get("id").getAsLong(), r.user));
        on("PATCH", "/user/" + ID, true, this::changeProfile);
        on("POST", "/user/" + ID + "/follow", true, this::follow);
        on("POST", "/tracker", true, this::createTracker);
        on("GET", "/tracker/([^/]+)", true, r -> tracker(r.param(1)));
        on("PATCH", "/tracker/([^/]+)", true, this::updateTracker);
        on("GET", "/user/" + ID + "/training", true, this::trainings);
        on("GET", "/user/" + ID + "/training_summary", true, this::trainingSummary);
        on("GET", "/user/" + ID + "/training/by_track_id/([^/]+)", true, this::byTrackId);
        on("GET", TRAINING, true, r -> s.trainingJson(training(r, false), r.user, false));
        on("PATCH", TRAINING, true, this::editTraining);
        on("DELETE", TRAINING, true, r -> {
            Training t = training(r, true);
            s.trainings.remove(t.id);
            s.devices.values().stream().filter(d -> d.open == t).forEach(d -> d.open = null);
            return new JsonObject();
        });
        on("POST", TRAINING + "/like", true, this::like);
        on("GET", TRAINING + "/liked_this", true, r -> page(r, new ArrayList<>(training(r, false).likes),
                id -> s.userJson(id, r.user)));
        on("GET", TRAINING + "/comment", true, r -> {
            JsonArray a = new JsonArray();
            training(r, false).comments.forEach(c -> a.add(s.commentJson(c, r.user)));
            return a;
        });
        on("POST", TRAINING + "/comment", true, this::comment);
        on("POST", TRAINING + "/photo", true, this::uploadPhoto);
        on("PATCH", TRAINING + "/photo/" + ID, true, r -> {
            JsonObject photo = photo(r);
            JsonObject body = r.json();
            // The photo takes that place; the training's other photos are renumbered around it.
            List<JsonObject> photos = new ArrayList<>(training(r, true).photos);
            photos.sort(Store.PHOTO_ORDER);
            photos.remove(photo);
            int order = body.has("order") ? body.get("order").getAsInt() : 0;
            photos.add(Math.max(0, Math.min(order, photos.size())), photo);
            for (int i = 0; i < photos.size(); i++) {
                photos.get(i).addProperty("order", i);
            }
            return photo;
        });
        on("DELETE", TRAINING + "/photo/" + ID, true, r -> {
            JsonObject photo = photo(r);
            training(r, true).photos.remove(photo);
            s.media.remove(str(photo, "image"));
            return photo;
        });
        on("GET", TRAINING + "/track", true, r -> s.geoJson(training(r, false)));
        on("GET", TRAINING + "/xc_route", true, r -> s.xcPath(training(r, false)));
        on("POST", TRAINING + "/email_file", true, this::emailFile);
        on("POST", TRAINING + "/share/(facebook|twitter)", true, this::share);
        on("GET", "/feed/user", true, this::feed);
        on("GET", "/feed/news", true, this::news);
        on("GET", "/trainings_around/([-0-9.eE]+),([-0-9.eE]+)", true, this::around);
        on("GET", "/contest/xsearch", false, this::searchContests);
        on("GET", "/contest/" + ID + "/info", true, r -> {
            Contest c = s.contest(r.id(1));
            JsonObject info = c.src.has("info") ? c.src.getAsJsonObject("info").deepCopy() : new JsonObject();
            info.addProperty("status", Store.status(c));
            return info;
        });
        on("GET", "/contest/" + ID + "/participants/([^/]+)", true,
                r -> s.paraglider(s.contest(r.id(1)), participant(r.param(2)), null));
        on("GET", "/contest/" + ID + "/day/([0-9-]+)", true, this::day);
        on("GET", "/contest/" + ID + "/day/([0-9-]+)/participants/([^/]+)", true,
                r -> s.paraglider(s.contest(r.id(1)), participant(r.param(3)), date(r.param(2))));
        on("GET", "/contest/" + ID + "/chatroom/([0-9-]+)", true, r -> {
            s.contest(r.id(1));
            JsonArray a = new JsonArray();
            s.chat.getOrDefault(r.id(1) + "/" + r.param(2), List.of()).forEach(a::add);
            return a;
        });
        on("POST", "/contest/" + ID + "/chatroom/([0-9-]+)", true, this::postMessage);
        on("POST", "/contest/" + ID + "/day/([^/]+)/add_photo", true, this::contestPhoto);
        on("GET", "/contest/" + ID + "/checkin", true,
                r -> obj("checkin_status", s.checkInStatus(s.contest(r.id(1)), r.me())));
        on("POST", "/contest/" + ID + "/checkin", true, this::startCheckIn);
        on("POST", "/reports", false, this::report);
        on("GET", "/mobile_version/android", false, r -> obj("version", Store.MOBILE_VERSION));
    }

    private void on(String method, String pattern, boolean auth, Handler handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    JsonElement handle(Req r) {
        String path = r.path.substring("/api".length());
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        synchronized (s) {
            String auth = r.headers.get("authorization");
            if (auth != null && auth.startsWith("Token ")) {
                r.user = s.tokens.get(auth.substring(6).trim());
            }
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (route.method.equals(r.method) && m.matches()) {
                    r.params = m;
                    if (route.auth) {
                        r.me();
                    }
                    return route.handler.handle(r);
                }
            }
        }
        throw HttpError.of(404, "detail", "Not found.");
    }

    // ----- helpers -----

    private JsonObject user(long id) {
        JsonObject u = s.users.get(id);
        if (u == null) {
            throw HttpError.of(404, "detail", "Not found.");
        }
        return u;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw HttpError.of(404, "detail", "Not found.");
        }
    }

    /** A participant named by e-mail, as the app names the pilot. */
    private long participant(String email) {
        JsonObject u = s.userByEmail(email);
        if (u == null) {
            throw HttpError.of(404, "detail", "Not found.");
        }
        return u.get("id").getAsLong();
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text);
        } catch (RuntimeException e) {
            throw HttpError.of(404, "detail", "Not found.");
        }
    }

    /** The training of the path's user; "own" asks that it be the caller's. Others' private ones are not found. */
    private Training training(Req r, boolean own) {
        Training t = s.trainings.get(r.id(2));
        if (t == null || t.owner != r.id(1) || !s.visible(t, r.user) || own && t.owner != r.me()) {
            throw HttpError.of(404, "detail", "Not found.");
        }
        return t;
    }

    private JsonObject photo(Req r) {
        long id = r.id(3);
        for (JsonObject p : training(r, true).photos) {
            if (p.get("id").getAsLong() == id) {
                return p;
            }
        }
        throw HttpError.of(404, "detail", "Not found.");
    }

    /** The page the request asks of a list: {count, next, previous, results}, 1-based "page". */
    private <T> JsonObject page(Req r, List<T> all, Function<T, JsonElement> toJson) {
        int page = r.page();
        int from = Math.min(all.size(), (page - 1) * Store.PAGE);
        int to = Math.min(all.size(), from + Store.PAGE);
        JsonArray results = new JsonArray();
        all.subList(from, to).forEach(item -> results.add(toJson.apply(item)));
        JsonObject o = obj("count", all.size(), "results", results);
        if (to < all.size()) {
            o.addProperty("next", pageUrl(r, page + 1));
        }
        if (page > 1) {
            o.addProperty("previous", pageUrl(r, page - 1));
        }
        return o;
    }

    private static String pageUrl(Req r, int page) {
        Map<String, String> query = new LinkedHashMap<>(r.query);
        query.put("page", String.valueOf(page));
        return r.url + "?" + query.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
                        + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
    }

    /** A list without paging, as the follower lists and lookups give it. */
    private JsonObject users(List<JsonObject> list, Long viewer) {
        JsonArray results = new JsonArray();
        list.forEach(u -> results.add(s.userJson(u.get("id").getAsLong(), viewer)));
        return obj("count", list.size(), "results", results);
    }

    private JsonObject token(long user, boolean created) {
        return obj("token", s.newToken(user), "created", created);
    }

    private static Integer intQuery(Req r, String name) {
        try {
            return r.query(name) == null ? null : Integer.valueOf(r.query(name));
        } catch (NumberFormatException e) {
            throw HttpError.of(400, name, "A whole number is required.");
        }
    }

    /** The e-mail in the body's sign-in stand-in token ("token" or "oauth_token"); 400 when it has none. */
    private static String socialEmail(JsonObject body) {
        String token = str(body, "token") != null ? str(body, "token") : str(body, "oauth_token");
        String email = Store.tokenEmail(token);
        if (email == null) {
            throw HttpError.of(400, "non_field_errors", "Invalid token.");
        }
        return email;
    }

    private static String required(JsonObject body, String field) {
        String value = str(body, field);
        if (value == null || value.trim().isEmpty()) {
            throw HttpError.of(400, field, "This field is required.");
        }
        return value.trim();
    }

    // ----- users -----

    private JsonElement login(Req r) {
        JsonObject body = r.json();
        JsonObject u = s.userByEmail(str(body, "email"));
        if (u == null || str(u, "_password") == null || !str(u, "_password").equals(str(body, "password"))) {
            throw HttpError.of(400, "non_field_errors", "Unable to log in with provided credentials.");
        }
        return token(u.get("id").getAsLong(), false);
    }

    private JsonElement register(Req r) {
        JsonObject body = r.json();
        String email = required(body, "email");
        String password = required(body, "password");
        if (!email.contains("@")) {
            throw HttpError.of(400, "email", "Enter a valid email address.");
        }
        if (s.userByEmail(email) != null) {
            throw HttpError.of(400, "email", "A user with that email already exists.");
        }
        JsonObject u = s.createUser(email);
        body.remove("email");
        Store.applyUser(u, body);
        u.addProperty("_password", password);
        return token(u.get("id").getAsLong(), true);
    }

    /**
     * Signs in with a sign-in stand-in's token: finds the user by the linked account or e-mail,
     * or creates one from user_data.
     */
    private JsonElement socialLogin(Req r) {
        String backend = r.param(1);
        JsonObject body = r.json();
        String email = socialEmail(body);
        JsonObject u = s.userByEmail(email);
        boolean created = u == null;
        if (created) {
            u = s.createUser(email);
            if (body.has("user_data") && body.get("user_data").isJsonObject()) {
                Store.applyUser(u, body.getAsJsonObject("user_data"));
            }
            u.addProperty("email", email);
        }
        if (!u.getAsJsonObject("_social").has(backend)) {
            s.addSocial(u, backend, email, r.url);
        }
        return token(u.get("id").getAsLong(), created);
    }

    private JsonElement connectSocial(Req r) {
        String email = socialEmail(r.json());
        JsonObject other = s.userBySocial(r.param(1), email);
        if (other != null && other.get("id").getAsLong() != r.me()) {
            throw HttpError.of(400, "non_field_errors", "This account is linked to another user.");
        }
        s.addSocial(user(r.me()), r.param(1), email, r.url);
        return obj("success", true);
    }

    private JsonElement resetPassword(Req r) {
        String email = str(r.json(), "email");
        if (s.userByEmail(email) == null) {
            throw HttpError.of(400, "email", "There is no user with this e-mail address.");
        }
        s.outbox.add(obj("to", email, "subject", "Password reset", "code", s.newToken(-1)));
        return new JsonObject();
    }

    private JsonElement changePassword(Req r) {
        JsonObject body = r.json();
        JsonObject u = user(r.me());
        String current = str(u, "_password");
        if (current != null && !current.equals(str(body, "current_password"))) {
            throw HttpError.of(400, "current_password", "Wrong password.");
        }
        u.addProperty("_password", required(body, "password"));
        s.tokens.values().removeIf(id -> id == r.me());
        return token(r.me(), false);
    }

    private JsonElement changeProfile(Req r) {
        JsonObject u = user(r.id(1));
        if (r.id(1) != r.me()) {
            throw HttpError.of(404, "detail", "Not found.");
        }
        if (r.headers.getOrDefault("content-type", "").startsWith("multipart/")) {
            for (Part p : r.parts()) {
                if ("avatar".equals(p.name)) {
                    if (!Media.isImage(p.data)) {
                        throw HttpError.of(400, "avatar", "Upload a valid image.");
                    }
                    String path = "media/avatars/" + r.me() + "-" + s.newId() + ".jpg";
                    s.media.put(path, new Store.Blob(p.data, "image/jpeg"));
                    u.addProperty("avatar", path);
                }
            }
            return s.userJson(r.me(), r.user);
        }
        JsonObject body = r.json();
        String email = str(body, "email");
        JsonObject holder = email == null ? null : s.userByEmail(email);
        if (holder != null && holder != u) {
            throw HttpError.of(400, "email", "A user with that email already exists.");
        }
        Store.applyUser(u, body);
        if (str(body, "password") != null) {
            u.addProperty("_password", str(body, "password"));
        }
        return s.userJson(r.me(), r.user);
    }

    private JsonElement findUsers(Req r) {
        List<JsonObject> found = new ArrayList<>();
        if (r.query("email") != null) {
            JsonObject u = s.userByEmail(r.query("email"));
            if (u != null) {
                found.add(u);
            }
        } else if (r.query("social_backend") != null) {
            JsonObject u = s.userBySocial(r.query("social_backend"), r.query("social_uid"));
            if (u != null) {
                found.add(u);
            }
        } else if (r.query("followed_by") != null) {
            s.followingOf(user(number(r.query("followed_by"))).get("id").getAsLong())
                    .forEach(id -> found.add(s.users.get(id)));
        } else if (r.query("follows") != null) {
            long id = user(number(r.query("follows"))).get("id").getAsLong();
            s.following.forEach((follower, set) -> {
                if (set.contains(id)) {
                    found.add(s.users.get(follower));
                }
            });
        }
        return users(found, r.user);
    }

    private JsonElement search(Req r) {
        String q = Objects.toString(r.query("query"), "").trim().toLowerCase(Locale.ROOT);
        List<Long> found = new ArrayList<>();
        for (JsonObject u : s.users.values()) {
            String text = (str(u, "first_name") + " " + str(u, "last_name") + " " + str(u, "email")).toLowerCase(Locale.ROOT);
            long id = u.get("id").getAsLong();
            if (id != r.me() && text.contains(q)) {
                found.add(id);
            }
        }
        return page(r, found, id -> s.userJson(id, r.user));
    }

    private JsonElement follow(Req r) {
        long target = user(r.id(1)).get("id").getAsLong();
        if (target == r.me()) {
            throw HttpError.of(400, "non_field_errors", "You cannot follow yourself.");
        }
        JsonObject body = r.json();
        if (body.has("delete") && body.get("delete").getAsBoolean()) {
            s.followingOf(r.me()).remove(target);
        } else {
            s.followingOf(r.me()).add(target);
        }
        return obj("follower_count", s.userJson(target, r.user).get("followers").getAsInt());
    }

    // ----- trackers -----

    private JsonObject tracker(String id) {
        JsonObject t = s.trackers.get(id);
        if (t == null) {
            throw HttpError.of(404, "detail", "Not found.");
        }
        return t;
    }

    private JsonElement createTracker(Req r) {
        JsonObject body = r.json();
        String id = required(body, "id");
        required(body, "device_id");
        if (s.trackers.containsKey(id)) {
            throw HttpError.of(400, "id", "A tracker with this id already exists.");
        }
        body.addProperty("user", r.me());
        s.trackers.put(id, body);
        return body;
    }

    /** The caller may change a tracker and take it over, as the app does when another user had it. */
    private JsonElement updateTracker(Req r) {
        JsonObject t = tracker(r.param(1));
        for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
            if (!e.getKey().equals("id") && !e.getValue().isJsonNull()) {
                t.add(e.getKey(), e.getValue());
            }
        }
        t.addProperty("user", r.me());
        return t;
    }

    // ----- trainings -----

    private List<Training> trainingsOf(long user, Long viewer) {
        return s.trainings.values().stream().filter(t -> t.owner == user && s.visible(t, viewer))
                .sorted(NEWEST_FIRST).collect(Collectors.toList());
    }

    private JsonElement trainings(Req r) {
        long owner = user(r.id(1)).get("id").getAsLong();
        Integer sport = intQuery(r, "sport");
        List<Training> list = trainingsOf(owner, r.user).stream()
                .filter(t -> sport == null || t.data.get("sport").getAsInt() == sport).collect(Collectors.toList());
        return page(r, list, t -> s.trainingJson(t, r.user, false));
    }

    private JsonElement trainingSummary(Req r) {
        JsonObject o = new JsonObject();
        for (Training t : trainingsOf(user(r.id(1)).get("id").getAsLong(), r.user)) {
            String sport = t.data.get("sport").getAsString();
            o.addProperty(sport, o.has(sport) ? o.get(sport).getAsInt() + 1 : 1);
        }
        return o;
    }

    private JsonElement byTrackId(Req r) {
        for (Training t : s.trainings.values()) {
            if (t.trackId.equals(r.param(2)) && t.owner == r.id(1) && s.visible(t, r.user)) {
                return s.trainingJson(t, r.user, false);
            }
        }
        throw HttpError.of(404, "detail", "Not found.");
    }

    /** A partial change: the fields the body sets; id, track, times, counts and stats stay the server's. */
    private JsonElement editTraining(Req r) {
        Training t = training(r, true);
        for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
            if (e.getValue().isJsonNull()) {
                continue;
            }
            if (TRAINING_FIELDS.contains(e.getKey())) {
                t.data.add(e.getKey(), e.getValue());
            } else if (e.getKey().equals("country")) {
                t.data.add("country", Store.country(e.getValue()));
            }
        }
        return s.trainingJson(t, r.user, false);
    }

    private JsonElement like(Req r) {
        Training t = training(r, false);
        JsonObject body = r.json();
        if (body.has("delete") && body.get("delete").getAsBoolean()) {
            t.likes.remove(r.me());
        } else {
            t.likes.add(r.me());
        }
        return s.trainingJson(t, r.user, false);
    }

    private JsonElement comment(Req r) {
        Training t = training(r, false);
        JsonObject body = r.json();
        JsonObject c = obj("date", Store.iso(System.currentTimeMillis()), "text", required(body, "text"), "_user", r.me());
        if (body.has("to_user") && !body.get("to_user").isJsonNull()) {
            c.add("to_user", body.get("to_user"));
        }
        t.comments.add(c);
        return s.commentJson(c, r.user);
    }

    /** A photo upload: the image part (its EXIF GPS gives the position) and the "order" part. */
    private JsonElement uploadPhoto(Req r) {
        Training t = training(r, true);
        byte[] image = null;
        int order = t.photos.size();
        for (Part p : r.parts()) {
            if ("image".equals(p.name)) {
                image = p.data;
            } else if ("order".equals(p.name)) {
                order = JsonParser.parseString(p.text()).getAsInt();
            }
        }
        if (!Media.isImage(image)) {
            throw HttpError.of(400, "image", "Upload a valid image.");
        }
        long id = s.newId();
        String path = "media/photos/" + id + ".jpg";
        s.media.put(path, new Store.Blob(image, "image/jpeg"));
        JsonObject photo = obj("id", id, "image", path, "thumbnail", path, "order", order);
        double[] gps = Media.exifGps(image);
        if (gps != null) {
            photo.addProperty("lat", gps[0]);
            photo.addProperty("lon", gps[1]);
            photo.addProperty("alt", (int) Math.round(gps[2]));
        }
        t.photos.add(photo);
        return photo;
    }

    private JsonElement emailFile(Req r) {
        Training t = training(r, false);
        if (t.points.isEmpty()) {
            throw HttpError.of(400, "non_field_errors", "The training has no track.");
        }
        s.outbox.add(obj("to", str(user(r.me()), "email"), "subject", "Track of training " + t.id,
                "attachment", "training-" + t.id + ".igc", "content", s.igc(t)));
        return new JsonObject();
    }

    private JsonElement share(Req r) {
        Training t = training(r, true);
        String network = r.param(3);
        if (!user(r.me()).getAsJsonObject("_social").has(network)) {
            throw HttpError.of(400, "non_field_errors", "No " + network + " account is linked.");
        }
        t.data.addProperty("is_shared", true);
        s.outbox.add(obj("to", network, "subject", "Training " + t.id, "user", r.me()));
        return new JsonObject();
    }

    private JsonElement feed(Req r) {
        Set<Long> followed = s.followingOf(r.me());
        List<Training> list = s.trainings.values().stream().filter(t -> followed.contains(t.owner) && s.visible(t, r.user))
                .sorted(NEWEST_FIRST).collect(Collectors.toList());
        return page(r, list, t -> obj("id", t.id, "timestamp", Store.iso(t.start), "action_type", "training",
                "action", s.trainingJson(t, r.user, true)));
    }

    private JsonElement news(Req r) {
        List<JsonObject> list = new ArrayList<>(s.news);
        list.sort(Comparator.comparing((JsonObject n) -> n.has("always_on_top") && n.get("always_on_top").getAsBoolean())
                .thenComparing(n -> str(n, "date")).reversed());
        return page(r, list, n -> obj("id", 1000000 + n.get("id").getAsLong(), "timestamp", str(n, "date"),
                "action_type", "news", "action", n));
    }

    /** Visible trainings with a track, nearest start first. The path gives longitude, then latitude. */
    private JsonElement around(Req r) {
        double lon = Double.parseDouble(r.param(1));
        double lat = Double.parseDouble(r.param(2));
        List<Training> list = s.trainings.values().stream().filter(t -> !t.points.isEmpty() && s.visible(t, r.user))
                .sorted(Comparator.comparingDouble(t -> Store.distance(lat, lon, t.points.get(0)[Store.LAT], t.points.get(0)[Store.LON])))
                .collect(Collectors.toList());
        return page(r, list, t -> s.trainingJson(t, r.user, true));
    }

    // ----- contests -----

    private JsonElement searchContests(Req r) {
        String scope = Objects.toString(r.query("scope"), "current-events");
        Integer sport = intQuery(r, "sport");
        List<Contest> list = s.contests.stream().filter(c -> {
            boolean upcoming = Store.today(c).isBefore(c.start);
            boolean match = scope.equals("next-events") ? !c.league && upcoming
                    : scope.equals("current-leagues") ? c.league && Store.current(c) : !c.league && Store.current(c);
            return match && (sport == null || c.src.get("sport").getAsInt() == sport);
        }).sorted(Comparator.comparing((Contest c) -> c.start)).collect(Collectors.toList());
        return page(r, list, s::contestJson);
    }

    private JsonElement currentContests(Req r) {
        JsonArray a = new JsonArray();
        s.contests.stream().filter(c -> !c.league && Store.current(c) && Store.status(c) != 2)
                .forEach(c -> a.add(s.contestJson(c)));
        return a;
    }

    private JsonElement userContests(Req r) {
        JsonArray a = new JsonArray();
        s.contests.stream().filter(c -> !c.league && !Store.today(c).isAfter(c.end))
                .sorted(Comparator.comparing((Contest c) -> c.start)).forEach(c -> a.add(s.userEventJson(c, r.me())));
        return a;
    }

    /** Today's task of the contest the caller is checked in at, or null. */
    private JsonElement currentTask(Req r) {
        for (Contest c : s.contests) {
            Store.CheckIn ci = s.checkIn(c, r.me());
            if (ci != null && ci.checkedIn && Store.current(c)) {
                return s.raceJson(c, Store.today(c));
            }
        }
        return null;
    }

    private JsonElement day(Req r) {
        Contest c = s.contest(r.id(1));
        LocalDate date = date(r.param(2));
        JsonObject day = c.days.get(date);
        if (day == null) {
            throw HttpError.of(404, "detail", "Not found.");
        }
        return obj("contest", c.id, "date", date.toString(), "title", str(day, "title"));
    }

    private JsonElement postMessage(Req r) {
        Contest c = s.contest(r.id(1));
        JsonObject body = r.json();
        JsonObject m = obj("id", s.newId(), "body", required(body, "body"),
                "sender", Objects.toString(str(body, "sender"), "mobile_app"),
                "date", Store.iso(System.currentTimeMillis()),
                "author", Objects.toString(str(body, "author"), String.valueOf(r.me())));
        if (str(body, "to") != null) {
            m.addProperty("to", str(body, "to"));
        }
        s.chat.computeIfAbsent(c.id + "/" + r.param(2), k -> new ArrayList<>()).add(m);
        return m;
    }

    /** A day's photo: the image part (its EXIF GPS gives the position) and the "description" part. */
    private JsonElement contestPhoto(Req r) {
        Contest c = s.contest(r.id(1));
        byte[] image = null;
        String description = null;
        for (Part p : r.parts()) {
            if ("image".equals(p.name)) {
                image = p.data;
            } else if ("description".equals(p.name)) {
                description = p.text();
            }
        }
        if (image == null) {
            throw HttpError.of(400, "image", "This field is required.");
        }
        if (!Media.isImage(image)) {
            throw HttpError.of(400, "image", "Upload a valid image.");
        }
        String path = "media/contest/" + c.id + "/" + r.param(2) + "-" + s.newId() + ".jpg";
        s.media.put(path, new Store.Blob(image, "image/jpeg"));
        JsonObject photo = obj("contest", c.id, "day", r.param(2), "image", path, "description", description);
        double[] gps = Media.exifGps(image);
        if (gps != null) {
            photo.addProperty("lat", gps[0]);
            photo.addProperty("lon", gps[1]);
        }
        s.contestPhotos.add(photo);
        return new JsonObject();
    }

    /** Starts a check-in with a tracker of the caller; 409 when one is already under way or done. */
    private JsonElement startCheckIn(Req r) {
        Contest c = s.contest(r.id(1));
        String trackerId = required(r.json(), "tracker_id");
        JsonObject tracker = s.trackers.get(trackerId);
        if (tracker == null || tracker.get("user").getAsLong() != r.me()) {
            throw HttpError.of(400, "tracker_id", "Unknown tracker.");
        }
        if (!Store.current(c)) {
            throw HttpError.of(400, "non_field_errors", "not_in_timerange");
        }
        String key = c.id + ":" + r.me();
        Store.CheckIn existing = s.checkIns.get(key);
        if (existing != null && (existing.checkedIn || existing.trackerId.equals(trackerId))) {
            throw HttpError.of(409, "non_field_errors", "The check-in has already started.");
        }
        Store.CheckIn ci = new Store.CheckIn();
        ci.trackerId = trackerId;
        ci.since = System.currentTimeMillis();
        s.checkIns.put(key, ci);
        return new JsonObject();
    }

    private JsonElement report(Req r) {
        JsonObject report = obj("id", s.newId(), "user", r.user);
        JsonArray files = new JsonArray();
        for (Part p : r.parts()) {
            if (p.filename == null) {
                report.addProperty(p.name, p.text());
            } else {
                String path = "media/reports/" + report.get("id").getAsLong() + "-" + files.size() + "-" + p.filename;
                s.media.put(path, new Store.Blob(p.data, Objects.toString(p.contentType, "application/octet-stream")));
                files.add(obj("part", p.name, "file", path, "size", p.data.length));
            }
        }
        report.add("files", files);
        s.reports.add(report);
        return new JsonObject();
    }
}
