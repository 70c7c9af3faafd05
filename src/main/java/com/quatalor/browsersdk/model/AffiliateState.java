package com.quatalor.browsersdk.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AffiliateState {

    private static final String PREFIX = "www.";
    /**
     * Kept in insertion order with duplicates allowed; lookups scan the whole list.
     */
    private final ArrayList<String> generatedAffiliateLinks = new ArrayList<>();
    private String requestingAffiliateDomain;
    private String currentAffiliateDomain;
    private boolean isLoadingAffiliateLink;

    /**
     * A null stored domain makes this false for every argument, including null.
     */
    public boolean isDomainRequestingAffiliate(String domain) {
        return requestingAffiliateDomain != null && requestingAffiliateDomain.equals(domain);
    }

    public void setRequestingAffiliateDomain(String requestingAffiliateDomain) {
        this.requestingAffiliateDomain = requestingAffiliateDomain;
    }

    public boolean isDomainInCurrentAffiliateSession(String domain) {
        return currentAffiliateDomain != null && currentAffiliateDomain.equals(domain);
    }

    public void setCurrentAffiliateDomain(String currentAffiliateDomain) {
        this.currentAffiliateDomain = currentAffiliateDomain;
    }

    public boolean isSubdomain(String host) {
        // check if host is a subdomain
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(currentAffiliateDomain)) {
            return false;
        }
        if (isSubdomainOf(currentAffiliateDomain, host)) {
            return true;
        }
        return shareSameParentDomain(currentAffiliateDomain, host);
    }

    private boolean isSubdomainOf(String domain, String host) {
        /*
         * check if domain is a subdomain
         * removes www. prefix in domain before match with current domain
         */
        String domainCopy = domain.startsWith(PREFIX)
                ? domain.substring(PREFIX.length())
                : domain;
        // The dot before the suffix is required: with "shop.com", "shop.com" and "a.shop.com"
        // match but "myshop.com" does not.
        return host.equals(domainCopy) || host.endsWith("." + domainCopy);
    }

    /**
     * Labels are compared from the right. The first equal pair sets the flag only if that label is
     * in the set. A second equal pair with the flag set returns true, and any differing pair
     * returns false. Example: "a.shop.com" vs "b.shop.com": "com" sets the flag, then "shop"
     * returns true. For "x.co.uk" vs "y.co.uk", "uk" and "co" leave the flag false, so "x" vs "y"
     * returns false.
     */
    private boolean shareSameParentDomain(String domain1, String domain2) {
        // frequent top-level domains; not meant to be comprehensive
        String[] topLevelDomainList = { "com", "org", "net", "int", "edu", "gov", "mil" };
        Set<String> topLevelDomains = new HashSet<>(Arrays.asList(topLevelDomainList));

        // split the domain name by the dot and add to array
        String[] domain1Array = domain1.split("\\.");
        String[] domain2Array = domain2.split("\\.");

        // compare parent domains starting from the top-level domain
        int lengthDomain1 = domain1Array.length;
        int lengthDomain2 = domain2Array.length;
        boolean levelZeroOneMatch = false;

        // iterate through the list to find a match
        for (int i = 0; i < lengthDomain1 && i < lengthDomain2; i++) {
            String elementDomain1 = domain1Array[lengthDomain1 - 1 - i];
            String elementDomain2 = domain2Array[lengthDomain2 - 1 - i];
            if (elementDomain1.equals(elementDomain2) && !levelZeroOneMatch) {
                // check for top level domain
                levelZeroOneMatch = topLevelDomains.contains(elementDomain1);
            } else if (elementDomain1.equals(elementDomain2) && levelZeroOneMatch) {
                return true;
            } else {
                return false;
            }
        }
        // Reached when one name runs out of labels before a decision, e.g. "com" vs "shop.com".
        return false;
    }

    /**
     * True only for an exact string match with a previously added link; no normalisation of the
     * URL is done.
     */
    public boolean isUrlGeneratedByAffiliate(String url) {
        if (generatedAffiliateLinks != null) {
            for (String generatedAffiliateLink : generatedAffiliateLinks) {
                if (generatedAffiliateLink.equals(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addGeneratedAffiliateLink(String link) {
        generatedAffiliateLinks.add(link);
    }

    public boolean isLoadingAffiliateLink() {
        return isLoadingAffiliateLink;
    }

    /**
     * A plain boolean, not a counter: two starts followed by one finish leave it false.
     */
    public void setLoadingAffiliateLink() {
        isLoadingAffiliateLink = true;
    }

    public void setFinishLoadingAffiliateLink() {
        isLoadingAffiliateLink = false;
    }
}
