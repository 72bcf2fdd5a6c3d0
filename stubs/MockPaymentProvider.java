// Stand-in for the mock channel's payment provider: not the provider's own server, a small one for this machine.
// It checks the order's spSign with SignMD5Utils and the merchantKey, and answers as the plug-in expects.
// Run: java -cp 'target/classes:target/dependency/*' stubs/MockPaymentProvider.java <port> <merchantKey>

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmerix.mock.util.SignMD5Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public class MockPaymentProvider {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String merchantKey = args[1];
        AtomicLong ids = new AtomicLong(System.currentTimeMillis());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mock/pay", exchange -> {
            JSONObject answer = new JSONObject();
            int status = 200;
            try {
                JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String sign = (String) body.remove("spSign");
                if (sign == null || !SignMD5Utils.verifyForMD5(body, sign, merchantKey)) {
                    answer.put("code", "SIGN_ERROR");
                    answer.put("message", "sign verify failed");
                } else if (!positive(body.getString("amount"))) {
                    status = 400;
                    answer.put("message", "invalid amount");
                } else {
                    String payId = String.valueOf(ids.incrementAndGet());
                    answer.put("payId", payId);
                    answer.put("spCode", "0000");
                    answer.put("spMessage", "SUCCESS");
                    answer.put("webUrl", "http://127.0.0.1:" + port + "/mock/cashier/" + payId);
                }
                System.out.println("order " + body.getString("orderId") + " amount " + body.getString("amount")
                        + " -> " + status + " " + answer);
            } catch (Exception e) {
                status = 500;
                answer.put("message", e.getMessage());
                System.out.println("order failed -> 500 " + e);
            }
            reply(exchange, status, answer);
        });
        server.start();
        System.out.println("mock payment provider on http://127.0.0.1:" + port + "/mock/pay");
    }

    private static boolean positive(String amount) {
        try {
            return amount != null && new BigDecimal(amount).signum() > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static void reply(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
