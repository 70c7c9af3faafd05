/*
 * Holds a list of Element objects grouped under one primary-key name and value, and carries them
 * across Android parcels. The key and the value are written as strings and the list as a
 * serializable, and the parcel constructor reads them back in that same order. Validation always
 * succeeds.
 */
package net.nordedex.schema.arrays;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatalor.core.model.ModelBase;

import java.util.ArrayList;

import net.nordedex.schema.Element;

public class PopArrayGroupedElements extends ModelBase
{
	public static final Parcelable.Creator<PopArrayGroupedElements> CREATOR = new Parcelable.Creator<PopArrayGroupedElements>()
	{
		@Override
		public PopArrayGroupedElements createFromParcel(final Parcel in)
		{
			return new PopArrayGroupedElements(in);
		}

		@Override
		public PopArrayGroupedElements[] newArray(final int size)
		{
			return new PopArrayGroupedElements[size];
		}
	};

	private ArrayList< Element > mGroupedElements = null;
	private String mstrPrimaryKey = null;
	private String mstrPrimaryKeyValue = null;

	/**
	 * Starts with an empty list, so getGroupedElements returns a list that callers can add to
	 * straight away.
	 */
	public PopArrayGroupedElements( final String primaryKey, final String primaryKeyValue )
	{
		mstrPrimaryKey = primaryKey;
		mstrPrimaryKeyValue = primaryKeyValue;
		mGroupedElements = new ArrayList< Element >();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public String getDisplayName()
	{
		// Joins the key and the value with a comma: key "id" with value "7" gives "id,7", and a
		// null field appears as "null".
		return mstrPrimaryKey + "," + mstrPrimaryKeyValue;
	}

	public ArrayList< Element > getGroupedElements()
	{
		return mGroupedElements;
	}

	public String getPrimaryKey()
	{
		return mstrPrimaryKey;
	}

	public String getPrimaryKeyValue()
	{
		return mstrPrimaryKeyValue;
	}

	@Override
	protected boolean onValidate()
	{
		return true;
	}

	public void setGroupedElements( final ArrayList< Element > arrayElements )
	{
		// Stores the caller's list reference, so later changes the caller makes to that list show
		// up here.
		mGroupedElements = arrayElements;
	}

	public void setPrimaryKey( final String primaryKey )
	{
		mstrPrimaryKey = primaryKey;
	}

	public void setPrimaryKeyValue( final String primaryKeyValue )
	{
		mstrPrimaryKeyValue = primaryKeyValue;
	}

	@Override
	public void writeToParcel( final Parcel dest, final int flags )
	{
		dest.writeString( mstrPrimaryKey );
		dest.writeString( mstrPrimaryKeyValue );
		dest.writeSerializable( mGroupedElements );
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them, so changing either method's order
	 * breaks the other.
	 */
	public PopArrayGroupedElements( final Parcel in )
	{
		mstrPrimaryKey = in.readString();
		mstrPrimaryKeyValue = in.readString();
		mGroupedElements = ( ArrayList< Element > ) in.readSerializable();
	}
}
