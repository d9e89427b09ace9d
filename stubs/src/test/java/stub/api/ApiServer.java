package stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's REST backend, which can't be had: the JDK's HTTP server on loopback,
 * answering from stubs/data/api-data.json, loaded at each start and kept in memory.
 * <ul>
 * <li>GET /api/v1/cities?country=&amp;company= : the cities of a country served by a company;</li>
 * <li>GET /api/v1/areas?company=&amp;city= : the areas of a city served by a company;</li>
 * <li>PUT /api/v1/customers/{id} : stores the body's first name, last name, email and phone and
 * answers the stored customer; 404 for an unknown id.</li>
 * </ul>
 * start() takes a free port and points the services' setting "core.api.url" at it.
 */
public class ApiServer {
    private static final String[] PROFILE = {"firstName", "lastName", "email", "phone"};

    private final HttpServer server;
    private final JsonObject data;

    public static ApiServer start() throws IOException {
        return new ApiServer("stubs/data/api-data.json");
    }

    private ApiServer(String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/cities", exchange -> list(exchange, "cities", "country", "company"));
        server.createContext("/api/v1/areas", exchange -> list(exchange, "areas", "company", "city"));
        server.createContext("/api/v1/customers/", this::updateCustomer);
        server.start();
        System.setProperty("core.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1");
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored customer as JSON, or null for an unknown id. */
    public String customer(int id) {
        JsonObject customer = find("customers", String.valueOf(id));
        return customer == null ? null : customer.toString();
    }

    /** Answers the entries of the named list whose fields in keys equal the query's values. */
    private void list(HttpExchange exchange, String name, String... keys) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        JsonArray found = new JsonArray();
        for (JsonElement element : data.getAsJsonArray(name)) {
            boolean match = true;
            for (String key : keys) {
                match &= element.getAsJsonObject().get(key).getAsString().equals(query.get(key));
            }
            if (match) {
                found.add(element);
            }
        }
        send(exchange, 200, found);
    }

    private void updateCustomer(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/api/v1/customers/".length());
        JsonObject customer = find("customers", id);
        if (customer == null) {
            send(exchange, 404, new JsonObject());
            return;
        }
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (String field : PROFILE) {
            customer.add(field, body.get(field));
        }
        send(exchange, 200, customer);
    }

    private JsonObject find(String name, String id) {
        for (JsonElement element : data.getAsJsonArray(name)) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
