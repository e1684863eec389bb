package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's REST server (user accounts, countries, states, schools with their public
 * holidays, and each user's synchronised data set), which cannot be had here, plus a stand-in for
 * the geocoding service, which answers from the places held here. It listens on loopback only and
 * keeps everything in memory. Every request is a POST under the app's base URL; sign-in opens a
 * session cookie that the dataset calls need. Start it with: {@code mvn -q exec:java
 * -Dexec.mainClass=server.SyncServer -Dexec.args=18089} and point the app's deluxe.rest.url at
 * http://localhost:18089/ and its deluxe.geocode.url at
 * http://localhost:18089/geocode/json?sensor=false&address=.
 */
public class SyncServer implements HttpHandler {

    /** The arrays a pull answers with, in the order the app reads them. */
    static final String[] DATASET = {"changes", "examGroups", "examTypes", "exams", "grades", "holidays",
        "lessonTypes", "lessons", "locations", "subjects", "tasks", "teachers", "timetables"};

    private final HttpServer http;
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Set<String> recoveries = new HashSet<String>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final JsonArray countries;
    private final Map<String, JsonObject> schools = new LinkedHashMap<String, JsonObject>();
    /** Per user and array, the entries by id with the second they arrived in. */
    private final Map<String, Map<String, Map<String, JsonObject>>> datasets =
            new HashMap<String, Map<String, Map<String, JsonObject>>>();

    private SyncServer(int port) throws IOException {
        InputStream data = SyncServer.class.getResourceAsStream("countries.json");
        countries = JsonParser.parseReader(new InputStreamReader(data, "UTF-8")).getAsJsonArray();
        data.close();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts a server on the port (0 picks a free one). */
    public static SyncServer start(int port) throws IOException {
        return new SyncServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SyncServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println("listening on http://localhost:" + server.getPort() + "/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        String body = read(exchange.getRequestBody());
        try {
            synchronized (this) {
                answer(exchange, path, body);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, e.toString());
        }
    }

    private void answer(HttpExchange exchange, String path, String body) throws IOException {
        if (path.startsWith("geocode/")) {
            send(exchange, 200, geocode(query(exchange.getRequestURI().getRawQuery()).get("address")).toString());
        } else if (path.equals("usersapiv1/user/register")) {
            Map<String, String> user = fields(exchange, body);
            String mail = user.get("identificator");
            if (mail == null || user.get("password") == null) {
                send(exchange, 400, "");
            } else if (passwords.containsKey(mail)) {
                send(exchange, 409, "");
            } else {
                passwords.put(mail, user.get("password"));
                send(exchange, 201, "{}");
            }
        } else if (path.equals("usersapiv1/user/authenticate")) {
            Map<String, String> user = fields(exchange, body);
            String mail = user.get("identificator");
            if (mail != null && user.get("password") != null && user.get("password").equals(passwords.get(mail))) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, mail);
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
                send(exchange, 202, "{}");
            } else {
                send(exchange, 401, "");
            }
        } else if (path.equals("usersapiv1/user/recover")) {
            String mail = fields(exchange, body).get("identificator");
            send(exchange, !passwords.containsKey(mail) ? 204 : recoveries.add(mail) ? 200 : 412, "");
        } else if (path.startsWith("countriesapiv1/country/get")) {
            send(exchange, 200, countries(false).toString());
        } else if (path.equals("countriesapiv1/state/get") || path.equals("stddapiv1/dataset/getusedstates")) {
            send(exchange, 200, states(json(body).get("country").getAsString()).toString());
        } else if (path.startsWith("stddapiv1/dataset/")) {
            String user = user(exchange);
            if (user == null) {
                send(exchange, 401, "");
            } else if (path.equals("stddapiv1/dataset/getusedcountries")) {
                send(exchange, 200, countries(true).toString());
            } else if (path.equals("stddapiv1/dataset/getpublicholidays")) {
                send(exchange, 200, schoolsOf(json(body)).toString());
            } else if (path.equals("stddapiv1/dataset/push")) {
                send(exchange, 200, push(user, json(body)).toString());
            } else if (path.equals("stddapiv1/dataset/pull")) {
                send(exchange, 200, pull(user, json(body)).toString());
            } else {
                send(exchange, 404, "");
            }
        } else {
            send(exchange, 404, "");
        }
    }

    private JsonArray countries(boolean usedOnly) {
        JsonArray result = new JsonArray();
        for (JsonElement c : countries) {
            String code = c.getAsJsonObject().get("char3code").getAsString();
            boolean used = false;
            for (JsonObject school : schools.values()) {
                used |= code.equals(school.get("country").getAsString());
            }
            if (used || !usedOnly) {
                JsonObject country = c.getAsJsonObject().deepCopy();
                country.remove("states");
                result.add(country);
            }
        }
        return result;
    }

    private JsonArray states(String country) {
        JsonArray result = new JsonArray();
        for (JsonElement c : countries) {
            if (c.getAsJsonObject().get("char3code").getAsString().equals(country)) {
                for (JsonElement s : c.getAsJsonObject().getAsJsonArray("states")) {
                    JsonObject state = s.getAsJsonObject().deepCopy();
                    state.addProperty("country_char3code", country);
                    result.add(state);
                }
            }
        }
        return result;
    }

