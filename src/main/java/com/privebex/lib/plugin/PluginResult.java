/*
 * Pairs a fixed Status with a replaceable message of any type. The message can be read as text, as
 * a numeric type code, or parsed by Gson into a given class.
 */
package com.privebex.lib.plugin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * A plugin's answer: a status and a message, which is text or a JsonObject (message type 2).
 */
public class PluginResult {
    public enum Status {
        OK, ERROR, CANCEL, CREATED_ORDER, WAIT
    }

    private final Status status;
    /**
     * Not final: setRawMessage can replace it later, which also changes what getMessageType
     * returns.
     */
    private Object rawMessage;

    public PluginResult(Status status) {
        this.status = status;
    }

    public PluginResult(Status status, Object message) {
        this.status = status;
        this.rawMessage = message;
    }

    public Status getStatus() {
        return status;
    }

    /** The message as text: a JsonObject's JSON, or null when there is none. */
    public String getMessage() {
        return rawMessage == null ? null : rawMessage.toString();
    }

    public Object getRawMessage() {
        return rawMessage;
    }

    public void setRawMessage(Object rawMessage) {
        this.rawMessage = rawMessage;
    }

    /** 2 for a JsonObject, 1 for any other message, 0 for none. */
    public int getMessageType() {
        // For example, "ok" gives 1, a JsonObject gives 2, and null gives 0. A StringBuilder or a
        // number also gives 1.
        return rawMessage instanceof JsonObject ? 2 : rawMessage == null ? 0 : 1;
    }

    /** The message's JSON as an object of the class. */
    public Object asObject(Class<?> cls) {
        // Parses getMessage's text, so a JsonObject goes through its JSON. A null message yields
        // null, and text that does not match the class makes Gson throw.
        return new Gson().fromJson(getMessage(), cls);
    }
}
