/*
 * A plain holder with public, mutable fields; toString gives, for example, "ServerError 404: not
 * found".
 */
package com.s1.lib.internal;

/**
 * A failed request: the server's err_code and err_detail, or the HTTP status / -1 for no answer.
 */
public class ServerError {
    public int err_code;
    public String err_detail;

    public ServerError(int code, String detail) {
        err_code = code;
        err_detail = detail;
    }

    @Override
    public String toString() {
        return "ServerError " + err_code + ": " + err_detail;
    }
}
