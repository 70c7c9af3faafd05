/*
 * Carries the state of one array value being populated: an extension path and value, a profile
 * path, the profile array element and its root array element, a parent index and several flags.
 * The path-building methods fetch or clone elements and re-index their array segments with
 * alterPathForArrays. They then splice the root child's indexed path onto the tail of another
 * path. The object travels through Parcel, and the parcel constructor and writeToParcel handle the
 * fields in the same order.
 */
package net.nordedex.schema.arrays;

import android.os.Parcel;
import android.os.Parcelable;

import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;

public class PopArrayValues implements Parcelable
{
	public static final Parcelable.Creator<PopArrayValues> CREATOR = new Parcelable.Creator<PopArrayValues>()
	{
		@Override
		public PopArrayValues createFromParcel( final Parcel in )
		{
			return new PopArrayValues( in );
		}

		@Override
		public PopArrayValues[] newArray( final int size )
		{
			return new PopArrayValues[size];
		}
	};

	private String extensionKey = null;
	private String profileKey = null;
	private String extensionValue = null;
	private Element arrayElement = null;
	private Element rootElement = null;
	/**
	 * Stays -1 until setArrayInArrayParentIndex is called, and is passed unchanged to
	 * alterPathForArrays.
	 */
	private int parentIndex = -1;
	@SuppressWarnings( "unused" )
	private String arrayParent = null;

	private boolean containsMultipleArrays = false;

	private boolean incrementProfileArray = false;
	private boolean incrementChildArray = false;
	private boolean hasParentIndex = false;

	/**
	 * Copies every field, but the Element references are shared with the source rather than
	 * duplicated.
	 */
	public PopArrayValues( final PopArrayValues popArrayValues )
	{
		extensionKey = popArrayValues.extensionKey;
		profileKey = popArrayValues.profileKey;
		extensionValue = popArrayValues.extensionValue;
		arrayElement = popArrayValues.arrayElement;
		rootElement = popArrayValues.rootElement;
		incrementProfileArray = popArrayValues.incrementProfileArray;
		incrementChildArray = popArrayValues.incrementChildArray;
		parentIndex = popArrayValues.parentIndex;
		arrayParent = popArrayValues.arrayParent;
		containsMultipleArrays = popArrayValues.containsMultipleArrays;
		hasParentIndex = popArrayValues.hasParentIndex;
	}

	public PopArrayValues( final String strExtPath, final String strProfilePath, final String strExtValue, final Element profileArrayElement, final Element rootElement )
	{
		extensionKey = strExtPath;
		profileKey = strProfilePath;
		extensionValue = strExtValue;
		arrayElement = profileArrayElement;
		this.rootElement = rootElement;
	}

	public PopArrayValues( Parcel in )
	{
		extensionKey = in.readString();
		profileKey = in.readString();
		extensionValue = in.readString();
		arrayElement = ( Element ) in.readSerializable();
		rootElement = ( Element ) in.readSerializable();

		// The four flags travel as one boolean array, so the index order here must match
		// writeToParcel.
		boolean[] inclArrays = new boolean[4];
		in.readBooleanArray( inclArrays );
		incrementProfileArray = inclArrays[0];
		incrementChildArray = inclArrays[1];
		containsMultipleArrays = inclArrays[2];
		hasParentIndex = inclArrays[3];
		parentIndex = in.readInt();
		arrayParent = in.readString();
	}

	/**
	 * Builds a leaf path placed at parentIndex in the root array and at nExtensionCount in the
	 * child array. It fetches the extension, root and array elements from profile and re-indexes
	 * the first children of the root and the array elements. It then finds the leaf under the
	 * array child that matches the extension's formatted path, and swaps that leaf path's leading
	 * part for the root child's indexed path.
	 */
	public String constructArrayInArrayPath( int nExtensionCount, Schema profile )
	{
		Element extensionArrayElement = profile.getElement( extensionKey );
		Element rootElementClone = profile.getElement( rootElement.getPathKey() );

		Element arrayElementClone = profile.getElement( arrayElement.getPathKey() );
		Element rootArrayChildElement = rootElementClone.getFirstChildElement();
		rootArrayChildElement.alterPathForArrays( parentIndex );
		String rootArrayPath = rootArrayChildElement.getPathKey();
		Element arrayFirstChild = arrayElementClone.getFirstChildElement();
		arrayFirstChild.alterPathForArrays( nExtensionCount );
		// extensionKey and both stored elements' path keys must resolve in profile, and a matching
		// leaf must exist, because the results are dereferenced without checks.
		Element element = Element.findLeafElement( arrayFirstChild, extensionArrayElement.getFormattedPathKey() );
		String leafPath = element.getPathKey();
		// Cuts the leaf path at the length of the root child's formatted path key and appends the
		// rest to the root child's indexed path.
		return rootArrayPath + leafPath.substring( rootArrayChildElement.getFormattedPathKey().length(), leafPath.length() );
	}

