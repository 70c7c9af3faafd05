/*
 * Lists the API calls. Each constant carries the path that ConsumerAPIClientImp appends to the
 * host it picks, and the constant also decides how the answer body is parsed.
 */
package com.quatalor.core.apiclientv2;

/**
 * The SDK's API calls and their paths under the API host.
 */
public enum APIEndpoint {
    MAPPINGS("/v1/mappings"),
    PERFORMANCE_STATS("/v1/performance-stats"),
    PARSE_ADDRESS("/v1/address/parse"),
    PLACE_DETAILS("/v1/places/details"),
    PLACE_SEARCH("/v1/places/search");

    private final String path;

    APIEndpoint(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
