/*
 * Contract for the SDK's asynchronous API calls. Each method only starts a call, and results
 * arrive later through the listener that the implementation was built with, keyed by the mapping
 * or request id passed in. Where a locale string is given, the implementation sends it as
 * Accept-Language.
 */
package com.quatalor.core.apiclientv2;

import android.content.Context;

import net.nordedex.schema.Element;

import org.json.JSONObject;

/**
 * The SDK's API: field mappings for a form, fill statistics, and address lookups for an element.
 */
public interface ConsumerAPIClient {
    void getMappingFields(String key, int mappingID, JSONObject json, Context context);

    void getMappingFields(String key, int mappingID, JSONObject json, Context context, String clientLocaleString);

    /**
     * In the implementation, isFillUntrained is written into json as "fill_untrained" before the
     * call is sent.
     */
    void getMappingFields(String key, int mappingID, JSONObject json, Context context, String clientLocaleString, boolean isFillUntrained);

    void sendFillPerformanceStat(String key, int mappingID, JSONObject json);

    /**
     * The element's path key, when there is an element, travels with the lookup as its namespace.
     */
    void getPlaceDetails(String placeID, int requestID, String clientLocaleString, Element element);

    void searchForPlaceByQuery(String query, int requestID, String clientLocaleString, Element element);

    void parseAddressToParams(String key, int mappingID, JSONObject json, Element element);

    void parseAddressToParams(String key, int mappingID, JSONObject json, Element element, String clientLocaleString);
}
