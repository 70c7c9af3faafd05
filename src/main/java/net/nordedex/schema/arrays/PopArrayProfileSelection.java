/*
 * Pairs a map from path keys to lists of profile array elements with a map from path keys to
 * extension array counts, and carries both across parcels. shouldUserSelectElements reports
 * whether any profile list holds more elements than its extension count. getFirstElementPath and
 * getNextElementPath walk the profile map's keys one at a time and record each returned key in
 * processedElements. The first call restarts the walk, and each later call returns a key that has
 * not been returned yet.
 */
package net.nordedex.schema.arrays;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatalor.core.model.ModelBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.nordedex.schema.Element;

public class PopArrayProfileSelection extends ModelBase
{
	public static final Parcelable.Creator<PopArrayProfileSelection> CREATOR = new Parcelable.Creator<PopArrayProfileSelection>()
	{
		@Override
		public PopArrayProfileSelection createFromParcel( final Parcel source )
		{
			return new PopArrayProfileSelection( source );
		}

		@Override
		public PopArrayProfileSelection[] newArray( final int size )
		{
			return new PopArrayProfileSelection[ size ];
		}
	};

	private Map< String, ArrayList< Element > > allProfileArrayElement = null;
	private Map< String, Integer > extensionArrayElements = null;

	/**
	 * Keys already returned by the path walk. The list is parcelled too, so a restored object
	 * resumes the walk where it stopped.
	 */
	private ArrayList< String > processedElements = new ArrayList< String >();

	public PopArrayProfileSelection( final Map< String, ArrayList< Element > > profileArrays, final Map< String, Integer > extensionArrays )
	{
		allProfileArrayElement = profileArrays;
		extensionArrayElements = extensionArrays;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public Map< String, Integer > getExtensionArrays()
	{
		return extensionArrayElements;
	}

	public Map< String, Element > getExtractedProfileElements( final String pathKey )
	{
		ArrayList< Element > arrElements = allProfileArrayElement.get( pathKey );
		// Re-keys the list stored under pathKey by each element's own path key, in list order. A
		// later element with a duplicate path key replaces the earlier value but keeps the first
		// entry's position.
		Map< String, Element > mapPathAndElement = new LinkedHashMap< String, Element >();

		for(Element element : arrElements){
			mapPathAndElement.put( element.getPathKey(), element );
		}

		return mapPathAndElement;
	}

	@Override
	public String getDisplayName()
	{
		return null;
	}

	public String getFirstElementPath()
	{
		processedElements.clear();
		for(String path : allProfileArrayElement.keySet()){
			if(!processedElements.contains( path )){
				processedElements.add( path );
				return path;
			}
		}
		return null;
	}

	public String getNextElementPath()
	{
		// Returns null once every key has been returned.
		for(String path : allProfileArrayElement.keySet()){
			if(!processedElements.contains( path )){
				processedElements.add( path );
				return path;
			}
		}
		return null;
	}

	public Map< String, ArrayList< Element > > getProfileElements()
	{
		return allProfileArrayElement;
	}

	@Override
	protected boolean onValidate()
	{
		return allProfileArrayElement != null && extensionArrayElements != null;
	}

	public boolean shouldUserSelectElements(){

		boolean bReturn = false;
		for(String extArrayKey : extensionArrayElements.keySet()){
			int extArrayCount = extensionArrayElements.get( extArrayKey );
			ArrayList< Element > profileElements = allProfileArrayElement.get( extArrayKey );
			// Counts {a=2} with a profile list of three elements under "a" give true. Extension
			// keys that have no profile list are skipped.
			if(profileElements != null && profileElements.size() > extArrayCount){
				bReturn = true;
				break;
			}
		}

		return bReturn;
	}

	@Override
	public void writeToParcel( final Parcel dest, final int flags )
	{
		dest.writeSerializable((Serializable) allProfileArrayElement);
		dest.writeSerializable((Serializable) extensionArrayElements);
		dest.writeSerializable( processedElements );
	}

	public PopArrayProfileSelection( final Parcel in )
	{
		// Reads back the two maps and the walk state in the order writeToParcel wrote them.
		allProfileArrayElement = (Map< String, ArrayList< Element > >) in.readSerializable();
		extensionArrayElements = (Map< String, Integer >) in.readSerializable();
		processedElements = (ArrayList< String >) in.readSerializable();
	}
}
