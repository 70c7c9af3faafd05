/*
 * Converts a ReadableMap into a HashMap typed by the given class, returning null for a null map.
 */
package com.syvato;

import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

public class AfterpayUtils {
    @SuppressWarnings("unchecked")
    public static <T> HashMap<String, T> fromReadableToHashMap(ReadableMap readableMap, Class<T> tClass) {
        if (readableMap != null) {
            HashMap<String, T> stringTHashMap = new HashMap<>();
            HashMap<String, Object> rawHashMap = readableMap.toHashMap();

            for (Map.Entry<String, Object> entry : rawHashMap.entrySet()) {
                // Entries whose values are not instances of tClass are dropped, so asking for
                // String keeps only string values.
                if (tClass.isInstance(entry.getValue())) {
                    stringTHashMap.put(entry.getKey(), tClass.cast(entry.getValue()));
                }
            }
            return stringTHashMap;
        }
        return null;
    }
}
