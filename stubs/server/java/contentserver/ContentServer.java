/*
 * Stand-in for the app's content server and the two place-search services it calls (a server that
 * can't be had here). A small program on the JDK's HTTP server, bound to 127.0.0.1:
 * - serves the files under stubs/server/files (the recitation catalogue at the path of
 *   AppConstants.quranUrl, its audio and images, the nearby-search key config at the path of
 *   AppConstants.nearbyUrl); "${base}" in a served .json file becomes this server's address;
 * - answers the Places nearby search (/maps/api/place/nearbysearch/json) and the Foursquare venue
 *   search (/v2/venues/search/) from the mosques in files/mosques.tsv, nearest first, checking the
 *   keys and quotas of files/keys.tsv.
 * The README's start command and the tests start it in-process; `java ContentServer.java [port]`
 * runs it alone.
 */
package contentserver;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContentServer {

    private final Path root;
    private final HttpServer server;
    /** Requests left per key: service, key and secret from keys.tsv, with their quota. */
    private final Map<String, Integer> quotas = new HashMap<>();

    public ContentServer(Path root, int port) throws IOException {
        this.root = root;
        for (String line : Files.readAllLines(root.resolve("keys.tsv"))) {
            String[] f = line.split("\t");
            if (f.length == 4 && !line.startsWith("#")) {
                quotas.put(f[0] + "|" + f[1] + "|" + f[2], Integer.parseInt(f[3]));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port with the files beside this source. */
    public static ContentServer start() throws IOException {
        return new ContentServer(Paths.get("stubs/server/files"), 0);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/maps/api/place/nearbysearch/json")) {
            send(exchange, 200, "application/json", placesSearch(query).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Every answer here goes out with HTTP 200, while the Foursquare v2 API also sets the HTTP
        // status to the meta code, such as 400 or 429.
        if (path.startsWith("/v2/venues/search")) {
            // the app reads the outcome from meta.code in the body
            send(exchange, 200, "application/json", foursquareSearch(query).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = root.resolve(path.substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = Files.readAllBytes(file);
        String type = Files.probeContentType(file);
        if (path.endsWith(".json")) {
            data = new String(data, StandardCharsets.UTF_8).replace("${base}", base()).getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        }
        send(exchange, 200, type == null ? "application/octet-stream" : type, data);
    }

    /** Takes one request from the key's quota; false when the key is unknown, null when spent. */
    private synchronized Boolean useKey(String service, String key, String secret) {
        Integer left = quotas.get(service + "|" + key + "|" + secret);
        if (left == null) {
            return false;
        }
        if (left <= 0) {
            return null;
        }
        quotas.put(service + "|" + key + "|" + secret, left - 1);
        return true;
    }

    private String placesSearch(Map<String, String> query) throws IOException {
        Boolean allowed = useKey("places", query.get("key"), "-");
        if (allowed == null) {
            return "{\"status\":\"OVER_QUERY_LIMIT\",\"error_message\":\"You have exceeded your daily request quota for this API.\",\"results\":[]}";
        }
        // The Places API requires a keyword, name or type with rankby=distance and rejects a
        // radius alongside it; this check lets both cases through.
        if (!allowed || query.get("location") == null || !"distance".equals(query.get("rankby"))) {
            return "{\"status\":" + (allowed ? "\"INVALID_REQUEST\"" : "\"REQUEST_DENIED\",\"error_message\":\"The provided API key is invalid.\"") + ",\"results\":[]}";
        }
        StringBuilder results = new StringBuilder();
        // Every mosque in the file is returned whatever type or keyword is asked, where the Places
        // API filters results by them.
        for (String[] mosque : nearest(query.get("location"), 50000)) {
            results.append(results.length() == 0 ? "" : ",")
                    .append("{\"name\":\"").append(mosque[0]).append("\",\"types\":[\"mosque\"],")
                    .append("\"geometry\":{\"location\":{\"lat\":").append(mosque[1]).append(",\"lng\":").append(mosque[2]).append("}}}");
        }
        // There are at most 20 results and no next_page_token, where the Places API offers further
        // pages through that token; each result also lacks fields the real one carries, such as
        // place_id.
        return "{\"status\":\"" + (results.length() == 0 ? "ZERO_RESULTS" : "OK") + "\",\"results\":[" + results + "]}";
    }

    private String foursquareSearch(Map<String, String> query) throws IOException {
        Boolean allowed = useKey("foursquare", query.get("client_id"), query.get("client_secret"));
        if (allowed == null) {
            return "{\"meta\":{\"code\":429,\"errorType\":\"quota_exceeded\",\"errorDetail\":\"Quota exceeded\"},\"response\":{}}";
        }
        if (!allowed || query.get("ll") == null || query.get("v") == null) {
            return "{\"meta\":{\"code\":400,\"errorType\":\"" + (allowed ? "param_error" : "invalid_auth") + "\"},\"response\":{}}";
        }
        int radius = query.get("radius") == null ? 100000 : Integer.parseInt(query.get("radius"));
        StringBuilder venues = new StringBuilder();
        for (String[] mosque : nearest(query.get("ll"), radius)) {
            venues.append(venues.length() == 0 ? "" : ",")
                    .append("{\"name\":\"").append(mosque[0]).append("\",")
                    .append("\"location\":{\"lat\":").append(mosque[1]).append(",\"lng\":").append(mosque[2]).append("}}");
        }
        return "{\"meta\":{\"code\":200},\"response\":{\"venues\":[" + venues + "]}}";
    }

    /** The mosques within radius metres of "lat,lng", nearest first (at most 20). */
    private List<String[]> nearest(String point, double radius) throws IOException {
        String[] ll = point.split(",");
        double lat = Double.parseDouble(ll[0]);
        double lng = Double.parseDouble(ll[1]);
        List<String[]> found = new ArrayList<>();
        for (String line : Files.readAllLines(root.resolve("mosques.tsv"))) {
            String[] f = line.split("\t");
            if (f.length == 3 && distance(lat, lng, Double.parseDouble(f[1]), Double.parseDouble(f[2])) <= radius) {
                found.add(f);
            }
        }
        found.sort((a, b) -> Double.compare(distance(lat, lng, Double.parseDouble(a[1]), Double.parseDouble(a[2])),
                distance(lat, lng, Double.parseDouble(b[1]), Double.parseDouble(b[2]))));
        return found.size() > 20 ? found.subList(0, 20) : found;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(Paths.get(args.length > 1 ? args[1] : "stubs/server/files"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("content server on " + server.base());
    }
}
