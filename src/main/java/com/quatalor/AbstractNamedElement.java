package com.quatalor;

public abstract class AbstractNamedElement extends AbstractSchemaNode {
    String elementName;
    Schema schemaElement;

    protected AbstractNamedElement() {}

    /**
     * Get the {@link Schema} object that this object belongs to.
     *
     * @return the owning schema object, or <code>null</code> if none is set.
     */
    public Schema getSchemaElement() {
        return schemaElement;
    }

}
