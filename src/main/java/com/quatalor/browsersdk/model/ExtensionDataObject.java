/*
 * Serializable holder for a namespace and value pair, with an optional schema element, a group key
 * and a flag. getNamespace normally returns the stored namespace. When the flag is set and the
 * element is a single-selection element, it instead returns the path of the currently selected
 * subelement, with its array suffix stripped. If no subelement is selected there, it falls back to
 * the stored namespace.
 */
package com.quatalor.browsersdk.model;

import com.quatalor.core.utilities.SchemaTranslation;

import java.io.Serializable;

import net.nordedex.schema.Element;

/**
 * POJO holding a namespace and value pair, optionally with its schema element.
 */
public class ExtensionDataObject implements Serializable {

    private String mNamespace;
    private String mValue;
    private Element element = null;
    private String groupKey = null;
    /**
     * Defaults to false, so getNamespace returns the stored namespace until this is turned on.
     */
    private boolean useSelectedSubelement;

    public ExtensionDataObject(String namespace, String value, Element element) {
        this.mNamespace = namespace;
        this.mValue = value;
        this.element = element;
    }

    public ExtensionDataObject(String namespace, String value) {
        this.mNamespace = namespace;
        this.mValue = value;
    }

    public Element getElement() {
        return element;
    }

    public String getNamespace() {
        if (useSelectedSubelement && element != null && element.isSingleSelection()) {
            Element selectedElement = element.getSelectableElement(element.getSelectedIndex());
            // Falls back to the stored namespace when the selected index yields no subelement.
            return selectedElement == null ? mNamespace : SchemaTranslation.stripArraySuffix(selectedElement.getPathKey());
        }

        return mNamespace;
    }

    public String getValue() {
        return mValue;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setNamespace(String namespace) {
        this.mNamespace = namespace;
    }

    public void setUseSelectedSubelement(boolean useSelectedSubelement) {
        this.useSelectedSubelement = useSelectedSubelement;
    }

    public void setValue(String value) {
        this.mValue = value;
    }
}
