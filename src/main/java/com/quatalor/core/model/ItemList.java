/*
 * Abstract base for paged model lists built from one or more JSON arrays. The main constructor
 * walks every array, asks the subclass's onCreateItem to build each non-null entry, keeps items
 * that are non-null and valid, sorts them when a comparator is given, and stores page and record
 * count with them. An empty result is stored as a null list, which get, size and remove all allow
 * for. Subclasses supply the class loader used to read items back from a parcel.
 */
package com.quatalor.core.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ItemList <T extends ModelBase> extends ModelBase implements Parcelable {

	/**
	 * Null whenever there are no items; size then returns 0 and get returns null.
	 */
	protected List<T> mList = null;
	protected int mPage = 0;
	protected int mRecs = 0;

	/**
	 * The single-array constructors pass order 0 and no comparator, so items keep array order.
	 */
	public ItemList(int page, int recs, JSONArray dataObj, Context context) throws JSONException, UnsupportedEncodingException {
		this(page, recs, 0, null, null, context, dataObj);
	}

	public ItemList(int page, int recs, JSONArray dataObj, Context context, String gigyaID) throws JSONException, UnsupportedEncodingException {
		this(page, recs, 0, null, gigyaID, context, dataObj);
	}

	/**
	 * The array's position n is passed to onCreateItem as index, so with two arrays the entries of
	 * the second receive index 1.
	 */
	public ItemList(int page, int recs, int order, Comparator<T> comparator, String gigyaID, Context context, JSONArray... dataObjs) throws JSONException, UnsupportedEncodingException {
		List<T> list = new ArrayList<T>();
		if (dataObjs != null) {
			for (int n = 0; n < dataObjs.length; n++) {
				JSONArray dataObj = dataObjs[n];
				if (dataObj != null) {
					for (int i = 0; i < dataObj.length(); ++i) {
						if (!dataObj.isNull(i)) {
							T item = (T) onCreateItem(order, dataObj.getJSONObject(i), n, gigyaID, context);
							if (item != null && item.isValid()) {
								list.add(item);
							}
						}
					}
				}
			}
		}

		// Collections.sort is stable, so items that compare equal keep the order in which the
		// arrays supplied them.
		if (null != comparator) {
			Collections.sort(list, comparator);
		}

		_setItemList(page, recs, list);
	}

	protected abstract ClassLoader onGetItemClassLoader();

	protected abstract T onCreateItem(int order, JSONObject dataObj, int index, String gigyaID, Context context) throws JSONException, UnsupportedEncodingException;

	private void _setItemList(int page, int recs, List<T> list) {
		mPage = page;
		mRecs = recs;
		// An empty list is stored as null, so equals treats it like a list read from a parcel with
		// no items.
		if (list.size() > 0) {
			mList = list;
		} else {
			mList = null;
		}
	}

	@Override
	public boolean onValidate() {
		return true;
	}

	public T get(int index) {
		// Out-of-range or negative indexes return null instead of throwing; get(3) on three items
		// returns null.
		if (mList != null && index >= 0 && index < mList.size()) {
			return mList.get(index);
		}

		return null;
	}

	public int size() {
		return (mList != null ? mList.size() : 0);
	}

	public int getPage() {
		return mPage;
	}

	public int getNumRecs() {
		return mRecs;
	}

	/**
	 * Later items shift down by one after a removal.
	 */
	protected void remove(int index) {
		if (mList != null && index >= 0 && index < mList.size()) {
			mList.remove(index);
		}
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
		// The write order page, record count, list must match the read order in the Parcel
		// constructor.
		dest.writeInt(mPage);
		dest.writeInt(mRecs);
		dest.writeList(mList);
	}

	/**
	 * A null parcel leaves page 0, record count 0 and a null list; an empty parcelled list also
	 * stays null.
	 */
	public ItemList(Parcel in) {
		if (in != null) {
			mPage = in.readInt();
			mRecs = in.readInt();
			List<T> list = new ArrayList<T>();
			in.readList(list, onGetItemClassLoader());
			if (list.size() > 0) {
				mList = list;
			}
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the same three fields that equals compares, so equal lists get equal hash
		// codes.
		result = prime * result + ((mList == null) ? 0 : mList.hashCode());
		result = prime * result + mPage;
		result = prime * result + mRecs;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Any ItemList subclass passes this check, so lists of different subclasses with equal
		// items, page and record count are equal.
		if (!(obj instanceof ItemList<?>)) {
			return false;
		}
		@SuppressWarnings("rawtypes")
		ItemList other = (ItemList) obj;
		if (mList == null) {
			if (other.mList != null) {
				return false;
			}
		} else if (!mList.equals(other.mList)) {
			return false;
		}
		if (mPage != other.mPage) {
			return false;
		}
		if (mRecs != other.mRecs) {
			return false;
		}
		return true;
	}
}
