/*
 * Sends one HTTP request and reads the whole answer into a ResponseResultObject, holding the
 * status and the text. It never throws: any failure leaves the state at FAILED (-1). CalbeDexV2API
 * uploads its records through _requestCDNData.
 */
package com.calbedex.v2.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP for the analytics SDK: the address check and the record upload.
 */
public class HttpClientRequest {
    public static class ResponseWrapper {
        public static final int OK = 200;
        public static final int FAILED = -1;
    }

    public static class ResponseResultObject {
        /**
         * Starts at FAILED, so a result from a request that threw before any status arrived
         * reports -1.
         */
        public int responseState = ResponseWrapper.FAILED;
        public String jsonStr;
    }

    /** A request with an optional JSON body; the answer's state is the HTTP status, -1 for none. */
    public static ResponseResultObject _requestCDNData(String url, String method, String body) {
        ResponseResultObject result = new ResponseResultObject();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod(method);
            // With a null body nothing is written, so the call suits GET or HEAD, and no
            // Content-Type header is set.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            result.responseState = conn.getResponseCode();
            // Statuses from 400 upward are read from the error stream, which may be null. The null
            // check below then leaves the text empty.
            InputStream in = result.responseState < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) text.write(buf, 0, n);
                in.close();
            }
            // When no stream was read, jsonStr is "" and not null.
            result.jsonStr = text.toString("UTF-8");
        } catch (Exception e) {
            // An exception at any step, even while reading the body after a 200 arrived, resets
            // the state to -1. In that case jsonStr stays null unless it was already set.
            result.responseState = ResponseWrapper.FAILED;
        }
        return result;
    }
}
