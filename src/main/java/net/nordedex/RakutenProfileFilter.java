/*
 * Hides the profile's "CreditCards" branch when FillrEnv.isRakuten() holds; otherwise nothing is
 * filtered.
 */
package net.nordedex;

import com.quatalor.core.FillrEnv;

import java.util.Iterator;
import java.util.List;

import net.nordedex.schema.Element;

/**
 * The profile as the Rakuten browser offers it: without the saved cards, which it keeps itself.
 */
public class RakutenProfileFilter
{
    private static final String FILTERED_ROOT = "CreditCards";

    public static boolean isFilteredNamespace(String namespace)
    {
        // A prefix test, so "CreditCards" and every path below it match; null never does.
        return FillrEnv.isRakuten() && namespace != null && namespace.startsWith(FILTERED_ROOT);
    }

    public static void removeFilteredProfileElements(List<Element> rootElements)
    {
        for (Iterator<Element> elements = rootElements.iterator(); elements.hasNext(); ) {
            if (isFilteredNamespace(elements.next().getPathKey())) {
                // Removing through the iterator changes the caller's list in place without a
                // ConcurrentModificationException.
                elements.remove();
            }
        }
    }
}