    /**
     * Geocoding from the places held here: each school whose name, city or postal code the address
     * holds, each state and each country whose name it holds; "ZERO_RESULTS" when it holds none.
     */
    private JsonObject geocode(String address) {
        String wanted = address == null ? "" : address.toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        for (JsonObject school : schools.values()) {
            if (holds(wanted, school, "name") || holds(wanted, school, "city") || holds(wanted, school, "postal_code")) {
                results.add(place(school.get("name").getAsString() + ", " + school.get("postal_code").getAsString() + " "
                        + school.get("city").getAsString() + ", " + school.get("country").getAsString(), "establishment"));
            }
        }
        for (JsonElement element : countries) {
            JsonObject country = element.getAsJsonObject();
            for (JsonElement state : country.getAsJsonArray("states")) {
                if (holds(wanted, state.getAsJsonObject(), "name")) {
                    results.add(place(state.getAsJsonObject().get("name").getAsString() + ", "
                            + country.get("name").getAsString(), "administrative_area_level_1"));
                }
            }
            if (holds(wanted, country, "name")) {
                results.add(place(country.get("name").getAsString(), "country"));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        // Only OK and ZERO_RESULTS are answered here. Google's Geocoding API can also answer with
        // error statuses such as REQUEST_DENIED or OVER_QUERY_LIMIT.
        answer.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        return answer;
    }

    private static boolean holds(String address, JsonObject place, String field) {
        String value = place.has(field) ? place.get(field).getAsString().toLowerCase(Locale.ROOT) : "";
        return !value.isEmpty() && address.contains(value);
    }

    /**
     * Each result carries only formatted_address and types. Google's Geocoding API also gives
     * geometry with the location, address_components and place_id for every result.
     */
    private static JsonObject place(String address, String type) {
        JsonObject place = new JsonObject();
        place.addProperty("formatted_address", address);
        JsonArray types = new JsonArray();
        types.add(type);
        place.add("types", types);
        return place;
    }

    /** The schools of a country, and of its state when one is given, with their holidays. */
    private JsonObject schoolsOf(JsonObject query) {
        JsonArray result = new JsonArray();
        for (JsonObject school : schools.values()) {
            if (school.get("country").getAsString().equals(query.get("country").getAsString())
                    && (!query.has("state") || query.get("state").getAsString().equals(school.get("state").getAsString()))) {
                result.add(school);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("schools", result);
        return answer;
    }

    /**
     * New schools get an id; holidays with a school_id join that school's public holidays; any
     * other array of the data set is stored for the user, each entry replacing the one of its id.
     */
    private JsonArray push(String user, JsonObject pushed) {
        JsonArray stored = new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        for (Map.Entry<String, JsonElement> array : pushed.entrySet()) {
            for (JsonElement element : array.getValue().getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject().deepCopy();
                if (array.getKey().equals("schools")) {
                    entry.addProperty("id", UUID.randomUUID().toString());
                    if (!entry.has("state")) {
                        entry.addProperty("state", "");
                    }
                    entry.add("public_holidays", new JsonArray());
                    schools.put(entry.get("id").getAsString(), entry);
                } else if (array.getKey().equals("holidays") && entry.has("school_id")) {
                    JsonObject school = schools.get(entry.get("school_id").getAsString());
                    if (school == null) {
                        throw new IllegalArgumentException("unknown school " + entry.get("school_id"));
                    }
                    school.getAsJsonArray("public_holidays").add(entry);
                } else {
                    String id = entry.has("object_id") ? entry.get("object_id").getAsString() : entry.get("id").getAsString();
                    entry.addProperty("received", now);
                    dataset(user, array.getKey()).put(id, entry);
                }
                stored.add(entry.get(entry.has("object_id") ? "object_id" : "id"));
            }
        }
        return stored;
    }

    /**
     * What the user pushed from the given second on (all of it without one). The app applies
     * changes to timetables only, so a change is handed on when it deletes or when its timetable
     * is in the data set.
     */
    private JsonObject pull(String user, JsonObject query) {
        long since = query.has("since") ? query.get("since").getAsLong() : 0;
        JsonObject answer = new JsonObject();
        for (String name : DATASET) {
            JsonArray entries = new JsonArray();
            for (JsonObject entry : dataset(user, name).values()) {
                boolean applies = !name.equals("changes") || entry.has("deleted") && entry.get("deleted").getAsBoolean()
                        || dataset(user, "timetables").containsKey(entry.get("object_id").getAsString());
                if (applies && entry.get("received").getAsLong() >= since) {
                    JsonObject copy = entry.deepCopy();
                    copy.remove("received");
                    entries.add(copy);
                }
            }
            answer.add(name, entries);
        }
        return answer;
    }

    private Map<String, JsonObject> dataset(String user, String array) {
        if (!datasets.containsKey(user)) {
            datasets.put(user, new HashMap<String, Map<String, JsonObject>>());
        }
        Map<String, Map<String, JsonObject>> arrays = datasets.get(user);
        if (!arrays.containsKey(array)) {
            arrays.put(array, new LinkedHashMap<String, JsonObject>());
        }
        return arrays.get(array);
    }

    private String user(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("session=")) {
                    return sessions.get(cookie.substring("session=".length()));
                }
            }
        }
        return null;
    }

    private static JsonObject json(String body) {
        return body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    /** The string fields of a JSON body, or of a form body. */
    private static Map<String, String> fields(HttpExchange exchange, String body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            return query(body);
        }
        Map<String, String> fields = new HashMap<String, String>();
        for (Map.Entry<String, JsonElement> field : json(body).entrySet()) {
            fields.put(field.getKey(), field.getValue().getAsString());
        }
        return fields;
    }

    private static Map<String, String> query(String query) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
