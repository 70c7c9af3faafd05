// Stand-in for React Native: makes bridge maps and arrays, and turns values into and out of JSON,
// the form in which the replay hands arguments to modules and prints what they send back.
package com.facebook.react.bridge;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray createArray() {
    return new WritableNativeArray();
  }

  /** A Bundle as a bridge map, nested bundles as nested maps. */
  public static WritableMap fromBundle(Bundle bundle) {
    WritableNativeMap map = new WritableNativeMap();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      // Other values go in unconverted; React Native's fromBundle also turns arrays and lists into
      // bridge arrays and throws on types it cannot convert.
      map.put(key, value instanceof Bundle ? fromBundle((Bundle) value) : value);
    }
    return map;
  }

  /** A JSON value as the bridge hands it to a module: objects and arrays as bridge types. */
  public static Object fromJson(Object json) throws JSONException {
    if (json instanceof JSONObject) {
      JSONObject object = (JSONObject) json;
      WritableNativeMap map = new WritableNativeMap();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, fromJson(object.get(key)));
      }
      return map;
    }
    if (json instanceof JSONArray) {
      JSONArray array = (JSONArray) json;
      WritableNativeArray list = new WritableNativeArray();
      for (int i = 0; i < array.length(); i++) {
        list.push(fromJson(array.get(i)));
      }
      return list;
    }
    if (json instanceof Number) {
      return ((Number) json).doubleValue();
    }
    return json == JSONObject.NULL ? null : json;
  }

  static Object toJava(Object value) {
    if (value instanceof ReadableMap) {
      return ((ReadableMap) value).toHashMap();
    }
    if (value instanceof ReadableArray) {
      return ((ReadableArray) value).toArrayList();
    }
    return value;
  }

  /** Any value a module sends to JS, as JSON text. */
  public static String toJson(Object value) {
    Object json = wrap(value);
    return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
  }

  private static Object wrap(Object value) {
    if (value instanceof Bundle) {
      value = fromBundle((Bundle) value);
    }
    if (value instanceof WritableNativeMap || value instanceof WritableNativeArray) {
      value = toJava(value);
    }
    if (value instanceof Map) {
      JSONObject object = new JSONObject();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        try {
          object.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
        } catch (JSONException e) {
          throw new IllegalArgumentException(e);
        }
      }
      return object;
    }
    if (value instanceof List || value instanceof Object[]) {
      JSONArray array = new JSONArray();
      for (Object item : value instanceof List ? (List<?>) value : Arrays.asList((Object[]) value)) {
        array.put(wrap(item));
      }
      return array;
    }
    return value == null ? JSONObject.NULL : value;
  }
}
