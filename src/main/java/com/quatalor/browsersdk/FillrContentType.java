/*
 * Each constant carries the MIME string that getMime returns; EVENT_CONTENT uses a vendor-specific
 * JSON type.
 */
package com.quatalor.browsersdk;

/**
 * Content types the SDK tells apart in intercepted responses: pages, and the page events its
 * widget posts.
 */
public enum FillrContentType {
    HTML_CONTENT("text/html"),
    EVENT_CONTENT("application/vnd.fillr.event+json");

    private final String mime;

    FillrContentType(String mime) {
        this.mime = mime;
    }

    public String getMime() {
        return mime;
    }
}
