/*
 * doPost writes the payload as UTF-8 with the caller's headers, reads the status, and takes the
 * body from the normal or error stream. readBody drains that stream to a string and parseBody
 * converts it before both go into the result. The class keeps no state between calls. Every
 * IOException on the way is rethrown unchecked with the URL in its message.
 */
package com.velsalin.app3d.client.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a payload and returns {"statusCode": ..., "responseBody": ...}, error statuses included.
 * The body is parsed as JSON where it can be, else kept as a string.
 */
public class HttpUtility {

    public JsonObject doPost(String url, String payload, int timeoutSec, Map<String, String> headers) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Both timeouts are in milliseconds, so 5 becomes 5000, and the read timeout bounds
            // each wait for data rather than the whole exchange.
            connection.setConnectTimeout(timeoutSec * 1000);
            connection.setReadTimeout(timeoutSec * 1000);
            connection.setDoOutput(true);
            headers.forEach(connection::setRequestProperty);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload.getBytes(StandardCharsets.UTF_8));
            }
            int statusCode = connection.getResponseCode();
            // Statuses of 400 and above use the error stream, so a 502 with a text body comes back
            // as a result instead of an exception; that stream may be null.
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = readBody(in);

            JsonObject responseObj = new JsonObject();
            responseObj.addProperty("statusCode", statusCode);
            responseObj.add("responseBody", parseBody(body));
            return responseObj;
        } catch (IOException e) {
            throw new UncheckedIOException("POST " + url + " failed", e);
        }
    }

    private String readBody(InputStream in) throws IOException {
        // A missing error stream is treated as an empty body.
        if (in == null) return "";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) body.write(buffer, 0, n);
        }
        // Decoding once after all bytes are collected keeps a multi-byte character whole even when
        // it straddles two 4096-byte reads.
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    private JsonElement parseBody(String body) {
        try {
            JsonElement parsed = JsonParser.parseString(body);
            // A body of exactly null parses to JSON null, is not returned here, and ends up as the
            // string "null".
            if (!parsed.isJsonNull()) return parsed;
        } catch (JsonParseException e) {
            // not JSON: kept as a string below
        }
        return new JsonPrimitive(body);
    }
}
