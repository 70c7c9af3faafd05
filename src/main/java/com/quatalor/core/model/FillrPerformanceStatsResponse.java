/*
 * Carries the "result" string from a performance stats reporting response through the model and
 * Parcelable interfaces; it always validates and has an empty display name.
 */
package com.quatalor.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatalor.core.apiclientv2.ConsumerAPIClientParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to encapsulate the performance stats reporting response
 */
public class FillrPerformanceStatsResponse extends ModelBase{

    /**
     * The empty default holds only until a constructor runs, and both constructors replace it.
     */
    private String result = "";

    @Override
    public String getDisplayName() {
        return "";
    }

    public String getResult() {
        return result;
    }

    public FillrPerformanceStatsResponse(JSONObject responseObj, ConsumerAPIClientParams clientParams) throws JSONException {
        // getString throws JSONException when "result" is missing, so construction fails rather
        // than keeping the empty default; Android's JSONObject coerces a number such as 200 to
        // "200". The client parameters are not used.
        result = responseObj.getString("result");
    }

    @Override
    protected boolean onValidate() {
        return true;
    }

    /**
     * Implements the Parcelable interface...
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the result string goes into the parcel, read back by the Parcel constructor.
        dest.writeString(result);
    }
    protected FillrPerformanceStatsResponse(Parcel in) {
        this.result = in.readString();
    }
    public static final Parcelable.Creator<FillrPerformanceStatsResponse> CREATOR = new Parcelable.Creator<FillrPerformanceStatsResponse>() {
        public FillrPerformanceStatsResponse createFromParcel(Parcel source) {
            return new FillrPerformanceStatsResponse(source);
        }
        public FillrPerformanceStatsResponse[] newArray(int size) {
            return new FillrPerformanceStatsResponse[size];
        }
    };

}
