package com.quatalor;

public class AttributeGroup extends SchemaObject {
    SchemaCollection attributeList = new SchemaCollection();
    
    public SchemaCollection getAttributeList() {
        return attributeList;
    }
}
