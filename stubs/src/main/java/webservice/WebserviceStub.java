// Stand-in for the supplier's webservice, which can't be had here: a small HTTP server on the loopback
// address that serves the contract the app calls (see WebserviceTask), computed from the users,
// catalogues and images in stubs/webservice-data.json and stubs/images/.
// Start: mvn -q compile exec:java -Dexec.mainClass=webservice.WebserviceStub -Dexec.args=8080
package webservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WebserviceStub {
    private static final Gson GSON = new Gson();

    private final JsonObject data;
    private final Path imagesFolder;
    private final List<JsonObject> receivedOrders = new ArrayList<>();
    private final List<JsonObject> receivedRegistrations = new ArrayList<>();
    private final List<String> requestLog = new ArrayList<>();
    private HttpServer server;

    /** @param stubsFolder the folder that holds webservice-data.json and images/ */
    public WebserviceStub(Path stubsFolder) throws IOException {
        this.data = GSON.fromJson(Files.readString(stubsFolder.resolve("webservice-data.json")), JsonObject.class);
        this.imagesFolder = stubsFolder.resolve("images");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        WebserviceStub stub = new WebserviceStub(Paths.get(args.length > 1 ? args[1] : "stubs"));
        stub.start(port);
        System.out.println("Webservice stand-in at " + stub.getBaseUrl());
    }

    /** Starts on the given port of the loopback address; 0 takes a free one. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/api";
    }

    public synchronized List<JsonObject> getReceivedOrders() {
        return new ArrayList<>(receivedOrders);
    }

    public synchronized List<JsonObject> getReceivedRegistrations() {
        return new ArrayList<>(receivedRegistrations);
    }

    /** The method and path of every request, in the order they came in. */
    public synchronized List<String> getRequestLog() {
        return new ArrayList<>(requestLog);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api".length());
            synchronized (this) {
                requestLog.add(exchange.getRequestMethod() + " " + path);
            }
            if (path.equals("/register") && exchange.getRequestMethod().equals("POST")) {
                JsonObject registration = readBody(exchange);
                JsonObject answer = new JsonObject();
                synchronized (this) {
                    receivedRegistrations.add(registration);
                    answer.addProperty("registration", receivedRegistrations.size());
                }
                answer.add("received", registration);
                sendJson(exchange, answer);
                return;
            }
            JsonObject user = authenticate(exchange);
            if (user == null) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"evt\"");
                send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject catalogue = data.getAsJsonObject("catalogues").getAsJsonObject(user.get("targetDatabase").getAsString());
            if (path.equals("/order/create") && exchange.getRequestMethod().equals("POST")) {
                JsonObject order = readBody(exchange);
                order.addProperty("debiteurnummer", user.get("debiteurnummer").getAsString());
                int orderNumber;
                synchronized (this) {
                    receivedOrders.add(order);
                    orderNumber = receivedOrders.size();
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("ordernummer", orderNumber);
                answer.addProperty("rows", order.has("orderRows") ? order.getAsJsonArray("orderRows").size() : 0);
                sendJson(exchange, answer);
                return;
            }
            // A trailing /<yyyyMMddHHmmss> asks only for what changed after that time
            String since = "";
            if (path.matches(".*/\\d{14}")) {
                since = path.substring(path.length() - 14);
                path = path.substring(0, path.length() - 15);
            }
            switch (path) {
                case "/debiteur/me":
                    JsonObject me = user.deepCopy();
                    me.remove("username");
                    me.remove("password");
                    JsonArray users = new JsonArray();
                    users.add(me);
                    sendJson(exchange, users);
                    break;
                case "/products":
                case "/prijslijsten":
                case "/schappenplannen":
                    sendJson(exchange, changedSince(catalogue.getAsJsonArray(path.substring(1)), since));
                    break;
                case "/images":
                    send(exchange, 200, "application/zip", zipImages(changedSince(catalogue.getAsJsonArray("products"), since), "products/"));
                    break;
                case "/schappenplannen/images":
                    send(exchange, 200, "application/zip", zipImages(changedSince(catalogue.getAsJsonArray("schappenplannen"), since), "schappenplan/"));
                    break;
                default:
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject authenticate(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = credentials.indexOf(':');
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (colon > 0 && user.get("username").getAsString().equals(credentials.substring(0, colon))
                    && user.get("password").getAsString().equals(credentials.substring(colon + 1))) {
                return user;
            }
        }
        return null;
    }

    /** The records changed after since (all of them for an empty since), without their change time. */
    private static JsonArray changedSince(JsonArray records, String since) {
        JsonArray changed = new JsonArray();
        for (JsonElement element : records) {
            JsonObject record = element.getAsJsonObject().deepCopy();
            if (record.remove("changed").getAsString().compareTo(since) > 0) {
                changed.add(record);
            }
        }
        return changed;
    }

    private byte[] zipImages(JsonArray records, String folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (JsonElement element : records) {
                String image = element.getAsJsonObject().get("image").getAsString();
                zip.putNextEntry(new ZipEntry(folder + image));
                zip.write(Files.readAllBytes(imagesFolder.resolve(image)));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, JsonObject.class);
        }
    }

    private static void sendJson(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
