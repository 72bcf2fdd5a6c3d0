/*
 * Plain mutable bean that convert fills from a channel's JSON reply, so that the platform reads
 * one shape whatever the channel sent back.
 */
package com.selmerix.channel.api.pojo;

/**
 * A channel's answer to a pay-in, as the platform reads it.
 */
public class PaymentResultVo {
    /**
     * In the tests this is "0000" on success, the provider's own code such as "SIGN_ERROR", the
     * HTTP status as text such as "500", or "2000" when nothing was received.
     */
    private String spCode;
    private String spMessage;
    /**
     * This is taken from the reply's payId field, e.g. "P1".
     */
    private String spPayId;
    private String webUrl;
    /**
     * In the tests this holds the HTTP status (500, 502) on server errors.
     */
    private Integer stepStatus;

    public String getSpCode() {
        return spCode;
    }

    public void setSpCode(String spCode) {
        this.spCode = spCode;
    }

    public String getSpMessage() {
        return spMessage;
    }

    public void setSpMessage(String spMessage) {
        this.spMessage = spMessage;
    }

    public String getSpPayId() {
        return spPayId;
    }

    public void setSpPayId(String spPayId) {
        this.spPayId = spPayId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public Integer getStepStatus() {
        return stepStatus;
    }

    public void setStepStatus(Integer stepStatus) {
        this.stepStatus = stepStatus;
    }
}
