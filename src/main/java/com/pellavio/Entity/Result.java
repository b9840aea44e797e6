/*
 * Plain holder for one transaction reply: header and body JSON text plus a hex signature, set and
 * read through getters and setters without any checks.
 */
package com.pellavio.Entity;

/**
 * 说明:交易返回结果
 */
public class Result {

    private String header;//返回头(Json串)
    private String body;//返回体(Json串)
    private String sign;//返回签名(16进制)

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
