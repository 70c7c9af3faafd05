/*
 * Builds the POPMatching for a matching type; only titles have one, and its generic value comes
 * from the variants in R.raw.titles.
 */
package net.nordedex.helper.matching;

import android.content.Context;

import com.quatalor.core.R;

import net.nordedex.schema.Element;

/**
 * Makes the matching object of a matching type: "Title" matches honorifics and their variants
 * ("mister" is "Mr") from the titles file in res/raw; other types have none.
 */
public class POPMatchingFactory
{
    public static final String TITLE = "Title";

    public POPMatching createMatchingObject(String matchingType, String strProfileValue, String formValue, Element popStrategy)
    {
        // The test ignores case, so "title" works too; any other type gives null, which callers
        // must handle.
        if (!TITLE.equalsIgnoreCase(matchingType)) {
            return null;
        }
        return new POPMatching(strProfileValue, formValue) {
            @Override
            public String getGenericMatchedValue(Context ctx, String strValueToSearch)
            {
                return getValueFromVariants(strValueToSearch, getMatchingFile(ctx, R.raw.titles));
            }
        };
    }
}