	/**
	 * Follows the same steps as constructArrayInArrayPath but keeps the found leaf's parent path,
	 * so the result names the node that holds the leaf rather than the leaf itself.
	 */
	public String constructImagePath( int nExtensionCount, Schema profile )
	{
		Element extensionArrayElement = profile.getElement( extensionKey );
		Element rootElementClone = profile.getElement( rootElement.getPathKey() );

		Element arrayElementClone = profile.getElement( arrayElement.getPathKey() );
		Element rootArrayChildElement = rootElementClone.getFirstChildElement();
		rootArrayChildElement.alterPathForArrays( parentIndex );
		String rootArrayPath = rootArrayChildElement.getPathKey();
		Element arrayFirstChild = arrayElementClone.getFirstChildElement();
		arrayFirstChild.alterPathForArrays( nExtensionCount );
		Element element = Element.findLeafElement( arrayFirstChild, extensionArrayElement.getFormattedPathKey() );
		String leafPath = element.getParentPathKey();
		return rootArrayPath + leafPath.substring( rootArrayChildElement.getFormattedPathKey().length(), leafPath.length() );
	}

	public String constructParentPath()
	{

		// Works on a clone of the root's first child, re-indexed to parentIndex, and returns that
		// clone's path.
		Element element = rootElement.getFirstChildElement().clone();

		element.alterPathForArrays( parentIndex );

		return element.getPathKey();
	}

	/**
	 * Takes the part of the array element's formatted path beyond the length of the root child's
	 * formatted path, and appends it to the root child's path re-indexed at parentIndex.
	 */
	public String constructPathCount()
	{
		Element element = rootElement.getFirstChildElement().clone();
		String sourcePath = arrayElement.getFormattedPathKey();
		element.alterPathForArrays( parentIndex );
		String suffix = sourcePath.substring( element.getFormattedPathKey().length() );
		return element.getPathKey() + suffix;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public boolean containsMultipleArrays()
	{
		return containsMultipleArrays;
	}

	public Element getArrayElement()
	{
		return arrayElement;
	}

	public String getExtValue()
	{
		return extensionValue;
	}

	public int getExtensionIndex()
	{
		// A result of -1 from extractIndex is mapped to 0, so this method never returns -1.
		int nIndex = ProfileManager.extractIndex( extensionKey );
		return nIndex == -1 ? 0 : nIndex;
	}

	public String getExtensionKey()
	{
		return extensionKey;
	}

	public Element getParentArrayElement()
	{
		return rootElement;
	}

	public int getParentIndex()
	{
		return parentIndex;
	}

	public String getProfileKey()
	{
		return profileKey;
	}

	public boolean isHasParentIndex()
	{
		return hasParentIndex;
	}

	public void setArrayInArrayParentIndex( int parentIndex )
	{
		this.parentIndex = parentIndex;
	}

	public void setExtValue( String extensionValue )
	{
		this.extensionValue = extensionValue;
	}

	public void setExtensionKey( String extensionKey )
	{
		this.extensionKey = extensionKey;
	}

	public void setHasParentIndex( boolean hasParentIndex )
	{
		this.hasParentIndex = hasParentIndex;
	}

	public void setIncrementArrayCount( boolean incrementProfileArray )
	{
		this.incrementProfileArray = incrementProfileArray;
	}

	public void setIncrementChildArray( boolean incrementArray )
	{
		incrementChildArray = incrementArray;
	}

	public void setProfileKey( String profileKey )
	{
		this.profileKey = profileKey;
	}

	/**
	 * Returns the flag set by setIncrementArrayCount.
	 */
	public boolean shouldIncrement()
	{
		return incrementProfileArray;
	}

	public boolean shouldIncrementChild()
	{
		return incrementChildArray;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeString( extensionKey );
		dest.writeString( profileKey );
		dest.writeString( extensionValue );
		dest.writeSerializable( arrayElement );
		dest.writeSerializable( rootElement );

		// Writes the flags as one four-slot array, then parentIndex and arrayParent; the parcel
		// constructor reads them back in this same order.
		boolean[] trueArrays = new boolean[4];
		trueArrays[0] = incrementProfileArray;
		trueArrays[1] = incrementChildArray;
		trueArrays[2] = containsMultipleArrays;
		trueArrays[3] = hasParentIndex;
		dest.writeBooleanArray( trueArrays );
		dest.writeInt( parentIndex );
		dest.writeString( arrayParent );
	}

	/**
	 * Setter for the flag, overloading the no-argument getter of the same name.
	 */
	public void containsMultipleArrays( final boolean containsArrays )
	{
		containsMultipleArrays = containsArrays;
	}
}
