package net.nordedex.helper.matching;

import net.nordedex.schema.Element;

public class POPMatchingManager {
    private POPMatchingProvider currentProvider;

    /**
     * This function is used for getting matched Form Value.
     *
     * @param matchingType    matching type
     * @param strFormValue    current form value
     * @param popFillStrategy pop fill strategy
     * @return matched form value
     */
    public String getMatchedFormValue(String matchingType,
                                      String strFormValue,
                                      Element popFillStrategy) {
        // With no provider or no matching type, the form value passes through unchanged.
        if ((null == this.currentProvider) || (null == matchingType)) {
            return strFormValue;
        }

        // The profile value is null because only the form value is mapped here.
        POPMatching popMatching = this.currentProvider.createMatchingObjectType(matchingType, null, strFormValue, popFillStrategy);
        if (null != popMatching) {
            // This can be null when the matching object is invalid, rather than the original form
            // value.
            return this.currentProvider.getMatchedFormValue(popMatching);
        }

        return strFormValue;
    }

    /**
     * This function is used for determining whether form and profile values are matched or not.
     *
     * @param matchingType    matching type
     * @param strProfileValue current profile value
     * @param strFormValue    current form value
     * @param popFillStrategy pop fill strategy
     * @return Whether form and profile are matched or not
     */
    public boolean matchElement(String matchingType,
                                String strProfileValue,
                                String strFormValue,
                                Element popFillStrategy) {
        // Without a provider or a type, nothing matches.
        if ((null == this.currentProvider) || (null == matchingType)) {
            return false;
        }

        POPMatching popMatching = this.currentProvider.createMatchingObjectType(matchingType, strProfileValue, strFormValue, popFillStrategy);
        if (null != popMatching) {
            return this.currentProvider.matchFormValue(popMatching);
        }

        return false;
    }

    /**
     * This function is used for setting the current provider.
     *
     * @param provider POP Matching Provider
     */
    public void setProvider(POPMatchingProvider provider) {
        this.currentProvider = provider;
    }
}
