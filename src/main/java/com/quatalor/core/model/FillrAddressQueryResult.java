/*
 * Holds one address prediction that Gson fills from a JSON object by the keys place_id,
 * formatted_address and description, and exposes it through the AutocompletePrediction interface.
 * The full and primary text both come from getHumanReadableAddress, which picks the formatted
 * address when it has text and the description otherwise.
 */
package com.quatalor.core.model;

import android.text.style.CharacterStyle;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Class to encapsulate a Google API address query response on server. This is based on the web service
 * request, "https://developers.google.com/places/web-service/autocomplete"
 */
public class FillrAddressQueryResult implements Serializable, AutocompletePrediction {

    /**
     * Gson sets only the keys present in the JSON, so a missing key leaves its field null.
     */
    @SerializedName("place_id")
    private String placeId = null;

    @SerializedName("formatted_address")
    private String formattedAddress = null;

    @SerializedName("description")
    private String description = null;

    /**
     * Get methods
     */
    public String getDescription() { return description; }
    public String getFormattedAddress() { return formattedAddress; }
    @Override
    public String getPlaceId() { return placeId; }

    @Override
    public List<Integer> getPlaceTypes() {
        // Every result reports this same single place type, whatever its content.
        return Collections.singletonList(1021);
    }

    @Override
    public CharSequence getFullText(CharacterStyle characterStyle) {
        // The style argument is ignored, so the returned text carries no spans.
        return getHumanReadableAddress();
    }

    @Override
    public CharSequence getPrimaryText(CharacterStyle characterStyle) {
        return getHumanReadableAddress();
    }

    @Override
    public CharSequence getSecondaryText(CharacterStyle characterStyle) {
        //Noop
        return "";
    }

    @Override
    public AutocompletePrediction freeze() {
        // Returns this same instance rather than a copy.
        return this;
    }

    @Override
    public boolean isDataValid() {
        // Invalid when both texts are empty or missing; for example, formatted address "" and
        // description null gives false.
        return getHumanReadableAddress() != null && !getHumanReadableAddress().isEmpty();
    }

    public String getHumanReadableAddress() {
        // Example: formatted address "" and description "12 Main St" yields "12 Main St".
        return (formattedAddress != null && !formattedAddress.isEmpty()) ? getFormattedAddress() : getDescription();
    }
}
