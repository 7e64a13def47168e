// Stand-in for the APP3D API gateway, which can't be reached here. Not the real gateway: it serves
// only the account query, from stubs/accounts.json, on 127.0.0.1:9080.
// Run from the project root: java -cp target/app3d-client.jar stubs/GatewayStub.java

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GatewayStub {

    public static void main(String[] args) throws IOException {
        JsonObject accounts = JsonParser.parseString(Files.readString(Paths.get("stubs/accounts.json"))).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9080), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            System.out.println(exchange.getRequestMethod() + " " + path + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
            if (!exchange.getRequestMethod().equals("POST") || !path.equals("/api/app3d-accountquery/v1/accountquery")) {
                send(exchange, 404, "Not found: " + path);
                return;
            }
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            String serviceId = request.get("serviceId").getAsString();
            String accountNo = request.get("accountNo").getAsString();
            JsonObject service = accounts.getAsJsonObject(serviceId);
            JsonObject response = new JsonObject();
            if (service != null && service.has(accountNo)) {
                response.addProperty("responseCode", 0);
                response.add("extra", service.get(accountNo));
            } else {
                response.addProperty("responseCode", 1);
                response.addProperty("message", "Account " + accountNo + " not found for " + serviceId);
            }
            send(exchange, 200, response.toString());
        });
        server.start();
        System.out.println("Gateway stand-in listening on http://127.0.0.1:9080/api/");
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
