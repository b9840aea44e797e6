/*
 * Posts a map as a UTF-8 URL-encoded form and returns the whole response body decoded as UTF-8.
 * Pairs follow the map's iteration order, and the connection is disconnected in every case, even
 * when writing or reading throws.
 */
package com.pellavio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.bouncycastle.util.io.Streams;

/**
 * 说明:HTTP请求工具
 */
public class HttpUtil {

    /**
     * 以表单(application/x-www-form-urlencoded, UTF-8)方式提交请求
     * @param url  请求地址
     * @param form 表单数据
     * @return 返回内容
     */
    public static String RequestForm(String url, Map<String, String> form) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            // The separator goes only between pairs, so {a=1, b=2} becomes a=1&b=2.
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Output must be enabled before getOutputStream, or that call throws.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(query.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // For an error status HttpURLConnection throws IOException here, so non-2xx answers
            // never reach the caller as text.
            InputStream in = conn.getInputStream();
            try {
                return new String(Streams.readAll(in), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
