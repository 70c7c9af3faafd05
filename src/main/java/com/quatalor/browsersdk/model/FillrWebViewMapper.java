/*
 * Keeps tracked web views in a concurrent map keyed by each view's id at the moment it was added,
 * so ids coming back from page scripts resolve to views from any thread.
 */
package com.quatalor.browsersdk.model;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tracked web views by the id the page's scripts know them by.
 */
public class FillrWebViewMapper {

    private final Map<String, FillrWebView> views = new ConcurrentHashMap<>();

    public void add(FillrWebView view) {
        views.put(view.getViewId(), view);
    }

    public void remove(FillrWebView view) {
        // Removes by value, so the view goes even if its id changed after it was added, and every
        // key that holds it is dropped.
        views.values().remove(view);
    }

    public FillrWebView getWebViewForId(String viewId) {
        // A null id returns null here, because ConcurrentHashMap rejects null keys.
        return viewId == null ? null : views.get(viewId);
    }

    public FillrWebView getByUUID(UUID viewId) {
        return getWebViewForId(viewId.toString());
    }

    /** The id under which the view is kept, registering it if it is new. */
    public String getWebviewReference(FillrWebView view) {
        // containsValue scans every entry. If two callers race past this check, both put the same
        // view under the same key, so they end in the same state.
        if (!views.containsValue(view)) {
            add(view);
        }
        return view.getViewId();
    }
}
