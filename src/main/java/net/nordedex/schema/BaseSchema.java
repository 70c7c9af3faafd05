/*
 * Holds the parsed schema's version, its roots and a path-key index that keeps insertion order.
 */
package net.nordedex.schema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parsed profile schema: its version, its root elements and every element by path key.
 */
public class BaseSchema
{
    protected String version;
    protected final ArrayList<Element> rootElements = new ArrayList<>();
    protected final Map<String, Element> elements = new LinkedHashMap<>();

    public String getVersion()
    {
        return version;
    }

    /** A copy of the "AddressDetails" root, the parent of the address array. */
    public Element addressRootElement()
    {
        Element element = elements.get("AddressDetails");
        // A clone, so callers can give its paths array indexes without changing the shared schema;
        // null when the schema has no such element.
        return element == null ? null : element.clone();
    }
}
