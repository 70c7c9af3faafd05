/*
 * Finds and fills the profile's array entries, whose values sit under path keys with an index
 * after the array element. entryAt gives a Schema element copy an index, and arrayHasData walks
 * that copy down to its leaves, asking the ProfileStore for each leaf's key. entriesWithData
 * probes indexes 0 to ARRAY_ENTRIES - 1 this way. inNewEntry uses it to pick the first free entry
 * for a form's captured values, and records the choice per array in the caller's map so that every
 * field of one form lands in the same entry.
 */
package net.nordedex.schema;

import net.nordedex.ProfileStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the profile's arrays: an array entry's values are kept under indexed path keys such as
 * "AddressDetails.Address[1].Street".
 */
public class ProfileManager
{
    /** How many entries of an array are looked at. */
    public static final int ARRAY_ENTRIES = 10;

    private final ProfileStore profileStore;

    public ProfileManager(ProfileStore profileStore)
    {
        this.profileStore = profileStore;
    }

    /** The first array child of the address root ("AddressDetails.Address"), or null. */
    public Element getArrayAddressElement(Element addressRootElement)
    {
        if (addressRootElement == null) {
            return null;
        }
        for (Element child : addressRootElement.getChildElements()) {
            if (child.isArrayElement()) {
                return child;
            }
        }
        return null;
    }

    /**
     * For a namespace inside an array, the array's parent: its first child is the array element,
     * e.g. "ContactDetails.Emails" for "ContactDetails.Emails.Email.Address"; null outside arrays.
     */
    public Element isFieldArrayElement(Schema schema, String namespace)
    {
        Element element = schema.getElement(namespace);
        if (element == null || !element.isFieldArray()) {
            return null;
        }
        // Drops the indexes, then drops the last dot segment of the array path, so an array path
        // ending in ".Emails.Email" yields the element at its ".Emails" parent.
        String arrayPath = ProfileManager.getFormattedPathKey(element.getArrayPathKey());
        return schema.getElement(arrayPath.substring(0, arrayPath.lastIndexOf('.')));
    }

    /** The first entry of the array (given its element) that the profile holds a value for, or null. */
    public Element readFirstArrayElement(Element array)
    {
        // Probes every index through entriesWithData, so the result is the lowest index with data,
        // not the first one stored.
        List<Integer> entries = entriesWithData(array);
        return entries.isEmpty() ? null : entryAt(array, entries.get(0));
    }

    /** The indexes of the array's entries that the profile holds a value for. */
    public List<Integer> entriesWithData(Element array)
    {
        List<Integer> indexes = new ArrayList<>();
        for (int index = 0; index < ARRAY_ENTRIES; index++) {
            // Each probe builds a fresh indexed copy and passes a null store, so arrayHasData
            // reads from this manager's own ProfileStore.
            if (arrayHasData(profileStore, entryAt(array, index))) {
                indexes.add(index);
            }
        }
        return indexes;
    }

    /**
     * Where a captured value is kept: a namespace inside an array goes into the array's first
     * entry that held nothing before this form's values, one entry for all of them (newEntries
     * keeps it by array); any other namespace stays as it is.
     */
    public String inNewEntry(Schema schema, String namespace, Map<String, Integer> newEntries)
    {
        Element element = schema.getElement(namespace);
        // A namespace that already carries an index keeps its entry, and only unindexed array
        // fields are given one.
        if (element == null || !element.isFieldArray() || extractIndex(namespace) != -1) {
            return namespace;
        }
        String group = getFormattedPathKey(element.getArrayPathKey());
        // The map is shared across the calls for one form, so the second field of the same array
        // reuses the index chosen for the first.
        Integer index = newEntries.get(group);
        if (index == null) {
            List<Integer> taken = entriesWithData(schema.getElement(group));
            index = 0;
            // Takes the lowest index holding nothing, e.g. entries 0, 1 and 3 taken gives 2. When
            // all ten hold data the loop stops at 9, so the last entry is chosen.
            while (taken.contains(index) && index < ARRAY_ENTRIES - 1) {
                index++;
            }
            newEntries.put(group, index);
        }
        // Splices the index in after the array part, e.g. group "AddressDetails.Address", index 2
        // and "AddressDetails.Address.Street" give "AddressDetails.Address[2].Street".
        return group + "[" + index + "]" + namespace.substring(group.length());
    }

    /** The array's entry at index: a copy of the array element with the index in its paths. */
    public static Element entryAt(Element array, int index)
    {
        Element entry = array.clone();
        // The clone is changed rather than the array element itself, so the element passed in
        // keeps its own paths.
        entry.alterPathForArrays(index);
        return entry;
    }

    /** True when the profile holds a value for any leaf of element, at the element's own path. */
    public boolean arrayHasData(ProfileStore store, Element element)
    {
        if (!element.hasChildElements()) {
            // A null store falls back to the manager's own store. An empty string counts as no
            // data, the same as a missing value.
            String value = (store == null ? profileStore : store).getData(element.getPathKey());
            return value != null && !value.isEmpty();
        }
        for (Element child : element.getChildElements()) {
            if (arrayHasData(store, child)) {
                return true;
            }
        }
        return false;
    }

    /** The last array index in the path key, e.g. 2 for "AddressDetails.Address[2].Street"; -1 without one. */
    public static int extractIndex(String pathKey)
    {
        if (pathKey == null) {
            return -1;
        }
        int close = pathKey.lastIndexOf(']');
        // Searching backwards from close finds the bracket that opens the last index. When there
        // is no ']', close is -1 and this search also gives -1, so both checks fail together.
        int open = pathKey.lastIndexOf('[', close);
        if (open < 0 || close < 0) {
            return -1;
        }
        try {
            return Integer.parseInt(pathKey.substring(open + 1, close));
        } catch (NumberFormatException e) {
            // A non-numeric index such as "[x]" is treated like no index at all.
            return -1;
        }
    }

    /** The path key without its array indexes: "AddressDetails.Address[2].Street" gives "AddressDetails.Address.Street". */
    public static String getFormattedPathKey(String pathKey)
    {
        // Only all-digit indexes are removed, so "Address[x]" keeps its brackets.
        return pathKey == null ? null : pathKey.replaceAll("\\[\\d+\\]", "");
    }
}
