/*
 * The request is given its signature and nonce, then onSuccuess receives an md5 text or onFail
 * receives a code and message.
 */
package com.s1.lib.internal;

import android.content.Context;

/**
 * A plugin that signs its registration with the SDK server: the signature and nonce it sends,
 * and the server's answer.
 */
public interface RegisterListener {
    String getSign();

    long geNonce();

    void onSuccuess(Context context, String md5);

    void onFail(Context context, int failCode, String msg);
}
