/*
 * Map whose operations all delegate to one private LinkedHashMap, so iteration and serialized
 * output follow insertion order. AbstractMap builds the remaining Map methods on entrySet and the
 * overridden calls.
 */
package com.norvevo.jwt.impl;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map<String, Object> backed by a LinkedHashMap (keeps insertion order for JSON output).
 */
public class JwtMap extends AbstractMap<String, Object> {

    private final Map<String, Object> map;

    public JwtMap() {
        this.map = new LinkedHashMap<String, Object>();
    }

    public JwtMap(Map<String, Object> map) {
        // The input is copied, so later changes to the caller's map do not show through; a null
        // map gives an empty one.
        this.map = map == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>(map);
    }

    /** 取字符串值; null when absent */
    public String getString(String name) {
        Object v = map.get(name);
        // Non-string values are turned into text, for example the number 42 becomes "42".
        return v == null ? null : String.valueOf(v);
    }

    /** 设值; a null value removes the key */
    public void setValue(String name, Object value) {
        if (value == null) {
            map.remove(name);
        } else {
            map.put(name, value);
        }
    }

    @Override
    public Object put(String key, Object value) {
        // Unlike setValue, put stores a null value as an entry instead of removing the key.
        return map.put(key, value);
    }

    @Override
    public Object get(Object key) {
        return map.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public Object remove(Object key) {
        return map.remove(key);
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        // Returns the live entry set, so removing through it changes this map.
        return map.entrySet();
    }
}
