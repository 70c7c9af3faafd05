/*
 * Names the page events a widget can report, maps their short names back to constants, and marks
 * which events need JSON data; LOAD is the only one that accepts null data.
 */
package com.quatalor.browsersdk.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public enum FillrWidgetPageEvent {
    LOAD("load", false),
    CLICK("click", true),
    CLOSE("close", true),
    NAVIGATION("navigation", true);

    private final String name;
    private final boolean jsonRequired;

    private static final String PREFIX = "page-";
    private static final Map<String, FillrWidgetPageEvent> VALUES = new HashMap<>();

    static {
        for (FillrWidgetPageEvent event: values()) {
            VALUES.put(event.getName(), event);
        }
    }

    FillrWidgetPageEvent(String name, boolean jsonRequired) {
        this.name = name;
        this.jsonRequired = jsonRequired;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return PREFIX + getName();
    }

    public boolean isValidWithJson(JSONObject data) {
        return !jsonRequired || data != null;
    }

    public static FillrWidgetPageEvent eventForName(String name) {
        // Accepts both "page-click" and "click", which both return CLICK. replace removes every
        // "page-" in the name, not only the leading one, and a null or unknown name returns null.
        if (name != null && name.startsWith(PREFIX)) {
            name = name.replace(PREFIX, "");
        }
        return VALUES.get(name);
    }
}
