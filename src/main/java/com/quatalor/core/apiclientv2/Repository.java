/*
 * Passes each request unchanged to the ConsumerAPIClient given at construction, with no logic,
 * caching or error handling of its own. The calls cover mapping-field lookups, place search and
 * details, address parsing and fill performance stats. Every method returns void, so no result
 * comes back through this class. Overloads differ only in trailing arguments, such as a locale
 * string or an untrained-fill flag, and each goes to the matching client overload.
 */
package com.quatalor.core.apiclientv2;

import android.content.Context;

import net.nordedex.schema.Element;

import org.json.JSONObject;

public class Repository {

    /**
     * Package-private and set only by the constructor, so a null client makes every method here
     * throw NullPointerException.
     */
    ConsumerAPIClient consumerAPIClient;

    public Repository(ConsumerAPIClient consumerAPIClient) {
        this.consumerAPIClient = consumerAPIClient;
    }

    public void getMappingFields(String key, int mappingID, JSONObject json, Context context) {
        consumerAPIClient.getMappingFields(key, mappingID, json, context);
    }

    public void getPlaceDetails(String placeID, int requestID, String clientLocaleString, Element element) {
        consumerAPIClient.getPlaceDetails(placeID, requestID, clientLocaleString, element);
    }

    public void parseAddressToParams(String key, int mappingID, JSONObject json, Element element) {
        consumerAPIClient.parseAddressToParams(key, mappingID, json, element);
    }

    public void searchForPlaceByQuery(String query, int requestID, String clientLocaleString, Element element) {
        consumerAPIClient.searchForPlaceByQuery(query, requestID, clientLocaleString, element);
    }

    public void sendFillPerformanceStat(String key, int mappingID, JSONObject json) {
        consumerAPIClient.sendFillPerformanceStat(key, mappingID, json);
    }

    public void getMappingFields(String key, int mappingID, JSONObject json, Context context, String clientLocaleString) {
        consumerAPIClient.getMappingFields(key, mappingID, json, context, clientLocaleString);
    }

    public void parseAddressToParams(String key, int mappingID, JSONObject json, Element element, String clientLocaleString) {
        consumerAPIClient.parseAddressToParams(key, mappingID, json, element, clientLocaleString);
    }

    /**
     * This is the widest overload, but the shorter getMappingFields forms call their own client
     * overloads rather than this one.
     */
    public void getMappingFields(String key, int mappingID, JSONObject json, Context context, String clientLocaleString, boolean isFillUntrained) {
        consumerAPIClient.getMappingFields(key, mappingID, json, context, clientLocaleString, isFillUntrained);
    }

}
