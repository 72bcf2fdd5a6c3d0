/*
 * Plain mutable bean for one pay-in order. PaymentExample fills it from JSON through fastjson and
 * the setters, and a plug-in's buildRequestParameter reads it.
 */
package com.selmerix.channel.api.pojo;

import java.util.Map;

/**
 * An order that the platform hands to a channel to pay in.
 */
public class PaymentDto {
    private long payId;
    /**
     * The amount is kept as a decimal string such as "12.50", not as a number.
     */
    private String amount;
    private String currency;
    private String countryCode;
    private String callback;
    private Map<String, String> input;

    public long getPayId() {
        return payId;
    }

    public void setPayId(long payId) {
        this.payId = payId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public Map<String, String> getInput() {
        return input;
    }

    public void setInput(Map<String, String> input) {
        this.input = input;
    }
}
