/*
 * Contract for creating a POPMatching from profile and form values, then matching a form value
 * with it or getting the matched one.
 */
package net.nordedex.helper.matching;

import net.nordedex.schema.Element;

/**
 * Makes the matching object for a matching type and answers matches with it.
 */
public interface POPMatchingProvider
{
    POPMatching createMatchingObjectType(String matchingType, String strProfileValue, String formValue, Element popStrategy);

    String getMatchedFormValue(POPMatching matching);

    boolean matchFormValue(POPMatching matching);
}
