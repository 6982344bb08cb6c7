/*
 * Stand-in for the four web services that the app calls, which can't be had here: Google
 * geocoding, places search and directions (maps.googleapis.com) and the bus arrival page
 * (www.publictransport.sg). It answers on ports 80 and 443 of this machine, from its own small
 * data for the Toa Payoh area: places with name, kind, address, postal code and position, and the
 * bus services that stop at each stop with their headways. The build's hosts file points those
 * host names here, and its trust store (which also holds this server's key) makes the JVM trust it.
 * Surefire starts it as a JUnit run listener, so the tests and the start both bring it up.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.runner.notification.RunListener;

public class WebServicesStandIn extends RunListener {

    /** A place: what geocoding finds by words or postal code, and places search by name or kind. */
    record Place(String name, String kind, String address, String postal, double lat, double lng) {
        String words() {
            return (name + " " + kind + " " + address + " " + postal).toLowerCase(Locale.ROOT);
        }
    }

    static final List<Place> PLACES = List.of(
        new Place("Toa Payoh Bus Interchange", "bus interchange", "Toa Payoh Lorong 6", "319379", 1.33245, 103.84739),
        new Place("Toa Payoh MRT Station", "train station", "Toa Payoh Lorong 6", "319378", 1.33270, 103.84720),
        new Place("Toa Payoh Central", "street", "Toa Payoh Central", "310177", 1.33310, 103.84860),
        new Place("Toa Payoh Town Park", "park", "Lorong 2 Toa Payoh", "319638", 1.33330, 103.84460),
        new Place("Toa Payoh Lorong 8", "street", "Lorong 8 Toa Payoh", "310210", 1.33740, 103.85500),
        new Place("HDB Hub", "shopping centre", "480 Lorong 6 Toa Payoh", "310480", 1.33240, 103.84870),
        new Place("Toa Payoh Polyclinic", "clinic", "2003 Toa Payoh Lorong 8", "319260", 1.33640, 103.85610),
        new Place("SAFRA Toa Payoh", "club", "293 Lorong 6 Toa Payoh", "319387", 1.33900, 103.85620),
        new Place("Braddell MRT Station", "train station", "Lorong 1 Toa Payoh", "319758", 1.34040, 103.84700),
        new Place("Braddell Road", "street", "Braddell Road", "359919", 1.34060, 103.85200),
        new Place("Thomson Road", "street", "Thomson Road", "307646", 1.32560, 103.84140),
        new Place("Novena Square", "shopping centre", "238 Thomson Road", "307683", 1.32040, 103.84380),
        new Place("Square 2", "shopping centre", "10 Sinaran Drive", "307506", 1.32070, 103.84390),
        new Place("United Square", "shopping centre", "101 Thomson Road", "307591", 1.31750, 103.84370),
        new Place("Junction 8 Shopping Centre", "shopping centre", "9 Bishan Place", "579837", 1.35060, 103.84870),
        new Place("Ang Mo Kio Polyclinic", "clinic", "723 Ang Mo Kio Avenue 8", "560723", 1.37460, 103.84580),
        new Place("NEX", "shopping centre", "23 Serangoon Central", "556083", 1.35090, 103.87240),
        new Place("POSB ATM HDB Hub", "atm", "480 Lorong 6 Toa Payoh", "310480", 1.33235, 103.84880),
        new Place("OCBC ATM Toa Payoh Central", "atm", "177 Toa Payoh Central", "310177", 1.33320, 103.84840),
        new Place("UOB ATM Braddell", "atm", "105 Lorong 1 Toa Payoh", "310105", 1.33780, 103.84650),
        new Place("DBS ATM Novena Square", "atm", "238 Thomson Road", "307683", 1.32045, 103.84375),
        new Place("McDonald's Toa Payoh Central", "restaurant fast food", "190 Lorong 6 Toa Payoh", "310190", 1.33310, 103.84610),
        new Place("Toa Payoh Lorong 8 Market and Food Centre", "food centre hawker", "210 Lorong 8 Toa Payoh", "310210", 1.33720, 103.85460));

    /** Bus stop code -> service -> minutes after each departure from the terminal. */
    static final Map<String, Map<String, Integer>> STOP_SERVICES = new HashMap<>();
    /** Service -> minutes between buses. */
    static final Map<String, Integer> HEADWAY = Map.of("145", 12, "232", 10, "57", 15);

    static {
        String[][] routes = {
            {"145", "52009", "52071", "52081", "50111", "50031"},
            {"232", "52009", "52071", "52041", "52189", "52179"},
            {"57", "52009", "52179", "53009"}};
        for (String[] route : routes) {
            for (int i = 1; i < route.length; i++) {
                STOP_SERVICES.computeIfAbsent(route[i], k -> new HashMap<>()).put(route[0], 3 * (i - 1));
            }
        }
    }

    public WebServicesStandIn() throws Exception {
        // Started from a daemon thread, the servers' threads are daemons too and end with the JVM.
        Thread starter = new Thread(() -> {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
                http.createContext("/", WebServicesStandIn::handle);
                http.start();
                HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                https.createContext("/", WebServicesStandIn::handle);
                https.start();
            } catch (Exception e) {
                System.err.println("Web services stand-in not started: " + e);
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String type = "application/json";
        String body;
        if (path.endsWith("/geocode/json")) {
            body = geocode(query.getOrDefault("address", ""));
        } else if (path.endsWith("/place/search/json")) {
            body = placeSearch(query);
        } else if (path.endsWith("/directions/json")) {
            body = directions(query);
        } else if (path.endsWith("/busarrivaltime.jsp")) {
            type = "text/html";
            body = arrivals(query.getOrDefault("bus_stop", ""), query.getOrDefault("bus_service", ""));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Words joined by '+' or spaces, "Singapore" and "postal code" aside; a 6-digit number is a postal code. */
    static String geocode(String address) {
        String words = address.toLowerCase(Locale.ROOT).replaceAll("[+,]", " ")
                .replace("singapore", " ").replace("postal code", " ").trim().replaceAll("\\s+", " ");
        for (Place place : PLACES) {
            if (words.matches("\\d{6}") ? place.postal.equals(words) : !words.isEmpty() && containsAll(place.words(), words)) {
                // Only the first place that matches is returned, and its result holds nothing but
                // geometry.location, unlike the Geocoding API, which can return several results,
                // each also carrying fields such as formatted_address and address_components.
                return "{\"status\":\"OK\",\"results\":[{\"geometry\":{\"location\":" + location(place.lat, place.lng) + "}}]}";
            }
        }
        return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
    }

    /** Every word, what stands between them aside. */
    static boolean containsAll(String text, String words) {
        for (String word : words.split("[^\\p{Alnum}]+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** The places whose name or kind holds every word of name, within radius metres of location. */
    static String placeSearch(Map<String, String> query) {
        double[] at = latLng(query.get("location"));
        String name = query.getOrDefault("name", "").toLowerCase(Locale.ROOT).replace('+', ' ').trim();
        if (at == null || name.isEmpty()) {
            return "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
        }
        double radius = Double.parseDouble(query.getOrDefault("radius", "1000"));
        List<String> results = new ArrayList<>();
        for (Place place : PLACES) {
            if (containsAll((place.name + " " + place.kind).toLowerCase(Locale.ROOT), name) && metres(at[0], at[1], place.lat, place.lng) <= radius) {
                // Each result here carries only name, vicinity and geometry, whereas the Places
                // API also returns fields such as types and icon for each place.
                results.add("{\"name\":" + quote(place.name) + ",\"vicinity\":" + quote(place.address)
                        + ",\"geometry\":{\"location\":" + location(place.lat, place.lng) + "}}");
            }
        }
        return "{\"status\":\"" + (results.isEmpty() ? "ZERO_RESULTS" : "OK") + "\",\"results\":[" + String.join(",", results) + "]}";
    }

    /** A straight walk from origin to destination; no route leaves Singapore. */
    static String directions(Map<String, String> query) {
        double[] from = latLng(query.get("origin"));
        double[] to = latLng(query.get("destination"));
        if (from == null || to == null) {
            return "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
        }
        if (!inSingapore(from) || !inSingapore(to)) {
            return "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}";
        }
        // The distance here is the great-circle line between the two points, and the time assumes
        // walking at 5 km/h, unlike the Directions API, which follows the road and path network.
        int metres = (int) Math.round(metres(from[0], from[1], to[0], to[1]));
        int seconds = (int) Math.round(metres / (5000.0 / 3600));
        int minutes = Math.max(1, (seconds + 59) / 60);
        String distance = "{\"value\":" + metres + ",\"text\":" + quote(metres < 1000 ? metres + " m"
                : String.format(Locale.ROOT, "%.1f km", metres / 1000.0)) + "}";
        String duration = "{\"value\":" + seconds + ",\"text\":\"" + minutes + (minutes == 1 ? " min" : " mins") + "\"}";
        String start = location(from[0], from[1]), end = location(to[0], to[1]);
        // The route has one leg with a single step, unlike the Directions API, which gives a step
        // for each turn along the way.
        return "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"distance\":" + distance + ",\"duration\":" + duration
                + ",\"start_location\":" + start + ",\"end_location\":" + end
                + ",\"steps\":[{\"distance\":" + distance + ",\"duration\":" + duration
                + ",\"html_instructions\":\"Walk to your destination\",\"start_location\":" + start + ",\"end_location\":" + end + "}]}]}]}";
    }

    /**
     * The next and subsequent buses of a service at a stop, from the time in Singapore and the
     * headway; a notice row where the service does not call.
     */
    static String arrivals(String stop, String service) {
        StringBuilder html = new StringBuilder("<html><body><table><tr><th colspan=\"3\">Bus stop ")
                .append(stop).append("</th></tr><tr><th>Service</th><th>Next bus</th><th>Subsequent bus</th></tr>");
        Integer offset = STOP_SERVICES.getOrDefault(stop, Map.of()).get(service);
        if (offset != null) {
            int headway = HEADWAY.get(service);
            int now = LocalTime.now(ZoneId.of("Asia/Singapore")).toSecondOfDay() / 60;
            int next = Math.floorMod(offset - now, headway);
            html.append("<tr><td>").append(service).append("</td><td>").append(next == 0 ? "Arr" : next + " min")
                    .append("</td><td>").append(next + headway).append(" min</td></tr>");
        } else {
            html.append("<tr><td colspan=\"3\">Service ").append(service).append(" does not call at this stop</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    static boolean inSingapore(double[] at) {
        return at[0] > 1.15 && at[0] < 1.48 && at[1] > 103.59 && at[1] < 104.10;
    }

    static double[] latLng(String text) {
        try {
            String[] parts = text.split(",");
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    static String location(double lat, double lng) {
        return "{\"lat\":" + lat + ",\"lng\":" + lng + "}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
