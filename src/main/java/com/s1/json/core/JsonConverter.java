/*
 * One Gson instance serves every call; Gson instances may be shared across threads.
 */
package com.s1.json.core;

import com.google.gson.Gson;

/**
 * JSON to and from objects, over Gson.
 */
public class JsonConverter {
    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
