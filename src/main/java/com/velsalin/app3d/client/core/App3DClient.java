/*
 * Builds and sends JSON POST requests to service paths under one gateway base address. Callers
 * either post a ready JsonObject to a path of their choosing through sendRawRequest, or call
 * doAccountQuery, which wraps its arguments in an AccountQueryHelper and lets processRequest take
 * the path, payload and headers from it. Both routes join the base address and the path by plain
 * concatenation and pass the request to HttpUtility.doPost with the client's timeout.
 */
package com.velsalin.app3d.client.core;

import com.velsalin.app3d.client.service.AccountQueryHelper;
import com.velsalin.app3d.client.service.ServiceHelper;
import com.velsalin.app3d.client.util.HttpUtility;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class App3DClient {

    private String apiGatewayEndpoint = "https://gateway.example/apigateway/api/";
    private int timeoutSec = 10;

        /**
         * The base is joined to paths with no separator added, so a base ending in "/api/" plus
         * "app3d-accountquery/v1/accountquery" gives a correct URL only because the base keeps its
         * trailing slash.
         */
        public App3DClient(String apiGatewayEndpoint, int timeoutSec){
            this.apiGatewayEndpoint = apiGatewayEndpoint;
            this.timeoutSec = timeoutSec;
        }

    /**
     * Keeps the field defaults, the built-in gateway address and a timeout of 10.
     */
    public App3DClient(){ }

    public JsonObject sendRawRequest(String serviceEndpoint, JsonObject request){
        String url = apiGatewayEndpoint + serviceEndpoint;
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        return new HttpUtility().doPost(url, request.toString(), timeoutSec, headers);
    }

    public JsonObject doAccountQuery(String bankCode, String accountNo){
        ServiceHelper serviceHelper = new AccountQueryHelper(bankCode, accountNo);
        return processRequest(serviceHelper);
    }

    public JsonObject doAccountQuery(String bankCode, String accountNo, String reference){
        ServiceHelper serviceHelper = new AccountQueryHelper(bankCode, accountNo, reference);
        return processRequest(serviceHelper);
    }

    public JsonObject doAccountQuery(String bankCode, String accountNo, String reference, String mobileNo){
        ServiceHelper serviceHelper = new AccountQueryHelper(bankCode, accountNo, reference, mobileNo);
        return processRequest(serviceHelper);
    }

    /**
     * All three doAccountQuery overloads end here, so the URL, the body and the headers all come
     * from the helper.
     */
    private JsonObject processRequest(ServiceHelper serviceHelper) {
        String url = apiGatewayEndpoint + serviceHelper.getServiceUrl();
        String payload = serviceHelper.getRequestPayload().toString();

        return new HttpUtility().doPost(url, payload, timeoutSec, serviceHelper.getHttpHeaders());
    }

}
