package net.nordedex.helper.matching;

import android.content.Context;

import com.quatalor.core.ErrorReportHandler;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a simple base class for matching. It either determines if 2 items
 * from the form and profile match or if a simple item from form matches something
 * supported by the profile.
 * This implementation permits the usage of variants aka just matching for what is
 * permitted in form and the profile has only one value.
 */

public abstract class POPMatching {

    private String mStrProfileValue;
    private String mStrFormValue;
    /**
     * Changed only through markInvalid; the provider skips matching for an invalid object.
     */
    private boolean mIsValid = true;

    /**
     * Constructor that sets the value gotten from the classes internal profile and the value in the form being
     * examined for valid matches
     * @param strProfileValue string value for the profile field
     * @param strFormValue string value for the form
     */
    protected POPMatching(String strProfileValue, String strFormValue) {
        super();
        this.mStrProfileValue = strProfileValue;
        this.mStrFormValue = strFormValue;
    }

    /**
     * This function extracts the JSON Object from supplied file id
     * @param ctx passed so that we do not have to expose resource outside of the matching
     * @param resourceId the id of the file being included in the raw group
     * @return copy of the JSON object
     */
    protected JSONObject getMatchingFile(Context ctx, int resourceId)
    {
        // Returns null and marks this object invalid when the resource can't be read or isn't
        // valid JSON.
        JSONObject json = null;
        try {
            InputStream is = ctx.getResources().openRawResource(resourceId);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            String jsonString = new String(buffer);
            json = new JSONObject(jsonString);
        }
        catch (JSONException ex)
        {
            ErrorReportHandler.reportException(ex);
            ex.printStackTrace();

            markInvalid(true);
        } catch (IOException e) {
            ErrorReportHandler.reportException(e);
            e.printStackTrace();

            markInvalid(true);
        }
        return json;
    }
    /**
     * This function extracts the value from JSON Object that matches a key or one of the values supplied.
     *
     * @param key value to search for inside of the JSON object property values
     * @param json constructed making it easy to test
     * @return the first search for either a key or one of multiple values and returning. The return is
     *         a string so the calling function can use it as needed.
     *
     * This function uses a JSON object basically allowing the matching code to be abstract away from Android
     */
    protected String getValueFromVariants(String key, JSONObject json)
    {
        // Maps key to its canonical title. For example, with
        // {"Titles":[{"Title":"Mr","Variants":["mister"]}]}, both "mr" and "MISTER" give "Mr". A
        // null json, a null key or no match gives null.
        if(json != null)
        {
            try
            {
                // Note the schema portion is hard coded. The schema file must have a titles structure
                JSONArray titles = json.getJSONArray("Titles");
                for(int ii=0; ii<titles.length(); ++ii)
                {
                    JSONObject title = titles.getJSONObject(ii);

                    // First match off the Title in schema and data
                    String strTitle = title.getString("Title");
                    if(strTitle.equalsIgnoreCase(key))
                    {
                        return strTitle;
                    }
                    else
                    {
                        // Now run through variants list searching for a match
                        JSONArray variants = title.getJSONArray("Variants");
                        for(int jj=0; jj< variants.length(); ++jj)
                        {
                            if(variants.getString(jj).equalsIgnoreCase(key))
                            {
                                return strTitle; // This item has matched one of the variants return the corresponding title
                            }
                        }
                    }
                }
            }
            catch (JSONException ex)
            {
                ErrorReportHandler.reportException(ex);
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * This forces child classes to implement their own search matching model. One item is supplied by
     * the profile and is most likely one of many stored in the profile.
     * @param ctx passed to access raw data, here the schema and other files
     * @return the extracted item from the profile that if valid is matched against the item in profile
     */
    public abstract String getGenericMatchedValue(Context ctx, String strValueToSearch);

    /**
     * This function searches JSON for a profile item and returns it as a matched value for the form
     *
     * @param ctx needed for accessing raw files
     * @return whatever valid value is available for the form item
     */
    public String getValueMatched(Context ctx)
    {
        return getGenericMatchedValue(ctx, this.mStrFormValue);
    }

    /**
     * This compares the profile value to the form value.
     * This function can be overwritten in a child class
     */
    public boolean isFormAndProfileMatched(Context ctx)
    {
        // Both values are mapped to canonical titles first, so two different variants of one entry
        // match. The comparison of the results is case-sensitive, and a null on either side is no
        // match.
        String profileValue = getGenericMatchedValue(ctx, this.mStrProfileValue);
        String formValue = getGenericMatchedValue(ctx, this.mStrFormValue);

        if(profileValue != null && formValue != null && profileValue.equals(formValue))
        {
            return true;
        }
        return false;
    }

    /**
     * This function returns whether current matching object is successfully initialized or not.
     * @return whether current matching object is successfully initialized or not
     */
    public boolean isValid()
    {
        return this.mIsValid;
    }

    /**
     * This function is used for setting the matching object as invalid
     *
     * @param isValid true marks the matching object as invalid
     */
    protected void markInvalid(boolean isValid)
    {
        this.mIsValid = !isValid;
    }
}
