/*
 * Runs a smoke test of account queries. It builds a client whose base address is the first
 * argument or a built-in default. It then starts one query per bank-code and account pair on the
 * common pool through CompletableFuture.runAsync. Each task logs the raw response and, when the
 * status is 200 and responseCode is 0, the customer name and balance from the extra object;
 * otherwise it logs the message. The main thread sleeps ten seconds so the tasks can finish.
 */
package com.velsalin.app3d.client.core;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {

    private static Logger log = LoggerFactory.getLogger(Main.class);

    public static void main(String[] args) {

        log.info("==== APP3D Client Started ====");
        App3DClient app3DClient = new App3DClient(args.length > 0 ? args[0] : "http://10.0.0.178:9080/api/", 10);

        // Keys are bank codes, which ServiceHelper turns into service-id prefixes; being a
        // HashMap, the pairs are submitted in no fixed order.
        Map<String, String> accountQueryTestMap = new HashMap<>();
        accountQueryTestMap.put("076", "3011372419");
        accountQueryTestMap.put("214", "5502682014");
        accountQueryTestMap.put("301", "0000012119");
        accountQueryTestMap.put("030", "1001329061");
        accountQueryTestMap.put("779", "1100010001");
        accountQueryTestMap.put("215", "0016538498");

        // The futures are never joined, so log lines from different queries can interleave in any
        // order.
        accountQueryTestMap.entrySet().forEach(entry ->   CompletableFuture.runAsync(() ->  {
            JsonObject response = app3DClient.doAccountQuery(entry.getKey(), entry.getValue());
            log.info("Response: " + response.toString());
            // A status other than 200 logs nothing beyond the raw response above.
            if(response.get("statusCode").getAsInt() == 200){
                JsonObject app3DResponse = response.get("responseBody").getAsJsonObject();
                if(app3DResponse.get("responseCode").getAsInt() == 0){
                    JsonObject customerDetails = app3DResponse.get("extra").getAsJsonObject();
                    log.info("Name: " + customerDetails.get("customerName").getAsString());//JSON parsing can be avoided if you wrap results in POJO
                    log.info("Balance: " + customerDetails.get("balance").getAsString());
                }else {
                    log.info("Failed Request: " + app3DResponse.get("message").getAsString());
                }

            }

        }));

        try {
            Thread.sleep(10000);//To ensure we get response before JVM terminates
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        log.info("==== APP3D Client Ended ====");

    }

}
