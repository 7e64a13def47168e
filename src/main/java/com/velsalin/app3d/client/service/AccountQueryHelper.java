/*
 * Describes one account-query call. It holds the account number plus an optional reference and
 * mobile number, and turns them into the JSON body and gateway path that App3DClient posts. Empty
 * strings stand for absent optional fields, and the payload leaves those fields out.
 */
package com.velsalin.app3d.client.service;

import com.google.gson.JsonObject;

public class AccountQueryHelper extends ServiceHelper {

    private final String serviceUrl = "v1/accountquery";
    private final String serviceName = "accountquery";

    private String accountNo = "";
    private String reference = "";
    private String mobileNo = "";

    public AccountQueryHelper(String bankCode, String accountNo) {//Simplify creation of common requests
        super(bankCode);
        this.accountNo = accountNo;
    }

    public AccountQueryHelper(String bankCode, String accountNo, String reference) {//Simplify creation of common requests
        super(bankCode);
        this.accountNo = accountNo;
        this.reference = reference;
    }

    public AccountQueryHelper(String bankCode, String accountNo, String reference, String mobileNo) {
        super(bankCode);
        this.accountNo = accountNo;
        this.reference = reference;
        this.mobileNo = mobileNo;
    }

    /**
     * An unmapped bank code such as "999" keeps itself as the prefix, giving "999-accountquery".
     */
    private String getServiceId(){
        return new StringBuilder().append(getServiceIdPrefix()).append("-").append(serviceName).toString();
    }

    @Override
    public JsonObject getRequestPayload() {
        JsonObject requestObj = new JsonObject();
        requestObj.addProperty("serviceId", getServiceId());
        requestObj.addProperty("accountNo", accountNo);
        // isEmpty is called on the field, so a constructor must not be given null here; an empty
        // string is the way to omit the key.
        if(!reference.isEmpty()) requestObj.addProperty("reference", reference);
        if(!mobileNo.isEmpty()) requestObj.addProperty("mobileNo", mobileNo);
        return requestObj;
    }

    @Override
    public String getServiceUrl() {
        // Always yields "app3d-accountquery/v1/accountquery", which the client appends to its base
        // address.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("app3d-");
        urlBuilder.append(serviceName);
        urlBuilder.append("/");
        urlBuilder.append(serviceUrl);
        return urlBuilder.toString();
    }
}
