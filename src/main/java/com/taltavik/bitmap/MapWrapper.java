/*
 * Wraps a HashMap with get, put, remove and lookups, and copies its keys or values into plain
 * Object arrays in the map's unordered iteration order.
 */
package com.taltavik.bitmap;

import com.taltavik.collision.GeometryUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class MapWrapper<T, V> {


    private HashMap<T, V> map;

    public MapWrapper() {
        map = new HashMap<T, V>();
    }

    public V get(T key) {
        return map.get(key);
    }


    /**
     * A key mapped to null is treated like a missing key, so defaultValue is returned in both
     * cases.
     */
    public V getOrDefault(T key, V defaultValue) {
        V value = map.get(key);
        if (value != null) {
            return value;
        } else {
            return defaultValue;
        }
    }

    public Object[] values() {
        Collection<V> collection = map.values();
        Iterator<V> vIt = collection.iterator();

        // The array starts at the map's size; growArray adds one slot only if iteration yields
        // more values than that.
        V[] vals = (V[]) new Object[map.size()];
        int i = 0;
        while (vIt.hasNext()) {
            if (i >= vals.length) {
                vals = (V[]) GeometryUtils.growArray(vals, 1);
            }
            vals[i++] = vIt.next();
        }

        return vals;
    }

    public V remove(T key) {
        return map.remove(key);
    }

    /**
     * An existing key is overwritten by the new value.
     */
    public void put(T key, V value) {
        if (map.containsKey(key)) {

        }
        map.put(key, value);

    }

    public Object[] keys() {
        Set<T> set = map.keySet();
        Iterator<T> setIt = set.iterator();
        int i = 0;
        // Keys are copied in HashMap iteration order, which does not follow insertion order.
        T[] keys = (T[]) new Object[map.size()];
        while (setIt.hasNext()) {
            T current = setIt.next();
            keys[i] = current;
            i++;
        }
        return keys;
    }

    public void clear() {
        map.clear();
    }

    public boolean containsKey(T key) {
        return map.containsKey(key);
    }

    @Override
    public String toString() {
        return map.toString();
    }


}
