// Stand-in for React Native: a JS object handed to native code.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public interface ReadableMap {
  boolean hasKey(String name);

  String getString(String name);

  Iterator<Map.Entry<String, Object>> getEntryIterator();

  HashMap<String, Object> toHashMap();
}
