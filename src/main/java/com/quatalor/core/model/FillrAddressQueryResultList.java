/*
 * Builds a list of address predictions from the "predictions" entry of a response, mapping each
 * JSON object to a FillrAddressQueryResult with a shared Gson, and keeps the profile element that
 * the request parameters carry under "profile_element". Parcelling writes and reads back only the
 * prediction list, so an instance rebuilt from a parcel has a null selected address.
 */
package com.quatalor.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatalor.core.apiclientv2.ConsumerAPIClientParams;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.nordedex.schema.Element;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to encapsulate a Google API address query response on server. This is based on the web service
 * request, "https://developers.google.com/places/web-service/autocomplete"
 */
public class FillrAddressQueryResultList extends ModelBase implements Serializable {

    /**
     * Static, so one Gson instance serves every list.
     */
    protected static Gson gson = new Gson();
    /**
     * Starts empty, so a response without predictions gives an empty list rather than null.
     */
    private List<FillrAddressQueryResult> mComponentList = new ArrayList<>();
    private Element mSelectedAddress;
    
    /**
     * Get methods
     */
    public List<FillrAddressQueryResult> getAddressQueryResultList() {
        return mComponentList;
    }
    public Element getSelectedAddress() { return mSelectedAddress; }

    /**
     * The cast requires the "profile_element" parameter to be an Element or null, or a
     * ClassCastException is thrown after the predictions are already parsed.
     */
    public FillrAddressQueryResultList(JSONObject responseObj, ConsumerAPIClientParams params) throws JSONException {
        JSONArray predictions = getFilteredJSONArray(responseObj, "predictions");
        extractAddressComponentList(predictions);
        mSelectedAddress = (Element)params.getSpecialParamModelObj("profile_element");
    }

    @Override
    protected boolean onValidate() {
        return true;
    }

    /**
     * A null array leaves the list empty; an entry that is not a JSON object makes getJSONObject
     * throw JSONException and stops construction.
     */
    private void extractAddressComponentList(JSONArray jsonArray) throws JSONException {
        if(jsonArray != null) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject queryResultObj = jsonArray.getJSONObject(i);
                JsonParser parser = new JsonParser();
                // Each org.json object is turned back into text and parsed into a Gson tree so
                // Gson can map it; keys other than the three annotated ones are ignored.
                FillrAddressQueryResult result = gson.fromJson(parser.parse(queryResultObj.toString()), FillrAddressQueryResult.class);
                mComponentList.add(result);
            }
        }
    }

    @Override
    public String getDisplayName() {
        return "";
    }

    /* Parcelable interface implementation */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the prediction list is written, matching what the Parcel constructor reads.
        dest.writeList(mComponentList);
    }
    protected FillrAddressQueryResultList(Parcel in) {
        mComponentList = new ArrayList<FillrAddressQueryResult>();
        in.readList( mComponentList, FillrAddressQueryResult.class.getClassLoader());
    }
    /**
     * Android calls this creator to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<FillrAddressQueryResultList> CREATOR = new Parcelable.Creator<FillrAddressQueryResultList>() {
        public FillrAddressQueryResultList createFromParcel(Parcel source) {
            return new FillrAddressQueryResultList(source);
        }
        public FillrAddressQueryResultList[] newArray(int size) {
            return new FillrAddressQueryResultList[size];
        }
    };
}
