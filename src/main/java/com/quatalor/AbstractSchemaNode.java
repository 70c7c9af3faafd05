package com.quatalor;

import org.w3c.dom.Attr;

public class AbstractSchemaNode extends SchemaObject {

    AttributeGroup ownerNode;
    String identifier;

    public void setOwnerNode(AttributeGroup ownerNode) {
        this.ownerNode = ownerNode;
    }

    public void setAttributes(Attr[] attributes) {
        // attributes are ignored here
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public AttributeGroup getOwnerNode() {
        return ownerNode;
    }

    @Override
    public String toString() {
        String result = super.toString();
        if (identifier != null) {
            result += (" [id:" + identifier + "]"); 
        }
        return result;
    }
}
