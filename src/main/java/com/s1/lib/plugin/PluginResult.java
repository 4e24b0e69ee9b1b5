/*
 * Immutable: status and data are fixed at construction, and the one-argument constructor leaves
 * data null.
 */
package com.s1.lib.plugin;

/**
 * A Skynet plugin's answer: a status and its data (a map, a bean or text).
 */
public class PluginResult {
    public enum Status {
        OK, ERROR, CANCEL
    }

    private final Status status;
    private final Object data;

    public PluginResult(Status status) {
        this(status, null);
    }

    public PluginResult(Status status, Object data) {
        this.status = status;
        this.data = data;
    }

    public Status getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }

    /** The data as text, or null. */
    public String getMessage() {
        // Null data gives null rather than "null"; a map gives its toString form, such as {k=v}.
        return data == null ? null : data.toString();
    }
}
