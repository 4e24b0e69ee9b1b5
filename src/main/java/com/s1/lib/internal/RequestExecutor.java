/*
 * Unlike HttpHelper, takes a server path and passes flags to the payment SDK's makeBlockRequest;
 * the result then goes through HttpHelper.deliver, so errors arrive as this library's ServerError,
 * on the pool thread.
 */
package com.s1.lib.internal;

import java.util.Map;

/**
 * Requests to a path of the SDK server, in the background; a typed answer is parsed by Gson.
 */
public class RequestExecutor {
    public static void request(final String method, final String path, final Map<String, ?> params, final int flags,
                               final Class<?> cls, final RequestCallback callback) {
        com.privebex.lib.internal.RequestExecutor.getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpHelper.deliver(com.privebex.lib.internal.RequestExecutor.makeBlockRequest(method, path, params, flags, cls), callback);
            }
        });
    }
}
