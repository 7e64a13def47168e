/*
 * Runs App3DClient against an in-process HttpServer that is created fresh before each test and
 * stopped after it. The handler records the path, Content-Type and body of the latest request into
 * fields, then answers with whatever replyStatus and replyBody the test set before its call. Each
 * test therefore sets the reply first, calls the client, then checks the recorded request and the
 * returned object. A latch lets a test hold the answer back to force a client timeout.
 */
package com.velsalin.app3d.client.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class App3DClientTest {

    private HttpServer server;
    private App3DClient client;
    /**
     * Written on the server's handler thread and read by the test only after the client call has
     * returned, so each holds the most recent request.
     */
    private String path, contentType, body;
    private int replyStatus = 200;
    private String replyBody = "{\"responseCode\":0}";
    /**
     * With a count of 0, await returns at once; a test swaps in a latch of 1 to hold the reply.
     */
    private CountDownLatch stall = new CountDownLatch(0);

    @BeforeEach
    void startServer() throws IOException {
        // Port 0 lets the system pick a free loopback port, which the client's base URL reads back
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            // The \A delimiter makes the whole request body a single token.
            body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            try {
                // The 5-second bound lets the handler reply eventually even if a test never
                // releases the latch.
                stall.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] bytes = replyBody.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(replyStatus, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Paths given to the client are expected after this base, so "custom/v1/service" arrives
        // as "/api/custom/v1/service".
        client = new App3DClient("http://127.0.0.1:" + server.getAddress().getPort() + "/api/", 5);
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private JsonObject sentPayload() {
        // Parses only the latest recorded body and fails if it is not a JSON object.
        return JsonParser.parseString(body).getAsJsonObject();
    }

    @Test
    void accountQueryPostsPayloadAndReturnsParsedAnswer() {
        replyBody = "{\"responseCode\":0,\"extra\":{\"customerName\":\"Ada\",\"balance\":\"10.00\"}}";
        JsonObject response = client.doAccountQuery("076", "3011372419", "ref-1", "08030000000");

        assertEquals("/api/app3d-accountquery/v1/accountquery", path);
        assertEquals("application/json", contentType);
        assertEquals(JsonParser.parseString("{\"serviceId\":\"skye-accountquery\",\"accountNo\":\"3011372419\","
                + "\"reference\":\"ref-1\",\"mobileNo\":\"08030000000\"}"), sentPayload());
        assertEquals(200, response.get("statusCode").getAsInt());
        assertEquals("Ada", response.getAsJsonObject("responseBody").getAsJsonObject("extra").get("customerName").getAsString());
    }

    @Test
    void accountQueryKeepsTheClientsTimeout() {
        // The server now stalls up to 5 seconds, so a client with a 1-second timeout is expected
        // to throw before any reply arrives.
        stall = new CountDownLatch(1);
        App3DClient oneSecond = new App3DClient("http://127.0.0.1:" + server.getAddress().getPort() + "/api/", 1);
        assertThrows(UncheckedIOException.class, () -> oneSecond.doAccountQuery("076", "3011372419"));
        // Releases the stalled handler so it does not keep waiting during shutdown.
        stall.countDown();
    }

    @Test
    void rawRequestPostsBodyAndReturnsErrorAnswers() {
        JsonObject request = new JsonObject();
        request.addProperty("serviceId", "custom");
        JsonObject response = client.sendRawRequest("custom/v1/service", request);
        assertEquals("/api/custom/v1/service", path);
        assertEquals("application/json", contentType);
        assertEquals(request, sentPayload());
        assertEquals(0, response.getAsJsonObject("responseBody").get("responseCode").getAsInt());

        // A non-JSON error answer is expected back as a status plus a plain string body rather
        // than as an exception.
        replyStatus = 502;
        replyBody = "gateway unavailable";
        response = client.sendRawRequest("custom/v1/service", request);
        assertEquals(502, response.get("statusCode").getAsInt());
        assertEquals("gateway unavailable", response.get("responseBody").getAsString());
    }

    @Test
    void payloadRules() {
        // The test expects the code 999 to become "999-accountquery" and the two-argument call to
        // send neither reference nor mobileNo.
        client.doAccountQuery("999", "1");
        assertEquals("999-accountquery", sentPayload().get("serviceId").getAsString());
        assertFalse(sentPayload().has("reference"));
        assertFalse(sentPayload().has("mobileNo"));

        // The test expects 214 to map to fcmb, an empty reference to be left out, and the mobile
        // number to be kept.
        client.doAccountQuery("214", "1", "", "0803");
        assertEquals("fcmb-accountquery", sentPayload().get("serviceId").getAsString());
        assertFalse(sentPayload().has("reference"));
        assertEquals("0803", sentPayload().get("mobileNo").getAsString());
    }

    @Test
    void unreachableGatewayThrows() {
        // With the server stopped, the connection fails and the client is expected to throw
        // UncheckedIOException.
        server.stop(0);
        assertThrows(UncheckedIOException.class, () -> client.sendRawRequest("custom", new JsonObject()));
    }
}
