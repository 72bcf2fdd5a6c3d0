/*
 * Lists the steps a channel plug-in offers. Callers run buildRequestParameter, sign, sendRequest
 * and convert in that order, and each step takes the previous step's output.
 */
package com.selmerix.channel.api.service;

import com.alibaba.fastjson.JSONObject;
import com.selmerix.channel.api.pojo.PaymentDto;
import com.selmerix.channel.api.pojo.PaymentResultVo;

import org.springframework.web.client.RestTemplate;

/**
 * The payment-channel platform's channel interface: the platform calls each channel plug-in through it.
 */
public interface IPaymentService {

    Object buildRequestParameter(PaymentDto paymentDto);

    String sign(Object signData, JSONObject serverParameter);

    /**
     * In the tests this throws for neither HTTP errors nor IO failures, and an empty reply body
     * gives null.
     */
    JSONObject sendRequest(RestTemplate restTemplate, Object requestParameter, JSONObject serverParameter, String sign, String payId);

    PaymentResultVo queryPaymentResult(String referenceNo);

    PaymentResultVo convert(JSONObject result);
}
