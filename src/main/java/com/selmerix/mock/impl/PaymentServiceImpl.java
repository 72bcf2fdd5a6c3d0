/*
 * Builds, signs and sends a payment request to a mock channel, and turns the reply into a
 * PaymentResultVo. buildRequestParameter makes a HashMap from a PaymentDto. sign hashes that map
 * with MD5 using the merchantKey from the server parameters. sendRequest posts the map as JSON to
 * paymentUrl. sign and sendRequest both cast their Object argument back to HashMap, so they only
 * accept the map that buildRequestParameter returns. sendRequest reduces the success reply and
 * each kind of failure to one JSONObject keyed by the constants below, and convert reads that
 * object back using the same keys.
 */
package com.selmerix.mock.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmerix.channel.api.pojo.PaymentDto;
import com.selmerix.channel.api.pojo.PaymentResultVo;
import com.selmerix.channel.api.service.IPaymentService;
import com.selmerix.mock.util.ProviderUtils;
import com.selmerix.mock.util.RandomNum;
import com.selmerix.mock.util.SignMD5Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class PaymentServiceImpl implements IPaymentService  {
    private static final Logger log = LoggerFactory.getLogger(PaymentServiceImpl.class);
    /**
     * These constants are the keys of the result JSONObject. sendRequest writes them and convert
     * reads them, so both must use the same spelling.
     */
    private static final String RESPONSE_ORDER_ID = "reponseOrderId";
    private static final String WEB_URL = "webUrl";
    private static final String STATUS_CODE_VALUE = "statusCodeValue";
    private static final String STATUS_CODE = "statusCode";
    private static final String SP_CODE = "spCode";
    private static final String SP_MESSAGE = "spMessage";
    private static final String MESSAGE = "message";
    private static final String CODE = "code";
    private static final String ORDER_ID = "orderId";

    /**
     * Returns a HashMap rather than a plain Map because sign and sendRequest cast the returned
     * Object to HashMap.
     */
    public Object buildRequestParameter(PaymentDto paymentDto) {
        String callback = paymentDto.getCallback();
        long payId = paymentDto.getPayId();
        // merchantId and raisedTime change on every call, so two builds for the same PaymentDto
        // produce different maps and therefore different signatures.
        String merchantId = RandomNum.getKey(32);
        String email = ProviderUtils.getValue(paymentDto.getInput(), "email", "Email");
        // getValue matches any input key that contains "email" or "Email". If no key matches, this
        // gives "cust_null", and an empty input map gives "cust_".
        String customerId = "cust_" + email;
        String amount = paymentDto.getAmount();
        String currency = paymentDto.getCurrency();
        String countryCode = paymentDto.getCountryCode();
        // callback is joined to the path with no separator, so it must already end with one. With
        // payId 42, the redirect is callback + "callback/mock/42/payHtml" and the notify URL is
        // callback + "callback/mock/42/pay".
        String frontRedirectUrl = callback +"callback/mock/" + payId + "/payHtml";
        String callbackUrl = callback+"callback/mock/" + payId + "/pay";
        Map<String,Object> requestBody = new HashMap<>();
        requestBody.put(ORDER_ID, payId);
        requestBody.put("merchantId", merchantId);
        requestBody.put("customerId", customerId);
        requestBody.put("paymentType", "all");
        requestBody.put("amount", amount);
        requestBody.put("country", countryCode);
        requestBody.put("currency",currency);
        requestBody.put("frontRedirectUrl", frontRedirectUrl);
        requestBody.put("callbackUrl",callbackUrl);
        // The raw input map is sent along, and the signer recurses into it only if it is a
        // JSONObject or HashMap.
        requestBody.put("payInput",paymentDto.getInput());
        // Epoch milliseconds at build time.
        requestBody.put("raisedTime", new Date().getTime());
        return requestBody;
    }

    @Override
    public String sign(Object signData,JSONObject serverParameter) {
        String key = serverParameter.getString("merchantKey");
        // The cast fails with ClassCastException for any Map that is not a HashMap.
        return SignMD5Utils.signForMD5((HashMap<String, Object>) signData, key);
    }

    @Override
    public JSONObject sendRequest(RestTemplate restTemplate, Object requestParameter,JSONObject serverParameter,String sign, String payId) {

        HttpHeaders headers = buildHeaders();
        JSONObject resultBody = new JSONObject();
        HashMap<String, Object> requestBody = (HashMap<String, Object>) requestParameter;
        // This mutates the caller's map. formatMapToSignStr skips only a key named "sign", so
        // signing this map again after this line would include spSign in the signed string.
        requestBody.put("spSign", sign);
        String paymentUrl = serverParameter.getString("paymentUrl");
        try {
            log.info("mockStrategy.sendrequest() in payId:{},headers:{},requestBody:{},url:{}", payId, headers, requestBody,paymentUrl);
            ResponseEntity<JSONObject> responseEntity = restTemplate.postForEntity(
                    paymentUrl, new HttpEntity<>(requestBody, headers), JSONObject.class);
            // An empty response body throws NullPointerException here. The final Exception catch
            // handles it, so the method returns null.
            JSONObject responseBody = Objects.requireNonNull(responseEntity.getBody());

            log.info("mockStrategy.sendrequest() out payId:{},requestBody:{},responseBody:{}", payId, requestBody, responseBody);
            int statusCodeValue = responseEntity.getStatusCodeValue();
            HttpStatus statusCode = responseEntity.getStatusCode();

            String responseDate=  ProviderUtils.getResponseDate(responseEntity);

            String errorCode = responseBody.getString(CODE);
            String errorMessage = responseBody.getString(MESSAGE);
            // The reply counts as a success only when both code and message are blank. Otherwise
            // those two fields become spCode and spMessage, and webUrl and the order id are set to
            // null.
            if (StringUtils.isBlank(errorCode) && StringUtils.isBlank(errorMessage)) {
                resultBody.put(RESPONSE_ORDER_ID, responseBody.getString("payId"));
                resultBody.put(SP_CODE, responseBody.getString("spCode"));
                resultBody.put(SP_MESSAGE, responseBody.getString("spMessage"));
                resultBody.put(WEB_URL, responseBody.getString("webUrl"));
            } else {
                resultBody.put(SP_CODE, errorCode);
                resultBody.put(SP_MESSAGE, errorMessage);
                resultBody.put(WEB_URL, null);
                resultBody.put(RESPONSE_ORDER_ID, null);
            }
            // The HTTP status is recorded on both paths. A 200 reply that carries an error code is
            // still a failure at the spCode level.
            resultBody.put(STATUS_CODE_VALUE, statusCodeValue);
            resultBody.put(STATUS_CODE, statusCode);
            resultBody.put("responseDate",responseDate);
            log.info("mockStrategy.raiseOrder.postForMock().payId:{},request:{},response:{}", payId, requestBody, resultBody);
        } catch (HttpServerErrorException e) {
            // For a 5xx reply, stepStatus and spCode both take the status number, for example 503
            // and "503". spMessage comes from the body's "message" field when the body is a JSON
            // object, otherwise it is null. statusCodeValue is not set on this path.
            String response = e.getResponseBodyAsString();
            HttpStatus httpStatus = e.getStatusCode();
            JSONObject responseJSON = JSON.isValidObject(response) ? JSON.parseObject(response) : new JSONObject();
            if (null != responseJSON) {
                resultBody.put("stepStatus", httpStatus.value());
                resultBody.put(SP_CODE, String.valueOf(httpStatus.value()));
                resultBody.put(SP_MESSAGE, responseJSON.getString(MESSAGE));
            }
            log.info("mockStrategy.raiseOrder.postForMock() is failed! payId:{},request:{},status:{},response:{}", payId, requestBody, httpStatus.value(), response);
        } catch (HttpClientErrorException e) {
            // For a 4xx reply, spMessage holds the exception message rather than the body, and the
            // order id and responseDate are set to empty strings instead of null.
            HttpStatus httpStatus = e.getStatusCode();
            String errorBody = e.getMessage();
            resultBody.put(WEB_URL, null);
            resultBody.put(STATUS_CODE_VALUE, httpStatus.value());
            resultBody.put(STATUS_CODE, httpStatus.value());
            resultBody.put(SP_CODE, String.valueOf(httpStatus.value()));
            resultBody.put(SP_MESSAGE, errorBody);
            resultBody.put(RESPONSE_ORDER_ID, "");
            resultBody.put("responseDate","");
            log.info("mockStrategy.raiseOrder().postForMock is failed! payId:{},response:{}", payId, resultBody);
        } catch (ResourceAccessException e) {
            // When the channel cannot be reached, such as on a timeout or refused connection, a
            // fixed result is used: statusCodeValue 500, spCode "2000", spMessage
            // "SP_NOT_RECEIVED_ERROR".
            String errorBody = e.getMessage();
            resultBody.put(STATUS_CODE_VALUE, 500);
            resultBody.put(SP_CODE, "2000");
            resultBody.put(SP_MESSAGE, "SP_NOT_RECEIVED_ERROR");
            log.info("mockStrategy error resourceAccess exception,requestBody:{},error:{},resBody:{}", requestBody, errorBody, resultBody);
        } catch (Exception e) {
            // Any other failure returns null instead of a result object. convert dereferences its
            // argument, so it must not be given this value.
            log.error("mockStrategy.raiseOrder.postForMock() request is exception,payId:{},body:{},error:{}", payId, requestBody, e.getMessage(), e);
            return null;
        }
        return resultBody;
    }

    @Override
    public PaymentResultVo queryPaymentResult(String referenceNo) {
        return null;
    }

    private HttpHeaders buildHeaders() {
        HttpHeaders headers = new HttpHeaders();
        // The JSON content type makes RestTemplate serialize the map as a JSON body.
        headers.setContentType(MediaType.APPLICATION_JSON);
        log.info("mockStrategy.raiseOrder() headers:{}", headers);
        return headers;
    }

    @Override
    public PaymentResultVo convert(JSONObject result) {
        // stepStatus is present only after a 5xx reply, so getInteger yields null on every other
        // path.
        PaymentResultVo resultVo =new PaymentResultVo();
        resultVo.setSpCode(result.getString(SP_CODE));
        resultVo.setSpMessage(result.getString(SP_MESSAGE));
        resultVo.setSpPayId(result.getString(RESPONSE_ORDER_ID));
        resultVo.setStepStatus(result.getInteger("stepStatus"));
        resultVo.setWebUrl(result.getString(WEB_URL));
        return resultVo;
    }
}
