/*
 * Connects the matching manager to POPMatchingFactory: it builds a POPMatching for a matching
 * type, then runs it with the context held since construction. A matching object that is null or
 * marked invalid, for example after its JSON resource failed to load, yields null from
 * getMatchedFormValue and false from matchFormValue.
 */
package net.nordedex.helper.matching;

import android.content.Context;

import net.nordedex.schema.Element;

public class POPMatchingProviderFields implements POPMatchingProvider
{
    private Context mCtx;
    private POPMatchingFactory mCreator;

    public POPMatchingProviderFields(Context ctx)
    {
        this.mCtx = ctx;
        this.mCreator = new POPMatchingFactory();
    }

    @Override
    public POPMatching createMatchingObjectType(String matchingType, String strProfileValue, String formValue, Element popStrategy)
    {
        POPMatching popMatching = null;
        if(null != this.mCreator)
        {
            popMatching = this.mCreator.createMatchingObject(matchingType, strProfileValue, formValue, popStrategy);
        }
        return popMatching;
    }

    @Override
    public String getMatchedFormValue(POPMatching matching)
    {
        if((null != matching) && matching.isValid())
        {
            return matching.getValueMatched(this.mCtx);
        }
        return null;
    }

    @Override
    public boolean matchFormValue(POPMatching matching)
    {
        if((null != matching) && matching.isValid())
        {
            return matching.isFormAndProfileMatched(this.mCtx);
        }
        return false;
    }
}
