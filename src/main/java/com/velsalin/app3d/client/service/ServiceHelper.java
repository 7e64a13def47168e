/*
 * Base class for request descriptions. It resolves a bank code into the service-id prefix that
 * subclasses put in their payloads and supplies the JSON content-type header, while subclasses
 * supply the body and the path.
 */
package com.velsalin.app3d.client.service;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public abstract class ServiceHelper {

    private static Map<String, String> bankServicePrefixMap = new HashMap<>();
    private String serviceIdPrefix = "";

    /**
     * A single map shared by every instance; getHttpHeaders returns this same object.
     */
    private static Map<String, String> headers = new HashMap<>();

    static {
        bankServicePrefixMap.put("076", "skye");
        bankServicePrefixMap.put("030", "heritage");
        bankServicePrefixMap.put("301", "jaiz");
        bankServicePrefixMap.put("214", "fcmb");
        bankServicePrefixMap.put("215", "unity");
        bankServicePrefixMap.put("779", "tcf");

        headers.put("Content-Type", "application/json");
    }

    public ServiceHelper(String bankCode){
        // A code missing from the table falls back to itself, e.g. "999" becomes prefix "999"; a
        // null code leaves the prefix null.
        this.serviceIdPrefix = Optional.ofNullable(bankServicePrefixMap.get(bankCode)).orElse(bankCode);
    }

    public Map<String, String> getHttpHeaders(){
        return headers;
    }

    protected String getServiceIdPrefix(){
        return this.serviceIdPrefix;
    }

    public abstract JsonObject getRequestPayload();
    public abstract String getServiceUrl();

}
