/*
 * The stand-in backend: one small process that replaces the app's REST server (under "/api") and
 * its live-tracking server (a TCP port), with its state kept in memory while it runs. It also
 * serves the uploaded images ("/media/...") and flags ("/static/flags/...") that the app loads
 * from the same host. Not part of the app.
 *
 * Start: java -cp <classes>:<gson jar>:<protobuf-java jar> server.StubServer [httpPort [trackingPort]]
 * (defaults 8080 and 10001, both on 127.0.0.1). The contest data file is stubs/server/contests.json,
 * or the file named by the system property stubserver.data.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final TrackingPort tracking;
    private final Store store;
    private final Api api;

    private StubServer(int httpPort, int trackingPort, Path data) throws IOException {
        store = new Store(data);
        api = new Api(store);
        tracking = new TrackingPort(store, trackingPort);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts both servers on 127.0.0.1; a port of 0 takes a free one.
     */
    public static StubServer start(int httpPort, int trackingPort) {
        try {
            return new StubServer(httpPort, trackingPort,
                    Paths.get(System.getProperty("stubserver.data", "stubs/server/contests.json")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getTrackingPort() {
        return tracking.getPort();
    }

    /** The photos posted to contest days (contest, day, image, description, lat, lon); no endpoint lists them. */
    public List<JsonObject> contestPhotos() {
        synchronized (store) {
            List<JsonObject> copy = new ArrayList<>();
            store.contestPhotos.forEach(p -> copy.add(p.deepCopy()));
            return copy;
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        tracking.stop();
    }

    public static void main(String[] args) throws InterruptedException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int trackingPort = args.length > 1 ? Integer.parseInt(args[1]) : 10001;
        StubServer server = start(httpPort, trackingPort);
        System.out.println("stand-in backend: REST http://127.0.0.1:" + server.getHttpPort()
                + "/api, tracking port " + server.getTrackingPort());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    /** An answer other than 200: a status and a JSON body. */
    static final class HttpError extends RuntimeException {
        final int status;
        final JsonElement body;

        HttpError(int status, JsonElement body) {
            super(String.valueOf(status), null, false, false);
            this.status = status;
            this.body = body;
        }

        /**
         * Both error styles the app reads: field name to a list of messages, and "msg".
         */
        static HttpError of(int status, String field, String message) {
            JsonObject o = new JsonObject();
            o.add(field, GSON.toJsonTree(new String[]{message}));
            o.addProperty("msg", message);
            return new HttpError(status, o);
        }
    }

    /** One multipart part. */
    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** One request as the endpoints see it. */
    static final class Req {
        String method;
        String path;
        Matcher params;
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        byte[] body;
        Long user;
        String url;

        String param(int i) {
            return params.group(i);
        }

        long id(int i) {
            try {
                return Long.parseLong(params.group(i));
            } catch (NumberFormatException e) {
                throw HttpError.of(404, "detail", "Not found.");
            }
        }

        String query(String name) {
            return query.get(name);
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                throw HttpError.of(400, "non_field_errors", "Malformed JSON.");
            }
        }

        long me() {
            if (user == null) {
                throw HttpError.of(403, "detail", "Authentication credentials were not provided.");
            }
            return user;
        }

        List<Part> parts() {
            String type = headers.getOrDefault("content-type", "");
            int b = type.indexOf("boundary=");
            if (b < 0) {
                throw HttpError.of(400, "non_field_errors", "Multipart body expected.");
            }
            return parseMultipart(body, type.substring(b + 9).replace("\"", "").trim());
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            req.url = "http://" + (host != null ? host : "127.0.0.1:" + getHttpPort()) + ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        req.query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
            ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
            req.body = readAll(ex.getRequestBody());
            if (req.path.startsWith("/api/")) {
                JsonElement result = api.handle(req);
                out = GSON.toJson(result == null ? JsonNull.INSTANCE : result).getBytes(StandardCharsets.UTF_8);
            } else {
                Store.Blob blob;
                synchronized (store) {
                    blob = store.page(req.path);
                }
                if (blob == null) {
                    throw HttpError.of(404, "detail", "Not found.");
                }
                out = blob.data;
                type = blob.type;
            }
        } catch (HttpError e) {
            status = e.status;
            out = GSON.toJson(e.body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = "{\"msg\":\"Server error.\"}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }

    static byte[] readFile(Path path) {
        try {
            return Files.readAllBytes(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Splits a multipart/form-data body at its boundary; each part's headers give its name,
     * file name and type.
     */
    static List<Part> parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            Part part = new Part();
            for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            int dataEnd = next - 2 >= headersEnd + 4 ? next - 2 : next;
            part.data = java.util.Arrays.copyOfRange(body, headersEnd + 4, dataEnd);
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
