/*
 * Stand-in, not part of the library: a plain HTTP server on 127.0.0.1 that plays the payment
 * gateway for the demo T_1001_027_01, which can't be reached from here. At start it issues, under
 * D:/CER_EN_DECODE/SMEncrypt/ in its working directory, the merchant's key files and its own
 * certificates; for each POST to /union-gw/napi/{service}/transReq.do it verifies the request's
 * signature, opens the digital envelope, decrypts the card data with the project's own SM2 and SM4
 * code, and answers a signed {header, body, sign}.
 * Start: GatewayStub <port> <sign key password> <encrypt key password>
 */
package com.pellavio.stubs;

import com.pellavio.SMUtil.Hex;
import com.pellavio.SMUtil.SM2;
import com.pellavio.SMUtil.SM4;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.bouncycastle.util.io.Streams;

public final class GatewayStub implements HttpHandler {

    /** The folder that the demo reads its certificates and key files from. */
    public static final String FOLDER = "D:/CER_EN_DECODE/SMEncrypt/";

    /** Body fields that the merchant sends SM4-encrypted. */
    private static final String[] ENCRYPTED = {"acc_no", "id_card", "id_holder", "mobile", "valid_date", "valid_no"};

    private final byte[] merchantSignPublicKey;
    private final byte[] encryptPrivateKey;
    private final byte[] signPrivateKey;

    public GatewayStub(String signKeyPwd, String encryptKeyPwd) throws IOException {
        Path folder = Paths.get(FOLDER);
        merchantSignPublicKey = KeyIssuer.publicKey(KeyIssuer.issue(null, folder.resolve("test_sign_02.sm2"), signKeyPwd));
        KeyIssuer.issue(null, folder.resolve("test_enc_01.sm2"), encryptKeyPwd);
        encryptPrivateKey = KeyIssuer.privateKey(KeyIssuer.issue(folder.resolve("pellavio01.cer"), null, null));
        signPrivateKey = KeyIssuer.privateKey(KeyIssuer.issue(folder.resolve("pellavio02.cer"), null, null));
    }

    /** Issues the files and starts serving on 127.0.0.1:port (0 takes a free port). */
    public static HttpServer start(int port, String signKeyPwd, String encryptKeyPwd) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/union-gw/napi/", new GatewayStub(signKeyPwd, encryptKeyPwd));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("网关模拟服务: http://127.0.0.1:" + server.getAddress().getPort() + "/union-gw/napi/ (证书及密钥: " + FOLDER + ")");
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())
                    || !exchange.getRequestURI().getPath().matches("/union-gw/napi/[^/]+/transReq\\.do")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> form = readForm(exchange.getRequestBody());
            byte[] answer = answer(form.get("header"), form.get("body"), form.get("sign")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        } finally {
            exchange.close();
        }
    }

    /** Does the gateway's part for one request and returns the signed answer. */
    private String answer(String header, String body, String sign) {
        JSONObject headerJson = JSONObject.fromObject(header);
        JSONObject bodyJson = JSONObject.fromObject(body);
        String terminalId = headerJson.optString("terminalId");
        String code = "0000";
        String message = "成功";
        if (!verify(terminalId, header + body, sign)) {
            code = "S001";
            message = "验签失败";
        } else {
            String sm4Key = null;
            try {
                sm4Key = new String(SM2.decrypt(encryptPrivateKey, Hex.hexToBytes(headerJson.optString("dgtlEnvlp"))), StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                code = "S002";
                message = "数字信封解密失败";
            }
            for (int i = 0; sm4Key != null && i < ENCRYPTED.length; i++) {
                if (bodyJson.has(ENCRYPTED[i])) {
                    try {
                        System.out.println(ENCRYPTED[i] + "：" + SM4.decryptEcb(sm4Key, bodyJson.getString(ENCRYPTED[i])));
                    } catch (RuntimeException e) {
                        code = "S003";
                        message = "敏感信息解密失败：" + ENCRYPTED[i];
                    }
                }
            }
        }
        System.out.println("应答：" + code + " " + message);

        Map<String, String> answerHeader = new LinkedHashMap<String, String>();
        answerHeader.put("memberId", headerJson.optString("memberId"));
        answerHeader.put("terminalId", terminalId);
        answerHeader.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        Map<String, String> answerBody = new LinkedHashMap<String, String>();
        answerBody.put("trans_id", bodyJson.optString("trans_id"));
        answerBody.put("resp_code", code);
        answerBody.put("resp_msg", message);
        Map<String, String> answer = new LinkedHashMap<String, String>();
        answer.put("header", JSONObject.fromObject(answerHeader).toString());
        answer.put("body", JSONObject.fromObject(answerBody).toString());
        answer.put("sign", Hex.bytesToHex(SM2.sign0(terminalId.getBytes(StandardCharsets.UTF_8), signPrivateKey,
                (answer.get("header") + answer.get("body")).getBytes(StandardCharsets.UTF_8))));
        return JSONObject.fromObject(answer).toString();
    }

    /** Checks the merchant's signature over header + body, with the terminal ID as the user ID. */
    private boolean verify(String terminalId, String data, String sign) {
        try {
            return SM2.verify(terminalId.getBytes(StandardCharsets.UTF_8), merchantSignPublicKey,
                    data.getBytes(StandardCharsets.UTF_8), sign);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(Streams.readAll(in), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
