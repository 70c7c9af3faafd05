package com.quatalor;

public class ListTypeDefinition extends AbstractTypeDefinition {
    /*package*/ SchemaCollection itemAttributes = new SchemaCollection();
    
    public SchemaCollection getItemAttributes() {
        return itemAttributes;
    }
}
