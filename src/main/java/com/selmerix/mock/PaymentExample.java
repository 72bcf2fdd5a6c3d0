package com.selmerix.mock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmerix.channel.api.pojo.PaymentDto;
import com.selmerix.channel.api.service.IPaymentService;
import com.selmerix.mock.impl.PaymentServiceImpl;
import com.selmerix.mock.util.ProviderUtils;

import org.springframework.web.client.RestTemplate;

/**
 * The platform's part, as one short example: raises one order through the plug-in and prints the result.
 * args[0]: the channel's server parameters (a JSON array), args[1]: the order (a PaymentDto as JSON).
 */
public class PaymentExample {

    public static void main(String[] args) {
        // args[0] is an array of objects, each holding one key. loadConfig merges them, so
        // [{"merchantKey":"k"},{"paymentUrl":"u"}] gives both keys in one object.
        JSONObject serverParameter = ProviderUtils.loadConfig(args[0]);
        PaymentDto paymentDto = JSON.parseObject(args[1], PaymentDto.class);
        IPaymentService service = new PaymentServiceImpl();
        RestTemplate restTemplate = new RestTemplate();
        Object request = service.buildRequestParameter(paymentDto);
        String sign = service.sign(request, serverParameter);
        // The request and sign go in exactly as built above. The sign travels as spSign in the
        // body, and the provider checks it against the rest of the body.
        JSONObject result = service.sendRequest(restTemplate, request, serverParameter, sign,
                String.valueOf(paymentDto.getPayId()));
        System.out.println(JSON.toJSONString(service.convert(result)));
    }
}
