/*
 * Runs Main.main against a local server at the account-query path while capturing standard error,
 * then checks the logged lines. The server answers with a found account only when the request
 * mentions skye-accountquery, and with a failure otherwise. The test therefore passes only if Main
 * logs both a found and a failed account, and the end banner.
 */
package com.velsalin.app3d.client.core;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.jupiter.api.Assertions.assertTrue;

class MainTest {

    @Test
    void logsFoundAndFailedAccounts() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/app3d-accountquery/v1/accountquery", exchange -> {
            String request = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            // The reply is chosen by the service id in the request text, giving the log one
            // success and one failure to report.
            String reply = request.contains("skye-accountquery")
                    ? "{\"responseCode\":0,\"extra\":{\"customerName\":\"Ada\",\"balance\":\"10.00\"}}"
                    : "{\"responseCode\":1,\"message\":\"no such account\"}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        PrintStream err = System.err;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        // Autoflush is on so each line Main prints reaches the buffer straight away.
        System.setErr(new PrintStream(logged, true, "UTF-8"));
        try {
            Main.main(new String[]{"http://127.0.0.1:" + server.getAddress().getPort() + "/api/"});
        } finally {
            System.setErr(err);
            server.stop(0);
        }
        String log = logged.toString("UTF-8");
        assertTrue(log.contains("Name: Ada"), log);
        assertTrue(log.contains("Balance: 10.00"), log);
        assertTrue(log.contains("Failed Request: no such account"), log);
        assertTrue(log.contains("==== APP3D Client Ended ===="), log);
    }
}
