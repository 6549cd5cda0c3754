// Stands in for the remote servers the app calls: the weather proxy (/api.php: ipfind key,
// Google geocoding, forecast.io forecast and time machine), ipfind (/me) and Nominatim (/search).
// Every answer is computed from the request and the city list beside it (cities.csv). Run:
// java stubs/server/WeatherServer.java PORT [CITY] (-Dweather.server.log=true prints one line a
// request).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.text.Normalizer;
import java.time.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WeatherServer {

    record City(String name, String admin, String country, String code, double lat, double lng, String zone) {
        String display() {
            return name.equals(admin) ? name + ", " + country : name + ", " + admin + ", " + country;
        }
    }

    private static final boolean LOG = Boolean.getBoolean("weather.server.log");
    private final HttpServer http;
    private final List<City> cities = new ArrayList<>();
    private final City home;
    private final Set<String> keys = ConcurrentHashMap.newKeySet();
    private final ArrayDeque<Long> geocodeTimes = new ArrayDeque<>();
    private volatile int geocodeLimit = Integer.getInteger("weather.server.geocodeLimit", 30);

    public static void main(String[] args) throws IOException {
        WeatherServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, args.length > 1 ? args[1] : "Paris");
        System.out.println("Listening on http://127.0.0.1:" + server.port());
    }

    public static WeatherServer start(int port) throws IOException {
        return start(port, "Paris");
    }

    /** Port 0 picks a free port; homeCity is where /me places loopback callers. */
    public static WeatherServer start(int port, String homeCity) throws IOException {
        return new WeatherServer(port, homeCity);
    }

    private WeatherServer(int port, String homeCity) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/server/cities.csv"))) {
            String[] f = line.split(",");
            if (f.length == 7 && !line.startsWith("name,")) {
                cities.add(new City(f[0], f[1], f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5]), f[6]));
            }
        }
        home = find(homeCity).get(0);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Geocode requests (type=4) answered per minute; past it they answer OVER_QUERY_LIMIT. */
    public void setGeocodeLimit(int limit) {
        geocodeLimit = limit;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath(), param = q.getOrDefault("param", "");
        int code = 200;
        Object body;
        try {
            if (path.equals("/api.php")) {
                byte[] bytes = Base64.getUrlDecoder().decode(param);
                body = Base64.getUrlEncoder().encodeToString(api(new String(bytes, UTF_8)).getBytes(UTF_8));
            } else if (path.equals("/me")) {
                // ipfind issues its own keys; here only keys this server handed out through a type
                // 1 proxy request pass, so a client must ask the proxy for a key first.
                code = keys.contains(q.getOrDefault("auth", "")) ? 200 : 401;
                body = code == 200 ? me(ex) : obj("error", "invalid key");
            } else if (path.equals("/search")) {
                List<Object> out = new ArrayList<>();
                for (City c : find(q.getOrDefault("q", ""))) out.add(obj("display_name", c.display(), "lat", "" + c.lat, "lon", "" + c.lng));
                // Nominatim searches full addresses and place names; this matches only the text
                // before the first comma against the listed city names, so a street or a postal
                // code finds nothing.
                body = out.subList(0, Math.min(out.size(), Integer.parseInt(q.getOrDefault("limit", "10"))));
            } else {
                code = 404;
                body = obj("error", "not found");
            }
        } catch (RuntimeException e) {
            code = 400;
            body = obj("error", String.valueOf(e.getMessage()));
        }
        if (LOG) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        byte[] bytes = (body instanceof String s ? s : json(body)).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    // The param is "version=1&type=T&app_id=..&request=URL"; URL comes last with its own '?' and '&'.
    private String api(String param) {
        int at = param.indexOf("request=");
        String type = query(param.substring(0, Math.max(at, 0))).getOrDefault("type", "");
        String url = at < 0 ? "" : param.substring(at + 8);
        int qm = url.indexOf('?');
        Map<String, String> uq = query(qm < 0 ? "" : url.substring(qm + 1));
        if (type.equals("1")) {
            String key = UUID.randomUUID().toString().replace("-", "");
            keys.add(key);
            return key;
        } else if (type.equals("4")) {
            return json(geocode(uq));
        } else if (type.equals("8") || type.equals("9")) {
            String path = qm < 0 ? url : url.substring(0, qm);
            String[] p = path.substring(path.lastIndexOf('/') + 1).split(",");
            long now = System.currentTimeMillis() / 1000;
            // A time-machine request, with the time as third path element, gets 48 hours and 8
            // days starting at that time, whereas forecast.io returns the data of that single day.
            return json(forecast(Double.parseDouble(p[0]), Double.parseDouble(p[1]), p.length > 2 ? Long.parseLong(p[2]) : now - now % 3600));
        }
        throw new IllegalArgumentException("unknown type");
    }

    private Map<String, Object> geocode(Map<String, String> uq) {
        synchronized (geocodeTimes) {
            long now = System.currentTimeMillis();
            while (!geocodeTimes.isEmpty() && now - geocodeTimes.peekFirst() >= 60000) geocodeTimes.pollFirst();
            if (geocodeTimes.size() >= geocodeLimit) return obj("results", List.of(), "status", "OVER_QUERY_LIMIT");
            geocodeTimes.addLast(now);
        }
        String[] ll = uq.getOrDefault("latlng", "").split(",");
        // Google reverse geocoding returns several results from street level up, with more address
        // components; a latlng here always yields the one nearest listed city, however far away it
        // is.
        List<City> found = ll.length == 2 ? List.of(nearest(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])))
                : find(uq.getOrDefault("address", ""));
        List<Object> results = new ArrayList<>();
        for (City c : found) {
            results.add(obj("formatted_address", c.display(), "address_components", List.of(
                            obj("long_name", c.name, "short_name", c.name, "types", List.of("locality", "political")),
                            obj("long_name", c.admin, "short_name", c.admin, "types", List.of("administrative_area_level_1", "political")),
                            obj("long_name", c.country, "short_name", c.code, "types", List.of("country", "political"))),
                    "geometry", obj("location", obj("lat", c.lat, "lng", c.lng))));
        }
        // An empty address gives ZERO_RESULTS here, where Google answers INVALID_REQUEST when
        // neither address nor latlng is given.
        return obj("results", results, "status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private Map<String, Object> me(HttpExchange ex) {
        // ipfind locates the caller from its IP address; this answers with the home city for every
        // caller, and only the ip_address field comes from the request.
        return obj("ip_address", ex.getRemoteAddress().getAddress().getHostAddress(), "city", home.name, "region", home.admin,
                "country", home.country, "country_code", home.code, "latitude", home.lat, "longitude", home.lng, "timezone", home.zone);
    }

    // Forecast in forecast.io's default "us" units (Fahrenheit, mph), from the nearest city. The
    // temperature is a mean by latitude plus a seasonal and a daily sine, plus offsets hashed
    // from the city and the day; rain chance, humidity and wind are hashed from the city and the
    // hour. The first day has an alert when (city name hashCode + local epoch day) % 4 == 0.
    private Map<String, Object> forecast(double lat, double lng, long time) {
        City c = nearest(lat, lng);
        ZoneId zone = ZoneId.of(c.zone);
        long hour = time - Math.floorMod(time, 3600);
        List<Map<String, Object>> hourly = new ArrayList<>(), daily = new ArrayList<>(), alerts = new ArrayList<>();
        for (int i = 0; i < 48; i++) hourly.add(point(c, lat, lng, hour + i * 3600L, null));
        ZonedDateTime day0 = Instant.ofEpochSecond(time).atZone(zone).toLocalDate().atStartOfDay(zone);
        for (int d = 0; d < 8; d++) {
            long start = day0.plusDays(d).toEpochSecond();
            double[] range = {999, -999};
            for (int h = 0; h < 24; h++) {
                double t = temp(lat, lng, start + h * 3600L, c);
                range[0] = Math.min(range[0], t);
                range[1] = Math.max(range[1], t);
            }
            daily.add(point(c, lat, lng, start, range));
        }
        long epochDay = day0.toLocalDate().toEpochDay();
        if (Math.floorMod(c.name.hashCode() + epochDay, 4) == 0) {
            double t = temp(lat, lng, day0.toEpochSecond() + 15 * 3600L, c);
            String title = t >= 86 ? "Heat Advisory" : t <= 32 ? "Frost Advisory" : "Wind Advisory";
            alerts.add(obj("title", title, "description", title + " in effect for " + c.display() + " until midnight.",
                    "severity", "advisory", "time", day0.toEpochSecond(), "expires", day0.plusDays(1).toEpochSecond(),
                    "uri", "https://alerts.example/" + c.code + "/" + epochDay));
        }
        // The alerts key is always sent, as an empty list on most days; forecast.io leaves it out
        // when there are no alerts.
        return obj("latitude", lat, "longitude", lng, "timezone", c.zone,
                "offset", zone.getRules().getOffset(Instant.ofEpochSecond(time)).getTotalSeconds() / 3600.0,
                "currently", point(c, lat, lng, time, null),
                "hourly", obj("summary", hourly.get(0).get("summary"), "icon", hourly.get(0).get("icon"), "data", hourly),
                "daily", obj("summary", daily.get(0).get("summary"), "icon", daily.get(0).get("icon"), "data", daily),
                "alerts", alerts);
    }

    // One data point at time t; a daily point (t at local midnight) takes its sky from 1 pm.
    private Map<String, Object> point(City c, double lat, double lng, long t, double[] range) {
        long at = range == null ? t : t + 13 * 3600L;
        double temp = temp(lat, lng, at, c), rain = Math.pow(hash(c, Math.floorDiv(at, 10800), 4), 2);
        double wind = 2 + 18 * hash(c, at / 3600, 3), solar = Math.floorMod(at + (long) (lng * 240), 86400) / 3600.0;
        String type = (range == null ? temp : (range[0] + range[1]) / 2) < 32 ? "snow" : "rain";
        String part = solar >= 6 && solar < 18 ? "day" : "night";
        // forecast.io gives precipType only when precipitation is expected; here every point has
        // one, snow below 32 °F, and no point carries a precipIntensity.
        Map<String, Object> p = obj("time", t, "summary", rain >= 0.6 ? (type.equals("snow") ? "Snow" : "Rain") : rain >= 0.3 ? "Partly Cloudy" : "Clear",
                "icon", rain >= 0.6 ? type : rain >= 0.3 ? "partly-cloudy-" + part : "clear-" + part,
                "temperature", temp, "apparentTemperature", temp - wind * 0.2, "precipProbability", rain, "precipType", type,
                "humidity", Math.min(1, 0.4 + 0.3 * hash(c, at / 21600, 2) + 0.3 * rain), "windSpeed", wind);
        if (range != null) p.putAll(obj("temperatureMin", range[0], "temperatureMax", range[1]));
        return p;
    }

    private static double temp(double lat, double lng, long t, City c) {
        double day = t / 86400.0, a = Math.abs(lat), solar = Math.floorMod(t + (long) (lng * 240), 86400) / 3600.0;
        long d = (long) Math.floor(day);
        double noise = hash(c, d, 1) + (hash(c, d + 1, 1) - hash(c, d, 1)) * (day - d);
        double celsius = 28 - 0.3 * a + 0.18 * a * Math.signum(lat) * Math.cos(2 * Math.PI * (day - 200) / 365.25)
                + 4 * Math.cos(2 * Math.PI * (solar - 15) / 24) + 8 * (noise - 0.5) + 4 * (hash(c, 0, 0) - 0.5);
        return celsius * 9 / 5 + 32;
    }

    private static double hash(City c, long n, int salt) {
        long z = c.name.hashCode() * 0x9E3779B97F4A7C15L + n * 0xBF58476D1CE4E5B9L + salt;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return ((z ^ (z >>> 31)) >>> 11) / (double) (1L << 53);
    }

    private City nearest(double lat, double lng) {
        return cities.stream().min(Comparator.comparingDouble(c -> Math.pow(Math.sin(Math.toRadians(c.lat - lat) / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(c.lat)) * Math.pow(Math.sin(Math.toRadians(c.lng - lng) / 2), 2)))
                .orElseThrow();
    }

    // Cities whose name contains the text before the first comma, ignoring case and accents.
    private List<City> find(String text) {
        String key = fold(text.split(",")[0]);
        List<City> out = new ArrayList<>();
        for (City c : cities) if (!key.isEmpty() && fold(c.name).contains(key)) out.add(c);
        return out;
    }

    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return map;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    // JSON text of maps, lists, strings and numbers; doubles are rounded to 4 decimals.
    private static String json(Object v) {
        if (v instanceof Map<?, ?> m) {
            StringBuilder sb = new StringBuilder();
            m.forEach((k, x) -> sb.append(sb.length() > 0 ? "," : "").append(json(k)).append(':').append(json(x)));
            return "{" + sb + "}";
        }
        if (v instanceof List<?> l) {
            StringBuilder sb = new StringBuilder();
            for (Object x : l) sb.append(sb.length() > 0 ? "," : "").append(json(x));
            return "[" + sb + "]";
        }
        if (v instanceof Double d) {
            double r = Math.round(d * 10000) / 10000.0;
            return r == Math.rint(r) ? Long.toString((long) r) : Double.toString(r);
        }
        return v instanceof String s ? "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : String.valueOf(v);
    }
}
