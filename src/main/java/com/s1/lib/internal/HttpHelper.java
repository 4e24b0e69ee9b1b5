/*
 * Runs the request on RequestExecutor's thread pool and hands the result to deliver. deliver turns
 * the payment SDK's ServerError into this library's ServerError for onFailure and passes anything
 * else to onSuccess. The callback therefore runs on the pool thread, not the main thread.
 */
package com.s1.lib.internal;

import com.privebex.lib.internal.RequestExecutor;

import java.util.Map;

/**
 * Requests to an absolute URL, in the background; the answer as RequestExecutor gives it.
 */
public class HttpHelper {
    public static void request(final String method, final String url, final Map<String, ?> params, final int flags,
                               final Class<?> cls, final RequestCallback callback) {
        RequestExecutor.getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                deliver(RequestExecutor.makeUrlRequest(method, url, params, cls), callback);
            }
        });
    }

    static void deliver(Object result, RequestCallback callback) {
        // With a null callback the result is dropped.
        if (callback == null) return;
        if (result instanceof com.privebex.lib.internal.ServerError) {
            com.privebex.lib.internal.ServerError e = (com.privebex.lib.internal.ServerError) result;
            // Copies code and detail, since the two ServerError classes share field names but not
            // a type.
            callback.onFailure(new ServerError(e.err_code, e.err_detail));
        } else {
            callback.onSuccess(result);
        }
    }
}
