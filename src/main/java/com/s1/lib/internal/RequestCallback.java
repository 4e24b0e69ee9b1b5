/*
 * For a non-null callback, HttpHelper.deliver calls exactly one of these per request, on the
 * worker thread.
 */
package com.s1.lib.internal;

public interface RequestCallback {
    void onSuccess(Object result);

    void onFailure(ServerError error);
}
