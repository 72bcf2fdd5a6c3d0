/*
 * Tests PaymentServiceImpl against a MockRestServiceServer bound to the test's RestTemplate, so no
 * real network is used. Each test sets one expectation, sends, and then checks the raw JSON or the
 * PaymentResultVo from convert. One test runs the whole build, sign, send and convert path. The
 * others pin down how provider error codes, 5xx replies with JSON or HTML bodies, a 400, an IO
 * failure and an empty body come out.
 */
package com.selmerix.mock.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmerix.channel.api.pojo.PaymentDto;
import com.selmerix.channel.api.pojo.PaymentResultVo;
import com.selmerix.channel.api.service.IPaymentService;
import com.selmerix.mock.util.ProviderUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.RequestMatcher;
import org.springframework.web.client.RestTemplate;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.client.response.MockRestResponseCreators.*;

/**
 * JUnit makes a new instance for each test method, so every test gets a fresh RestTemplate and
 * mock server, and expectations never carry over.
 */
class PaymentServiceImplTest {
    private static final String URL = "http://localhost/mock/pay";
    private final IPaymentService service = new PaymentServiceImpl();
    /**
     * The paymentUrl here must equal URL, or postToPaymentUrl fails.
     */
    private final JSONObject serverParameter =
            ProviderUtils.loadConfig("[{\"merchantKey\":\"k1\"},{\"paymentUrl\":\"" + URL + "\"}]");
    private final RestTemplate restTemplate = new RestTemplate();
    /**
     * bindTo routes this RestTemplate's requests to the mock. It must be done before any send.
     */
    private final MockRestServiceServer server = MockRestServiceServer.bindTo(restTemplate).build();
    /**
     * The shared matcher checks that the request is a POST to the configured paymentUrl.
     */
    private final RequestMatcher postToPaymentUrl = req -> {
        assertEquals(URL, req.getURI().toString());
        assertEquals(HttpMethod.POST, req.getMethod());
    };

    @Test
    void raisesAnOrderAtThePaymentUrl() {
        PaymentDto dto = new PaymentDto();
        dto.setPayId(1001L);
        dto.setAmount("12.50");
        dto.setCurrency("INR");
        dto.setCountryCode("IN");
        dto.setCallback("http://shop/");
        dto.setInput(Collections.singletonMap("email", "a@b.c"));
        Object request = service.buildRequestParameter(dto);
        String sign = service.sign(request, serverParameter);
        server.expect(postToPaymentUrl).andExpect(req -> {
            JSONObject body = JSON.parseObject(((MockClientHttpRequest) req).getBodyAsString());
            assertEquals(1001L, body.getLongValue("orderId"));
            assertEquals("cust_a@b.c", body.getString("customerId"));
            assertEquals("http://shop/callback/mock/1001/pay", body.getString("callbackUrl"));
            assertTrue(body.getString("frontRedirectUrl").endsWith("/payHtml"));
            // The signature travels inside the body under spSign.
            assertEquals(sign, body.getString("spSign"));
        }).andRespond(withSuccess("{\"payId\":\"P1\",\"spCode\":\"0000\",\"spMessage\":\"SUCCESS\",\"webUrl\":\"http://w/P1\"}",
                MediaType.APPLICATION_JSON));

        PaymentResultVo vo = service.convert(service.sendRequest(restTemplate, request, serverParameter, sign, "1001"));

        // verify fails if the expected request was never made.
        server.verify();
        assertEquals("P1", vo.getSpPayId());
        assertEquals("0000", vo.getSpCode());
        assertEquals("SUCCESS", vo.getSpMessage());
        assertEquals("http://w/P1", vo.getWebUrl());
    }

    /**
     * This sends an empty body with a placeholder sign "S". The mock server checks no signature,
     * so any value passes.
     */
    private JSONObject send() {
        return service.sendRequest(restTemplate, new HashMap<String, Object>(), serverParameter, "S", "1");
    }

    @Test
    void providerErrorCodeInA200() {
        // The reply is HTTP 200 but carries code/message instead of spCode. convert maps code to
        // spCode and message to spMessage, and leaves webUrl null.
        server.expect(postToPaymentUrl).andRespond(withSuccess("{\"code\":\"SIGN_ERROR\",\"message\":\"bad sign\"}",
                MediaType.APPLICATION_JSON));
        PaymentResultVo vo = service.convert(send());
        assertEquals("SIGN_ERROR", vo.getSpCode());
        assertEquals("bad sign", vo.getSpMessage());
        assertNull(vo.getWebUrl());
    }

    @Test
    void serverErrorGivesItsStatus() {
        // On a 500 reply, stepStatus and spCode both take the status, and spMessage comes from the
        // JSON body's message.
        server.expect(postToPaymentUrl).andRespond(withServerError()
                .contentType(MediaType.APPLICATION_JSON).body("{\"message\":\"down\"}"));
        PaymentResultVo vo = service.convert(send());
        assertEquals(Integer.valueOf(500), vo.getStepStatus());
        assertEquals("500", vo.getSpCode());
        assertEquals("down", vo.getSpMessage());
    }

    @Test
    void serverErrorPageThatIsNotJsonGivesItsStatus() {
        // An HTML error body must not break conversion. The status alone gives "502".
        server.expect(postToPaymentUrl).andRespond(withStatus(HttpStatus.BAD_GATEWAY)
                .contentType(MediaType.TEXT_HTML).body("<html><body>Bad Gateway</body></html>"));
        PaymentResultVo vo = service.convert(send());
        assertEquals(Integer.valueOf(502), vo.getStepStatus());
        assertEquals("502", vo.getSpCode());
    }

    @Test
    void clientErrorGivesItsStatus() {
        // This is checked on sendRequest's own JSON, before convert: a 400 gives spCode "400" and
        // statusCodeValue 400.
        server.expect(postToPaymentUrl).andRespond(withBadRequest());
        JSONObject result = send();
        assertEquals("400", result.getString("spCode"));
        assertEquals(400, result.getIntValue("statusCodeValue"));
    }

    @Test
    void ioFailureIsNotReceived() {
        // RestTemplate wraps this IOException in a ResourceAccessException, and the plug-in
        // reports it as code "2000".
        server.expect(postToPaymentUrl).andRespond(req -> {
            throw new IOException("connection refused");
        });
        PaymentResultVo vo = service.convert(send());
        assertEquals("2000", vo.getSpCode());
        assertEquals("SP_NOT_RECEIVED_ERROR", vo.getSpMessage());
    }

    @Test
    void emptyBodyGivesNull() {
        // A 200 reply with no body makes sendRequest return null.
        server.expect(postToPaymentUrl).andRespond(withSuccess());
        assertNull(send());
    }
}
