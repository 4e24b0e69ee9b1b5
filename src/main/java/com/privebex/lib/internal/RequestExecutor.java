/*
 * Blocking HTTP helper with a background variant. makeRequestInBackground runs makeBlockRequest on
 * a shared three-thread pool and routes a ServerError to onFail and anything else to onSuccess.
 * makeBlockRequest prefixes SdkConfig.serverUrl and defers to makeUrlRequest, which does the work.
 * makeUrlRequest never throws: every failure comes back as a ServerError value.
 */
package com.privebex.lib.internal;

import com.google.gson.Gson;
import com.privebex.lib.config.SdkConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the SDK server (SdkConfig.serverUrl + path). The params go in the query (GET) or as
 * a form body (POST). A typed answer is parsed by Gson into the class asked for; a String or null
 * class gives the body. A non-2xx answer or a failed connection gives a ServerError.
 */
public class RequestExecutor {
    /**
     * At most three requests run at once; the rest queue.
     */
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);

    public static ExecutorService getThreadPoolExecutor() {
        return pool;
    }

    public static void makeRequestInBackground(final String method, final String path, final Map<String, ?> params,
                                               final int flags, final Class<?> cls, final RequestCallback callback) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Object result = makeBlockRequest(method, path, params, flags, cls);
                // Without a callback the request is fire-and-forget.
                if (callback == null) return;
                // Callbacks run on the pool thread, not the UI thread.
                if (result instanceof ServerError) callback.onFail((ServerError) result);
                else callback.onSuccess(result);
            }
        });
    }

    /** Returns the answer (typed or text), or a ServerError. */
    public static Object makeBlockRequest(String method, String path, Map<String, ?> params, int flags, Class<?> cls) {
        return makeUrlRequest(method, SdkConfig.serverUrl + path, params, cls);
    }

    /** The same request to an absolute URL. */
    public static Object makeUrlRequest(String method, String base, Map<String, ?> params, Class<?> cls) {
        try {
            StringBuilder query = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, ?> e : params.entrySet()) {
                    // Null values are dropped: {a:"1 2", b:null} gives "a=1+2".
                    if (e.getValue() == null) continue;
                    if (query.length() > 0) query.append('&');
                    query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
            }
            boolean post = "POST".equalsIgnoreCase(method);
            // For GET the query goes after "?", or after "&" when the base already has a query;
            // POST leaves the URL bare.
            String url = base + (!post && query.length() > 0 ? (base.contains("?") ? "&" : "?") + query : "");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod(post ? "POST" : "GET");
            // Needs PriveBexCache to exist; if it does not, the exception is caught below and
            // returned as a ServerError with code -1.
            Object agent = PriveBexCache.get().get("user_agent");
            if (agent != null) conn.setRequestProperty("User-Agent", agent.toString());
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // Non-2xx bodies come from the error stream, which may be null and then reads as an
            // empty body.
            InputStream in = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
                in.close();
            }
            String text = body.toString("UTF-8");
            if (code < 200 || code >= 300) {
                ServerError error;
                try {
                    // Uses the server's own error JSON when it parses. Gson gives null for an
                    // empty body and throws on a non-object body, and both fall back to
                    // ServerError(code, body text); a 500 with body "oops" gives ServerError(500,
                    // "oops").
                    error = new Gson().fromJson(text, ServerError.class);
                } catch (Exception e) {
                    error = null;
                }
                return error != null ? error : new ServerError(code, text);
            }
            // An empty 200 body with a bean class gives null, which reaches onSuccess as null.
            if (cls == null || cls == String.class) return text;
            return new Gson().fromJson(text, cls);
        } catch (Exception e) {
            // Connection, timeout and parse failures all become code -1 with the exception
            // message, or "null" when it has none.
            return new ServerError(-1, String.valueOf(e.getMessage()));
        }
    }
}
