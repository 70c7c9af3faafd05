/*
 * Loads the profile schema XSD into a tree of Element objects and answers lookups on it.
 * loadSchema must run, with context set, before any lookup. It clears earlier results, prefers the
 * file saved in the app's files over the bundled raw resource, collects each top-level
 * simpleType's enumeration values by name, then reads each top-level element recursively, indexing
 * every node by its path key. Lookups hand out clones, so callers can change paths without
 * touching the stored tree. getElement also applies the array indexes in the requested key, and
 * getElementType maps an XSD type name to the kind of value a form shows.
 */
package net.nordedex.schema;

import android.content.Context;

import com.quatalor.FillrRuntimeException;
import com.quatalor.core.R;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The profile schema, read from the downloaded "schema.xsd" in the app's files when there is one,
 * else from the one shipped in res/raw.
 */
public class Schema extends BaseSchema
{
    public static final String SCHEMA_FILE = "schema.xsd";

    protected Context context;
    /**
     * Enumeration values are keyed by simpleType name. getElementType matches an element's type
     * attribute against these keys exactly as written.
     */
    private final Map<String, ElementType> types = new HashMap<>();
    private final Map<String, List<String>> enumerations = new HashMap<>();

    public void loadSchema()
    {
        // Clearing first lets loadSchema run again, for example after a new file is saved, without
        // keeping entries from the previous schema.
        rootElements.clear();
        elements.clear();
        types.clear();
        enumerations.clear();
        File downloaded = context.getFileStreamPath(SCHEMA_FILE);
        try (InputStream in = downloaded.exists() ? new FileInputStream(downloaded)
                : context.getResources().openRawResource(R.raw.schema)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness getLocalName returns null, so no "simpleType" or
            // "element" node would match.
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(in);
            org.w3c.dom.Element root = document.getDocumentElement();
            version = root.getAttribute("version");
            // Only direct children of the root are scanned, so simpleTypes declared inside an
            // element are not collected.
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if ("simpleType".equals(node.getLocalName())) {
                    readEnumeration((org.w3c.dom.Element) node);
                }
            }
            // The position counts element nodes only, so it is an element's order among its
            // sibling elements and ignores text and other nodes.
            int position = 0;
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if ("element".equals(node.getLocalName())) {
                    rootElements.add(readElement((org.w3c.dom.Element) node, null, position++));
                }
            }
        } catch (Exception e) {
            // Any failure, whether reading or parsing, becomes a FillrRuntimeException with the
            // cause's text. Maps cleared above may then be left partly filled.
            throw new FillrRuntimeException("Couldn't parse schema: " + e);
        }
    }

    private void readEnumeration(org.w3c.dom.Element simpleType)
    {
        List<String> values = new ArrayList<>();
        for (org.w3c.dom.Element value : children(simpleType, "enumeration")) {
            values.add(value.getAttribute("value"));
        }
        enumerations.put(simpleType.getAttribute("name"), values);
    }

    private Element readElement(org.w3c.dom.Element node, Element parent, int position)
    {
        // Only maxOccurs="unbounded" marks an array; a numeric maxOccurs such as "5" does not.
        Element element = new Element(node.getAttribute("name"), node.getAttribute("type"),
                "unbounded".equals(node.getAttribute("maxOccurs")), parent, position);
        if (parent != null) {
            parent.addChild(element);
        }
        // Keyed by the element's path key, so a repeated path replaces the earlier map entry,
        // while both elements stay in the tree.
        elements.put(element.getPathKey(), element);
        int childPosition = 0;
        for (org.w3c.dom.Element child : children(node, "element")) {
            readElement(child, element, childPosition++);
        }
        return element;
    }

    /** The descendants named localName, not looking inside nested elements. */
    private static List<org.w3c.dom.Element> children(org.w3c.dom.Element node, String localName)
    {
        List<org.w3c.dom.Element> found = new ArrayList<>();
        // Looks through wrapper nodes but stops at each nested element. For element > complexType
        // > sequence > element, the inner element is returned, but nothing inside it is.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof org.w3c.dom.Element) {
                if (localName.equals(child.getLocalName())) {
                    found.add((org.w3c.dom.Element) child);
                } else if (!"element".equals(child.getLocalName())) {
                    found.addAll(children((org.w3c.dom.Element) child, localName));
                }
            }
        }
        return found;
    }

    public ArrayList<Element> getRootElements()
    {
        // Every root is cloned, so changing a returned element's paths never alters the parsed
        // tree.
        ArrayList<Element> copies = new ArrayList<>();
        for (Element element : rootElements) {
            copies.add(element.clone());
        }
        return copies;
    }

    /**
     * A copy of the element at pathKey; array indexes in the key are given to the copy's path.
     */
    public Element getElement(String pathKey)
    {
        // The lookup ignores indexes, e.g. "AddressDetails.Address[2].Street" finds
        // "AddressDetails.Address.Street".
        Element element = elements.get(ProfileManager.getFormattedPathKey(pathKey));
        if (element == null) {
            return null;
        }
        Element copy = element.clone();
        Matcher index = Pattern.compile("\\[(\\d+)\\]").matcher(pathKey);
        while (index.find()) {
            // For each "[n]", looks within the copy for the element named by the key before that
            // bracket, with its indexes removed, and gives n to it. When that element isn't found,
            // n is applied to the whole copy.
            Element array = Element.findLeafElement(copy, ProfileManager.getFormattedPathKey(pathKey.substring(0, index.start())));
            (array != null ? array : copy).alterPathForArrays(Integer.parseInt(index.group(1)));
        }
        return copy;
    }

    public ElementType getElementType(Element element)
    {
        String type = element.getTypeName();
        // The checks run in this order, and any type name that is neither a known name nor an
        // enumeration becomes TEXT.
        if ("xs:date".equals(type)) {
            return new ElementType(ElementType.Type.DATE, null);
        } else if ("MonthYear".equals(type)) {
            return new ElementType(ElementType.Type.MONTHYEAR, null);
        } else if ("Image".equals(type)) {
            return new ElementType(ElementType.Type.IMAGE, null);
        } else if (enumerations.containsKey(type)) {
            // The LIST kind holds the very list stored in enumerations, so changing its items
            // changes the list later calls see.
            return new ElementType(ElementType.Type.LIST, enumerations.get(type));
        }
        return new ElementType(ElementType.Type.TEXT, null);
    }

    /** The number of leaf fields in the schema. */
    public int getTotalCountFields()
    {
        int count = 0;
        // Counts nodes without children among the indexed elements, so a path that appears twice
        // counts once.
        for (Element element : elements.values()) {
            if (!element.hasChildElements()) {
                count++;
            }
        }
        return count;
    }

    public boolean isDate(String pathKey)
    {
        // An unknown path gives null here, and the method then answers false rather than throwing.
        Element element = getElement(pathKey);
        return element != null && getElementType(element).type == ElementType.Type.DATE;
    }

    public boolean isMonthYear(String pathKey)
    {
        Element element = getElement(pathKey);
        return element != null && getElementType(element).type == ElementType.Type.MONTHYEAR;
    }
}
