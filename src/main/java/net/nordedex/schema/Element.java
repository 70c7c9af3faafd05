/*
 * Builds the profile schema as a tree: each node keeps its path key, its parent's path key and the
 * path of its nearest array, and addChild passes that array path down. alterPathForArrays rewrites
 * those paths through a whole subtree to give it one array entry's index, so it suits a clone,
 * which copies the child tree deeply. A node can also carry a value to show, or a list of entries
 * of which one is selected.
 */
package net.nordedex.schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of the profile schema. Its path key is its namespace, e.g.
 * "AddressDetails.Address.Street"; an array element (maxOccurs="unbounded") takes an index in the
 * path once alterPathForArrays is called, e.g. "AddressDetails.Address[1].Street".
 */
public class Element implements Serializable, Cloneable
{
    private final String name;
    private final String typeName;
    private final boolean array;
    private String pathKey;
    private String parentPathKey;
    private int position;
    /** The path of the nearest array ancestor, null outside arrays. */
    private String parentArray;
    private ArrayList<Element> childElements = new ArrayList<>();
    /** The value shown for the element, when it stands for a profile entry. */
    private String elementValue;
    /** The entries to choose from, for an array offered as a single selection; null otherwise. */
    private ArrayList<Element> selectableElements;
    private int selectedIndex;

    /**
     * position is kept as given; the constructor does not link the node into the parent's
     * children, which addChild does.
     */
    public Element(String name, String typeName, boolean array, Element parent, int position)
    {
        this.name = name;
        this.typeName = typeName;
        this.array = array;
        this.position = position;
        // Built from the parent's current path, so a child made after the parent's path was
        // indexed gets the indexed path.
        this.parentPathKey = parent == null ? "" : parent.pathKey;
        this.pathKey = parent == null ? name : parent.pathKey + "." + name;
    }

