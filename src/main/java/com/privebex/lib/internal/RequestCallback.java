/*
 * Result callback of RequestExecutor.makeRequestInBackground, called on a pool thread.
 */
package com.privebex.lib.internal;

public interface RequestCallback {
    void onSuccess(Object result);

    void onFail(ServerError error);
}
