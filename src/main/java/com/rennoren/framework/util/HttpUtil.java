/*
 * Minimal blocking HTTP POST client over HttpURLConnection that returns fastjson objects. post
 * sends a JSON body, and uploadImage sends a multipart form with a module field and a file. Both
 * obtain their connection from open, which sets POST, output mode and timeouts, and both parse the
 * reply with readJson. Each call blocks for up to the connect and read timeouts, so it has to run
 * off the main thread.
 */
package com.rennoren.framework.util;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HttpUtil {

    /**
     * In milliseconds: 10 s to connect and 30 s for each blocking read.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * 以JSON请求体POST，data为null时发送{}；网络不通或返回的不是JSON时返回null
     */
    public static JSONObject post(String url, JSONObject data) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            String body = data == null ? "{}" : data.toJSONString();
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            return readJson(conn);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * multipart/form-data上传图片，文本字段module，文件字段file；返回的不是JSON时返回null
     */
    public static JSONObject uploadImage(String url, String module, File file) throws IOException {
        // A random UUID as the boundary makes a clash with the file's bytes practically
        // impossible.
        String boundary = UUID.randomUUID().toString();
        // Guessed from the file extension only; for example, photo.jpg gives image/jpeg, and an
        // unknown extension falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (type == null) {
            type = "application/octet-stream";
        }
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            // Each part starts with --boundary and CRLF, and its headers end with a blank line.
            // The module text part comes before the file part.
            String head = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"module\"\r\n\r\n"
                    + module + "\r\n"
                    + "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + type + "\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.UTF_8));
            copy(new FileInputStream(file), out);
            // The leading CRLF ends the file bytes, and the trailing -- marks the closing
            // boundary. Unlike in post, IOExceptions propagate from this method, while disconnect
            // still runs.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.close();
            return readJson(conn);
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        return conn;
    }

    /**
     * 读取响应(错误状态码时读错误流)并解析为JSON，不是JSON对象时返回null
     */
    private static JSONObject readJson(HttpURLConnection conn) throws IOException {
        // Statuses of 400 and above are read from the error stream, so a JSON error body is
        // returned instead of thrown. getErrorStream can be null, which yields null here.
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copy(in, bos);
        try {
            // The body is decoded as UTF-8 whatever charset the response declares.
            return JSONObject.parseObject(new String(bos.toByteArray(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 复制后关闭输入流
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Only the input is closed. The output stays with the caller: post and uploadImage
            // close their request streams themselves, and a ByteArrayOutputStream needs no
            // closing.
            in.close();
        }
    }

}