    /**
     * Finds the element in start's tree (start included) whose path, without array indexes, is
     * formattedPathKey; null when there is none.
     */
    public static Element findLeafElement(Element start, String formattedPathKey)
    {
        if (start == null || formattedPathKey == null) {
            return null;
        }
        // Pre-order search: start's path is compared without indexes, and the first match found
        // wins.
        if (formattedPathKey.equals(start.getFormattedPathKey())) {
            return start;
        }
        for (Element child : start.childElements) {
            Element found = findLeafElement(child, formattedPathKey);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The namespace without its last array index, or without all of them: removeIndex(
     * "A.Address[0].Street", false) gives "A.Address.Street".
     */
    public static String removeIndex(String namespace, boolean allIndexes)
    {
        // The lookahead skips any index that has another after it, so "A.B[0].C[1].D" gives
        // "A.B[0].C.D".
        return allIndexes ? ProfileManager.getFormattedPathKey(namespace)
                : namespace.replaceFirst("\\[\\d+\\](?!.*\\[\\d+\\])", "");
    }

    /**
     * Gives the array segment of this element's path (itself or its nearest array ancestor) the
     * index, here and in all its children: "A.Address.Street" with 2 becomes "A.Address[2].Street".
     */
    public void alterPathForArrays(int index)
    {
        String segment = arraySegment();
        if (segment != null) {
            // An index already on the segment is swapped, not added: "A.Address[1]" with 2 becomes
            // "A.Address[2]"; outside any array nothing changes.
            String indexed = segment.replaceAll("\\[\\d+\\]$", "") + "[" + index + "]";
            // Only this element and its children are rewritten, not the array element above it.
            replacePrefix(segment, indexed);
        }
    }

    private String arraySegment()
    {
        return array ? pathKey : parentArray;
    }

    private void replacePrefix(String oldPrefix, String newPrefix)
    {
        // Each of the three paths changes only when it starts with the old prefix, so paths above
        // the array stay as they are.
        if (pathKey.startsWith(oldPrefix)) {
            pathKey = newPrefix + pathKey.substring(oldPrefix.length());
        }
        if (parentPathKey.startsWith(oldPrefix)) {
            parentPathKey = newPrefix + parentPathKey.substring(oldPrefix.length());
        }
        if (parentArray != null && parentArray.startsWith(oldPrefix)) {
            parentArray = newPrefix + parentArray.substring(oldPrefix.length());
        }
        for (Element child : childElements) {
            child.replacePrefix(oldPrefix, newPrefix);
        }
    }

    @Override
    public Element clone()
    {
        try {
            Element copy = (Element) super.clone();
            // super.clone shares the child list, so it is replaced with cloned children;
            // selectableElements stays shared with the original.
            copy.childElements = new ArrayList<>();
            for (Element child : childElements) {
                copy.childElements.add(child.clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    void addChild(Element child)
    {
        // A child of an array records that array; any other child inherits its parent's nearest
        // array.
        child.parentArray = array ? pathKey : parentArray;
        childElements.add(child);
    }

    public ArrayList<Element> getChildElements()
    {
        return childElements;
    }

    public Element getChildElementAt(int index)
    {
        return childElements.get(index);
    }

    public int getChildrenCount()
    {
        return childElements.size();
    }

    public Element getFirstChildElement()
    {
        return childElements.isEmpty() ? null : childElements.get(0);
    }

    public boolean hasChildElements()
    {
        return !childElements.isEmpty();
    }

    /** The name split at its capitals: "FirstName" shows as "First Name". */
    public String getDisplayName()
    {
        // A space goes only where a lowercase letter meets a capital, so "POBox" stays "POBox".
        return name.replaceAll("(?<=[a-z])(?=[A-Z])", " ");
    }

    public String getPathKey()
    {
        return pathKey;
    }

    public String getParentPathKey()
    {
        return parentPathKey;
    }

    /** The path key without array indexes. */
    public String getFormattedPathKey()
    {
        return ProfileManager.getFormattedPathKey(pathKey);
    }

    public int getPosition()
    {
        return position;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public boolean isArrayElement()
    {
        return array;
    }

    /** The value shown for the element: for a single selection, its selected entry's. */
    public String getElementValue()
    {
        if (isSingleSelection()) {
            // An index out of range gives null rather than an exception.
            Element selected = getSelectableElement(selectedIndex);
            return selected == null ? null : selected.getElementValue();
        }
        return elementValue;
    }

    public void setElementValue(String elementValue)
    {
        this.elementValue = elementValue;
    }

    /** Offers the entries to choose one from; the first is chosen until another is. */
    public void setSelectableElements(ArrayList<Element> entries, int selectedIndex)
    {
        this.selectableElements = entries;
        this.selectedIndex = selectedIndex;
    }

    public boolean isSingleSelection()
    {
        return selectableElements != null && !selectableElements.isEmpty();
    }

    public List<Element> getSelectableElements()
    {
        // A fresh empty list when none is set, so adding to it doesn't set any entries.
        return selectableElements == null ? new ArrayList<Element>() : selectableElements;
    }

    /** The entry at the index, null when there is none. */
    public Element getSelectableElement(int index)
    {
        // The size check rules out null, so selectableElements.get is reached only when the list
        // exists.
        return index >= 0 && index < getSelectableElements().size() ? selectableElements.get(index) : null;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

    public boolean isPassword()
    {
        // Tests the name only, while isPhoneNumber tests the whole path, so every node under a
        // "Phone" ancestor counts as a phone number.
        return name.contains("Password");
    }

    public boolean isPhoneNumber()
    {
        return pathKey.contains("Phone");
    }

    public boolean isCreditcardNumber()
    {
        // Both card checks need the path under "CreditCards" and an exact name, so a "CardNumber"
        // elsewhere doesn't count.
        return pathKey.startsWith("CreditCards") && name.equals("CardNumber");
    }

    public boolean isCreditcardName()
    {
        return pathKey.startsWith("CreditCards") && name.equals("NameOnCard");
    }

    /**
     * How a value is masked when shown (HelperFunctions.maskValuesIfNecessary): a card number
     * keeps its last 4 digits, a password nothing; -99 for values shown as they are.
     */
    public int getMaskingValue()
    {
        return isCreditcardNumber() ? -4 : isPassword() ? 0 : -99;
    }

    /** The element is an array or lies within one, e.g. "ContactDetails.Emails.Email.Address". */
    public boolean isFieldArray()
    {
        return array || parentArray != null;
    }

    /** The path of the nearest array at or above the element, null outside arrays. */
    String getArrayPathKey()
    {
        return array ? pathKey : parentArray;
    }

    public boolean isAddress()
    {
        return pathKey.startsWith("AddressDetails");
    }

    /** A value made of leaves only, such as a date's day, month and year. */
    public boolean isNonRecursiveType()
    {
        // A leaf is not such a type; every child must itself be a leaf.
        if (childElements.isEmpty()) {
            return false;
        }
        for (Element child : childElements) {
            if (child.hasChildElements()) {
                return false;
            }
        }
        return true;
    }

    /** A field the user can be asked to complete: a leaf. */
    public boolean shouldShowIncompleteField()
    {
        // True exactly for leaves, the same test as !hasChildElements().
        return childElements.isEmpty();
    }
}
