package com.quatalor;

public class ElementReference extends AbstractSchemaNode {

    /*package*/ String refName;
    /*package*/ ReferenceTarget refType;
    /*package*/ SchemaCollection refAttributes = new SchemaCollection();

}
