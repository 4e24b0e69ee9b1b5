/*
 * The only way to build a TokenRequest from outside its package, whose constructor is
 * package-private.
 */
package com.s1.lib.internal;

import android.content.Context;

public class RequestFactory {
    /** A sign-in request of the type (14: with a QQ open_id). */
    public static TokenRequest create(Context context, int type) {
        return new TokenRequest(context, type);
    }
}
