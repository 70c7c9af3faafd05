package com.quatalor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlDomUtils extends DomUtils {

    public static boolean hasChildElement(Element parent, String namespace, String localName) {
        boolean found = false;
        Element child = findFirstChildElement(parent, namespace);
        while (child != null) {
            if (child.getLocalName().equals(localName) && child.getNamespaceURI().equals(namespace)) {
                found = true;
                break;
            }
            else {
                child = findNextSiblingElement(child, namespace);
            }
        }
        return found;
    }

    public static Element findFirstChildElement(Node parent, String namespace) {
        Element child = null;
        Node current = parent.getFirstChild();
        while (current != null) {
            if (current.getNodeType() == Node.ELEMENT_NODE) {
                String curNS = current.getNamespaceURI();
                if (curNS != null && curNS.equals(namespace)) {
                    child = (Element) current;
                    break;
                }
            }
            current = current.getNextSibling();
        }
        return child;
    }

    public static Element findNextSiblingElement(Node sibling, String namespace) {
        Element nextSibling = null;
        Node current = sibling.getNextSibling();
        while (current != null) {
            if (current.getNodeType() == Node.ELEMENT_NODE) {
                String curNS = current.getNamespaceURI();
                if (curNS != null && curNS.equals(namespace)) {
                    nextSibling = (Element) current;
                    break;
                }
            }
            current = current.getNextSibling();
        }
        return nextSibling;
    }
}
