/*
 * Wraps a LinkedHashMap of named values that callers fill with put and read back through keys and
 * get.
 */
package com.taltavik.riextensions.utilities;

import java.util.LinkedHashMap;

/**
 * Named values sent with an analytics event, or handed to ExtensionManager as its ids, kept in
 * the order they were put.
 */
public class EventParams {
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(Object key) {
        return values.get(key);
    }

    public Object[] keys() {
        // Returns a new array on each call, in first-put order; putting a key again replaces its
        // value but keeps its place.
        return values.keySet().toArray();
    }
}
