/*
 * Pairs a leaf's value kind with its allowed values; Schema.getElementType passes values only for
 * LIST kinds, so every other kind gets an empty list.
 */
package net.nordedex.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * The kind of value a schema leaf holds, from its XSD type; a list type carries its enumeration.
 */
public class ElementType
{
    public enum Type { TEXT, DATE, MONTHYEAR, IMAGE, LIST }

    public final Type type;
    private final List<String> listItems;

    public ElementType(Type type, List<String> listItems)
    {
        this.type = type;
        // A null list becomes an empty one, so callers of getListItems never have to check for
        // null.
        this.listItems = listItems == null ? new ArrayList<String>() : listItems;
    }

    public List<String> getListItems()
    {
        return listItems;
    }
}
