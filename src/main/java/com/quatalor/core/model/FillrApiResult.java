/*
 * Wraps the raw string returned by an API call as a Parcelable model; the same string serves as
 * its display name and its toString value.
 */
package com.quatalor.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class to encapsulate the result of an API call
 */
public class FillrApiResult extends ModelBase {
	@Override
	public String getDisplayName() {
		return response;
	}

	private String response;

	public FillrApiResult(String result) {
		response = result;
	}

	@Override
	protected boolean onValidate() {
		// A result is valid only when a response string was given.
		return (response != null);
	}

	/**
	 * Implements the Parcelable interface....
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel holds just this string, which the Parcel constructor reads back; null
		// round-trips as null.
		dest.writeString(response);
	}

	public FillrApiResult(Parcel in) {
        response = in.readString();
	}

	public static final Parcelable.Creator<FillrApiResult> CREATOR = new Parcelable.Creator<FillrApiResult>() {
		public FillrApiResult createFromParcel(Parcel source) {
			return new FillrApiResult(source);
		}

		public FillrApiResult[] newArray(int size) {
			return new FillrApiResult[size];
		}
	};

	@Override
	public String toString() {
		return response;
	}
}
