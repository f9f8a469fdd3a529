package com.atlassian.bandana;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the CI server's settings store, in memory: values by context and key.
 */
public class BandanaManager {
    private final Map<BandanaContext, Map<String, Object>> values = new ConcurrentHashMap<>();

    public Object getValue(BandanaContext context, String key) {
        return values.getOrDefault(context, new ConcurrentHashMap<>()).get(key);
    }

    public void setValue(BandanaContext context, String key, Object value) {
        values.computeIfAbsent(context, c -> new ConcurrentHashMap<>()).put(key, value);
    }
}
